package com.calmelio.ctm.jsp.sds.statistics.graph;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.net.HttpURLConnection;
import java.net.URL;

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
	public void unknownOrMissingMonitorClassFails() throws Exception {
		assertEquals(500, open("/portgraph?class=NoSuchMonitor").getResponseCode());
		assertEquals(500, open("/portgraph?class=../StatisticsManager").getResponseCode());
		assertEquals(500, open("/portgraph").getResponseCode());
		assertEquals(500, open("/portgraph?class=PortUsageMonitor&slice=nosuchslice").getResponseCode());
	}

	private static HttpURLConnection open(String path) throws Exception {
		return (HttpURLConnection) new URL(TestServer.baseURL() + path).openConnection();
	}
}
