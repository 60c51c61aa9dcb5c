/*
 * Starts the portal headless and tests the port graph servlet. One test calls the statistics
 * manager's timeout handler directly to take a single sample, then checks the size of the PNG.
 * Another writes a style file, the shipped properties with two lines appended, and reads a pixel
 * inside the graph box. The last test checks that an unknown, path-like or missing class, or an
 * unknown slice, answers 500.
 */
package com.calmelio.ctm.jsp.sds.statistics.graph;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;
import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.jsp.sds.statistics.StatisticsManager;
import com.calmelio.ctm.jsp.sds.statistics.monitors.PortUsageMonitor;

/** The port usage graph drawn by GraphServlet from the samples of the StatisticsManager's timer. */
public class GraphServletTest {

	@BeforeClass
	public static void start() throws Exception {
		// Set before the server starts, so that the image drawing runs without a display.
		System.setProperty("java.awt.headless", "true");
		TestServer.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
	}

	@Test
	public void portGraphAfterASample() throws Exception {
		StatisticsManager statistics = (StatisticsManager) ObjectFactory.getObject("StatisticsManager");
		// what the one-minute timer does
		statistics.onTimeout(null);
		assertEquals(1, ((PortUsageMonitor) statistics.getGraphableStatistic(PortUsageMonitor.class)).getData().size());

		HttpURLConnection connection = open("/portgraph?class=PortUsageMonitor");
		assertEquals(200, connection.getResponseCode());
		assertEquals("image/png", connection.getContentType());
		BufferedImage image = ImageIO.read(connection.getInputStream());
		// the size of the shipped portusagemonitor.properties
		assertEquals(500, image.getWidth());
		assertEquals(160, image.getHeight());
	}

	@Test
	public void graphWithoutXTitlesKeepsItsHeight() throws Exception {
		// The style parameter names a properties file in the data directory. Here that file is the
		// shipped one with two lines appended, and the appended values come later in the file than
		// the shipped ones.
		String shipped = new String(Files.readAllBytes(new File(TestServer.dataDir(), "portusagemonitor.properties").toPath()));
		Files.write(new File(TestServer.dataDir(), "noxtitles.properties").toPath(),
				(shipped + "\nDrawXTitles=false\nCacheDisabled=true\n").getBytes());
		HttpURLConnection connection = open("/portgraph?class=PortUsageMonitor&style=noxtitles");
		assertEquals(200, connection.getResponseCode());
		BufferedImage image = ImageIO.read(connection.getInputStream());
		// inside the graph box: GraphBackgroundColor, not ImageBackgroundColor
		assertEquals(0xFFFFFF, image.getRGB(250, 120) & 0xFFFFFF);
	}

	@Test
	public void unknownOrMissingMonitorClassFails() throws Exception {
		assertEquals(500, open("/portgraph?class=NoSuchMonitor").getResponseCode());
		// A class value containing a path part is also answered with 500.
		assertEquals(500, open("/portgraph?class=../StatisticsManager").getResponseCode());
		assertEquals(500, open("/portgraph").getResponseCode());
		assertEquals(500, open("/portgraph?class=PortUsageMonitor&slice=nosuchslice").getResponseCode());
	}

	private static HttpURLConnection open(String path) throws Exception {
		return (HttpURLConnection) new URL(TestServer.baseURL() + path).openConnection();
	}
}
