package com.calmelio.ctm;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import com.calmelio.ctm.nio.channels.SelectorManager;
import com.calmelio.ctm.nio.channels.SingleThreadSelectorManager;
import com.calmelio.ctm.recording.RecorderHost;

import standin.cs.CSStandIn;

/**
 * Test helper: the recorder host (RecorderHost) on a free port of 127.0.0.1, over a copy of the
 * shipped recorder data folder in a temporary folder, with the CS stand-in on a free port as its
 * conference server (or the address set in conferenceServer before the first use).
 */
public final class TestRecorder {

	/** host:port of the recorder's conference server; null for the CS stand-in. */
	public static String conferenceServer;

	private static File dataDir;
	private static int port;
	private static CSStandIn cs;

	private TestRecorder() {
	}

	/** Copies src/main/recorder and points the recorder (com.calmelio.ctm.csagent.data.dir) at the copy. */
	public static synchronized File dataDir() throws IOException {
		if (null == dataDir) {
			Path target = Files.createTempDirectory("ctm-recorder");
			for (File file : new File("src/main/recorder").listFiles()) {
				Files.copy(file.toPath(), target.resolve(file.getName()), StandardCopyOption.REPLACE_EXISTING);
			}
			Path properties = target.resolve("csagent.properties");
			String text = new String(Files.readAllBytes(properties), StandardCharsets.ISO_8859_1)
					.replace("${recorder.data.dir}", target.toString())
					.replaceAll("conferenceServer=.*", "conferenceServer="
							+ (null != conferenceServer ? conferenceServer : "127.0.0.1:" + cs().getPort()));
			Files.write(properties, text.getBytes(StandardCharsets.ISO_8859_1));
			dataDir = target.toFile();
			System.setProperty("com.calmelio.ctm.csagent.data.dir", dataDir.getAbsolutePath());
		}
		return dataDir;
	}

	/**
	 * A started slider session of one slide (slide_0.jpg) of the meeting in the recorder data
	 * folder, as the recorder stores what the CS captured; answers the slide's bytes.
	 */
	public static byte[] sliderSession(String id, String meetingID) throws IOException {
		File session = new File(dataDir(), "dss/slides/" + meetingID + "_1/presenter_1");
		session.mkdirs();
		Files.write(new File(session, "slider_session.xml").toPath(), ("<sliderSession id=\"" + id + "\" status=\"STARTED\">"
				+ "<meeting id=\"" + meetingID + "\" timestamp=\"1\"/><presenter id=\"presenter\" timestamp=\"1\"/>"
				+ "<slides><slide index=\"0\" file=\"slide_0.jpg\" timestamp=\"1\"/></slides></sliderSession>").getBytes(StandardCharsets.UTF_8));
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", new File(session, "slide_0.jpg"));
		return Files.readAllBytes(new File(session, "slide_0.jpg").toPath());
	}

	/** Starts the recorder host once; answers its "host:port". */
	public static synchronized String start() throws Exception {
		if (0 == port) {
			dataDir();
			SelectorManager selectorMgr = new SingleThreadSelectorManager();
			selectorMgr.init();
			RecorderHost host = new RecorderHost(selectorMgr);
			port = TestServer.freePort();
			host.setPort(port);
			host.setAddress("127.0.0.1");
			host.startListening();
		}
		return "127.0.0.1:" + port;
	}

	/** The CS stand-in, started once on a free port. */
	public static synchronized CSStandIn cs() throws IOException {
		if (null == cs) {
			cs = new CSStandIn(0, null);
		}
		return cs;
	}
}
