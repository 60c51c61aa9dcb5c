package com.calmelio.ctm.recording.sds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestRecorder;
import com.calmelio.ctm.TestServer;
import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.recording.slider.ISliderSession;
import com.calmelio.ctm.recording.slider.errors.SliderException;

/**
 * Slides: the slider manager lists the slider sessions the recorder host holds and downloads their
 * slides over the SLIDER channel. The CS and the MCU are configured but down: the recorder keeps
 * its sessions as stored and the manager keeps sessions whose meeting it does not know.
 */
public class SliderMgrTest {

	private static SliderMgr mgr;
	private static byte[] slide;

	@BeforeClass
	public static void start() throws Exception {
		String down = "127.0.0.1:" + TestServer.freePort();
		TestRecorder.conferenceServer = down;
		slide = TestRecorder.sliderSession("s-1", "1001");

		TestServer.setting("servers", "recording", TestRecorder.start());
		TestServer.setting("servers", "cs", down);
		TestServer.setting("servers", "icm", down);
		TestServer.setting("servers", "streaming", down);
		TestServer.setting("icmcontrol", "class", "com.calmelio.ctm.servers.icm.ICMControl");
		TestServer.start();
		mgr = (SliderMgr) ObjectFactory.getObject("slidermgr");
		TestServer.await("the slider sessions of the recorder host", () -> null != mgr.getSlideSetInfo("s-1"));
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
	}

	@Test
	public void slidesOfARecorderSessionAreDownloadedAndScaled() throws Exception {
		ISliderSession session = mgr.getSlideSetInfo("s-1");
		assertEquals("1001", session.getMeetingID());
		assertEquals(1, session.getSlideCount());
		assertArrayEquals(slide, mgr.downloadSlide("s-1", 0));
		BufferedImage thumbnail = ImageIO.read(new ByteArrayInputStream(mgr.downloadSlide("s-1", 0, 80, 60)));
		assertTrue(thumbnail.getWidth() <= 80 && thumbnail.getHeight() <= 60);
	}

	@Test
	public void slideOutsideTheSessionIsRefused() throws Exception {
		try {
			mgr.downloadSlide("s-1", 5);
			fail("slide 5 of a one-slide session");
		} catch (SliderException e) {
			// the recorder answers that there is no such slide
		}
	}
}
