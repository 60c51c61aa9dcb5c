/*
 * Serves PNG images of graphable statistics over HTTP. init fetches the statistics manager from
 * the object factory and must run before doGet, which depends on it. Each GET turns the "class"
 * parameter into a class in the monitor package, asks the manager for its Graphable, applies a
 * GraphStyle read from a properties file under the deploy data path, and writes the whole graph or
 * one slice. Parsed styles are cached per file in a map shared by all requests, and a
 * "reloadProps" parameter forces a re-read.
 */
package com.calmelio.ctm.jsp.sds.statistics.graph;

import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.core.tools.errors.ObjectFactoryException;
import com.calmelio.ctm.jsp.sds.statistics.Graphable;
import com.calmelio.ctm.jsp.sds.statistics.IStatisticsManager;
import com.calmelio.ctm.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * GraphServlet.java
 *
 * Handles PNG image output for graphable statistics.
 */
public class GraphServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private IStatisticsManager m_StatsMgr = null;
	private static final String MONITOR_PACKAGE =
		"com.calmelio.ctm.jsp.sds.statistics.monitors";
	/**
	 * Request threads share this cache, so it is synchronized. Entries are added or replaced but
	 * never removed.
	 */
	private Map<File, GraphStyle> m_GraphStyles =
		Collections.synchronizedMap(new HashMap<File, GraphStyle>());

	/**
	 * Grabs the Statistics Manager from object factory
	 */
	public void init() throws ServletException {
		try {
			m_StatsMgr =
				(IStatisticsManager) ObjectFactory
				.getObject("StatisticsManager");
		} catch (ObjectFactoryException e) {
			throw new ServletException("couldn't load statistics manager", e);
		}
	}

	public void doGet(HttpServletRequest req, HttpServletResponse resp)
	throws IOException {

		/** Cache control. */
		if (!req.isSecure()) {
			//non-secure requests on ports other than 443/8443 get no-cache headers
			int iPort = req.getLocalPort();

			if ((iPort != 443) && (iPort != 8443)) {
				resp.setHeader("Cache-Control",
						"no-store, no-cache, must-revalidate");
				resp.setHeader("Pragma", "no-cache");
			}
		}
		// The past Expires date is sent on every request, whatever the security or port.
		resp.setHeader("Expires", "Tues, 01 Jan 1980 00:00:00 GMT");

		Graphable graphableStat = null;
		String sGraphableClass = req.getParameter("class");
		String sGraphableStyle = req.getParameter("style");
		String sGraphableSlice = req.getParameter("slice");

		if (null != sGraphableClass) {
			// For example, class=X becomes MONITOR_PACKAGE + ".X". If that class does not
			// implement Graphable, asSubclass throws ClassCastException.
			String sClassName = MONITOR_PACKAGE + "." + sGraphableClass;
			try {
				java.lang.Class<? extends Graphable> graphableClass =
						java.lang.Class.forName(sClassName)
						.asSubclass(Graphable.class);
				graphableStat =
					m_StatsMgr.getGraphableStatistic(graphableClass);
			} catch (ClassCastException e) {
				throw new IOException(sClassName +
				" doesn't appear to extend Graphable", e);
			} catch (ClassNotFoundException e) {
				throw new IOException(sClassName +
				" doesn't appear to exist", e);
			}
		}

		// Also catches a null returned by the manager for a class that exists.
		if (null == graphableStat || null == sGraphableClass) {
			throw new IOException("no graphable class available");
		}
		//if caller specified a different style default
		//to that, else use the same classname
		String sPropertiesFile =
			(null != sGraphableStyle) ? sGraphableStyle : sGraphableClass;

		// For example, style=Load reads "load.properties" in the deploy data directory. Without a
		// style, the class name is used in lowercase.
		File propFile =
			new File(FileUtils.composeAbsolutePath(
					FileUtils.getDeployDataPath(),
					sPropertiesFile.toLowerCase() + ".properties"));
		File dataDir =
			new File(String.valueOf(FileUtils.getDeployDataPath()));
		// Rejects style values such as "../x" whose canonical path falls outside the data
		// directory.
		if (!isWithin(dataDir, propFile)) {
			throw new IOException("bad value for style param");
		}

		GraphStyle style = new GraphStyle();

		// If the file is unreadable and not cached, a default GraphStyle is used and nothing is
		// cached.
		if (m_GraphStyles.containsKey(propFile) 
				&& null == req.getParameter("reloadProps")) {
			style = m_GraphStyles.get(propFile);	
		} else if (propFile.canRead()) {
			FileInputStream fileInStream = new FileInputStream(propFile);
			Properties styleProps = new Properties();
			// The stream is closed even if loading fails. In that case the exception propagates
			// and the style is not cached.
			try {
				styleProps.load(fileInStream);
				style.loadProperties(styleProps);
				synchronized (m_GraphStyles) {
					m_GraphStyles.put(propFile, style); 
				}
			} finally {
				fileInStream.close();
			}
		}
		
		// The style is set before any image is built so the bytes reflect it.
		graphableStat.setGraphStyle(style);

		byte[] image; 
		if (null == sGraphableSlice) {
			image = graphableStat.getGraphImage();
		} else if (sGraphableSlice.equals("main")) {
			image = graphableStat.getMainSlice();
		} else if (sGraphableSlice.equals("fill")) {
			image = graphableStat.getFillSlice();
		} else if (sGraphableSlice.equals("end")) {
			image = graphableStat.getEndSlice();
		} else {
			throw new IOException("bad value for slice param");
		}

		resp.setContentType("image/png");
		// The length is the exact byte count of the chosen image.
		resp.setContentLength(image.length);
		javax.servlet.ServletOutputStream out = resp.getOutputStream();
		out.write(image);
		out.flush();

	}

	private static boolean isWithin(File baseDir, File file)
	throws IOException {
		String sBase = baseDir.getCanonicalPath();
		// The trailing separator stops sibling prefixes from matching, so base "/data" does not
		// accept "/data2/a.properties".
		if (!sBase.endsWith(File.separator)) {
			sBase = sBase + File.separator;
		}
		return file.getCanonicalPath().startsWith(sBase);
	}
}
