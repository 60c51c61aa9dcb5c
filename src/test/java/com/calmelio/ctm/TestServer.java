package com.calmelio.ctm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

import com.calmelio.ctm.core.tools.ObjectFactory;

/**
 * Test helper: a writable copy of the shipped data folder, edits to its ctmx.ini, and the web
 * application started from src/main/webapp under an embedded Jetty at /scopia (and the root web
 * application of src/main/root at /).
 */
public final class TestServer {

	public static final String CONTEXT = "/scopia";

	private static File dataDir;
	private static Server server;
	private static String edition = "";

	private TestServer() {
	}

	/**
	 * Runs the named edition (e.g. "aethra"): its data folder WEB-INF/data-NAME and its
	 * WEB-INF/NAME-web.xml laid over web.xml. Call before anything else.
	 */
	public static void edition(String name) {
		edition = name;
	}

	/** Copies the shipped data folder to a fresh temporary folder and points ctm.data.dir at it. */
	public static synchronized File dataDir() throws IOException {
		if (null == dataDir) {
			Path source = Paths.get("src/main/webapp/WEB-INF/data" + (edition.isEmpty() ? "" : "-" + edition));
			Path target = Files.createTempDirectory("ctm-data");
			try (Stream<Path> paths = Files.walk(source)) {
				for (Path path : (Iterable<Path>) paths::iterator) {
					Path copy = target.resolve(source.relativize(path).toString());
					if (Files.isDirectory(path)) {
						Files.createDirectories(copy);
					} else {
						Files.copy(path, copy, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
			// the localization jar is built from src/main/localization into target/data
			Path jars = Paths.get("target/data/localization");
			if (Files.isDirectory(jars)) {
				Files.createDirectories(target.resolve("localization"));
				try (Stream<Path> paths = Files.list(jars)) {
					for (Path jar : (Iterable<Path>) paths::iterator) {
						Files.copy(jar, target.resolve("localization").resolve(jar.getFileName().toString()));
					}
				}
			}
			// the logs of this run in the copy, not in the shared target/logs
			Path logging = target.resolve("logging.properties");
			if (Files.isRegularFile(logging)) {
				Path logs = Files.createDirectories(target.resolve("logs"));
				String text = new String(Files.readAllBytes(logging), StandardCharsets.UTF_8);
				Files.write(logging, text.replace("target/logs/", logs.toString().replace('\\', '/') + "/").getBytes(StandardCharsets.UTF_8));
			}
			dataDir = target.toFile();
			System.setProperty("ctm.data.dir", dataDir.getAbsolutePath());
		}
		return dataDir;
	}

	/** Sets (or with a null value removes) a key of the copied ctmx.ini; call before start(). */
	public static void setting(String section, String key, String value) throws IOException {
		Path ini = new File(dataDir(), "ctmx.ini").toPath();
		List<String> lines = new ArrayList<String>(Files.readAllLines(ini, StandardCharsets.UTF_8));
		int sectionLine = -1;
		int end = lines.size();
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i).trim();
			if (line.startsWith("[") && line.endsWith("]")) {
				if (sectionLine >= 0) {
					end = i;
					break;
				}
				if (line.substring(1, line.length() - 1).trim().equalsIgnoreCase(section)) {
					sectionLine = i;
				}
			}
		}
		if (sectionLine < 0) {
			lines.add("");
			lines.add("[" + section + "]");
			sectionLine = lines.size() - 1;
			end = lines.size();
		}
		for (int i = sectionLine + 1; i < end; i++) {
			String line = lines.get(i);
			int eq = line.indexOf('=');
			if (eq > 0 && line.substring(0, eq).trim().equalsIgnoreCase(key)) {
				lines.remove(i);
				end--;
				break;
			}
		}
		if (null != value) {
			int at = end;
			while (at > sectionLine + 1 && lines.get(at - 1).trim().isEmpty()) {
				at--;
			}
			lines.add(at, key + "=" + value);
		}
		Files.write(ini, lines, StandardCharsets.UTF_8);
	}

	/** Starts the web application and waits until the object factory has started (or failed). */
	public static synchronized String start() throws Exception {
		if (null == server) {
			dataDir();
			server = new Server(0);
			// JSP pages: the JSP initializer is found by the annotation configuration
			Configuration.ClassList.setServerDefault(server).addBefore(JettyWebXmlConfiguration.class.getName(),
					AnnotationConfiguration.class.getName());
			WebAppContext webapp = new WebAppContext("src/main/webapp", CONTEXT);
			webapp.setParentLoaderPriority(true);
			if (!edition.isEmpty()) {
				webapp.setOverrideDescriptor("src/main/webapp/WEB-INF/" + edition + "-web.xml");
			}
			// the server's root web application beside it
			WebAppContext root = new WebAppContext("src/main/root", "/");
			root.setParentLoaderPriority(true);
			server.setHandler(new ContextHandlerCollection(webapp, root));
			server.start();
			long deadline = System.currentTimeMillis() + 60000;
			while (ObjectFactory.getStatus().status == ObjectFactory.INITIALIZING
					&& System.currentTimeMillis() < deadline) {
				Thread.sleep(100);
			}
		}
		return baseURL();
	}

	public static String baseURL() {
		return "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + CONTEXT;
	}

	public static synchronized void stop() throws Exception {
		if (null != server) {
			server.stop();
			server = null;
		}
	}

	/** GET of a path under the context; answers the body, whatever the status. */
	public static String get(String pathAndQuery) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(baseURL() + pathAndQuery).openConnection();
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (null != in) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Polls the condition every 20 ms; fails after 30 s. */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** A port that was free a moment ago. */
	public static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** The value of that cookie in the default cookie handler (a CookieManager), or null. */
	public static String cookie(String name) {
		for (HttpCookie c : ((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies()) {
			if (c.getName().equals(name)) {
				return c.getValue();
			}
		}
		return null;
	}
}
