// Stand-in for the Sametime community server and its meeting servlet: one port serves both the
// community protocol of the SDK stand-in (tab-separated lines, see CommunityClient) and HTTP.
// HTTP: GET /servlet/meeting/<place> (the place's creator, as the meeting servlet answers),
// and the controls a Sametime user would otherwise cause: /create?place=&creator=&name=,
// /destroy?place=, /enter?place=&user=&name=, /chair?place=&user=, /text?place=&type=&text=,
// /place?place= (the place's activities and their attributes).
// Run: java standin.sametime.CommunityServer <port>
package standin.sametime;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.lotus.sametime.core.constants.STError;

/**
 * Each accepted connection gets a daemon thread and is sorted by its first line: one starting with
 * GET or POST is answered as a single HTTP/1.0 request and closed, and any other starts a line
 * session whose requests run under the server lock. An ADDACTIVITY is given to the last logged-in
 * application that listed that type among its LOGIN services. Applications that ACCEPT an activity
 * become members of its place and from then on receive its attribute, section and user events.
 * When a session ends, its application leaves the application list and every place, and its
 * activities lose their owner, so /text for them answers not found.
 */
public class CommunityServer {

	private static final int PLACE_TYPE = 1;
	private static final String SECTION = "1";

	private final ServerSocket m_server;
	private final Map<String, PlaceState> m_places = new LinkedHashMap<String, PlaceState>();
	/** login name to display name */
	private final Map<String, String> m_users = new LinkedHashMap<String, String>();
	private final List<App> m_apps = new ArrayList<App>();

	public static void main(String[] args) throws Exception {
		CommunityServer server = new CommunityServer(Integer.parseInt(args[0]));
		System.out.println("Sametime community stand-in on port " + server.getPort());
		// its threads are daemons: run until killed
		Thread.currentThread().join();
	}

	/** Listens at once on the port (0: a free one). */
	public CommunityServer(int port) throws IOException {
		m_server = new ServerSocket(port);
		Thread thread = new Thread("Sametime community stand-in") {
			@Override
			public void run() {
				while (!m_server.isClosed()) {
					try {
						final Socket socket = m_server.accept();
						Thread connection = new Thread("Sametime community stand-in connection") {
							@Override
							public void run() {
								serve(socket);
							}
						};
						connection.setDaemon(true);
						connection.start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	public int getPort() {
		return m_server.getLocalPort();
	}

	public void close() throws IOException {
		m_server.close();
		synchronized (this) {
			for (App app : m_apps) {
				app.socket.close();
			}
		}
	}

	/** A user creates a place (meeting); logged-in server applications are told. */
	public synchronized void createPlace(String place, String creator, String creatorName) {
		m_users.put(creator, null != creatorName ? creatorName : creator);
		PlaceState state = new PlaceState(place, creator);
		m_places.put(place, state);
		for (App app : m_apps) {
			app.send("PLACECREATED", place, String.valueOf(PLACE_TYPE), place);
		}
	}

	/** The place's activities, each with its attributes (key to value). */
	public synchronized Map<Integer, Map<Integer, String>> getActivities(String place) {
		Map<Integer, Map<Integer, String>> result = new LinkedHashMap<Integer, Map<Integer, String>>();
		PlaceState state = m_places.get(place);
		if (null != state) {
			for (ActivityState activity : state.activities.values()) {
				result.put(activity.type, new TreeMap<Integer, String>(activity.attributes));
			}
		}
		return result;
	}

	private static class PlaceState {
		final String name;
		final String creator;
		final Map<Integer, ActivityState> activities = new LinkedHashMap<Integer, ActivityState>();
		final Set<App> members = new LinkedHashSet<App>();
		final Map<String, String> usersIn = new LinkedHashMap<String, String>();

		PlaceState(String name, String creator) {
			this.name = name;
			this.creator = creator;
		}
	}

	private static class ActivityState {
		final int type;
		App owner;
		final Map<Integer, String> attributes = new TreeMap<Integer, String>();

		ActivityState(int type, App owner) {
			this.type = type;
			this.owner = owner;
		}
	}

	private static class App {
		final Socket socket;
		final PrintWriter out;
		final Set<Integer> services = new LinkedHashSet<Integer>();

		App(Socket socket) throws IOException {
			this.socket = socket;
			out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
		}

		void send(String... fields) {
			out.println(String.join("\t", fields));
		}
	}

	private void serve(Socket socket) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			String line = in.readLine();
			if (null == line) {
				socket.close();
			} else if (line.startsWith("GET ") || line.startsWith("POST ")) {
				http(socket, in, line);
			} else {
				App app = new App(socket);
				try {
					do {
						String[] f = line.split("\t", -1);
						synchronized (this) {
							request(app, f);
						}
					} while (null != (line = in.readLine()));
				} finally {
					synchronized (this) {
						m_apps.remove(app);
						for (PlaceState place : m_places.values()) {
							place.members.remove(app);
							for (ActivityState activity : place.activities.values()) {
								if (activity.owner == app) {
									activity.owner = null;
								}
							}
						}
					}
					socket.close();
				}
			}
		} catch (IOException e) {
			// connection ended
		}
	}

	private void request(App app, String[] f) throws IOException {
		String command = f[0];
		PlaceState place = f.length > 1 ? m_places.get(f[1]) : null;
		ActivityState activity = null != place && f.length > 2 ? place.activities.get(Integer.valueOf(f[2])) : null;
		if ("LOGIN".equals(command)) {
			for (String service : f[3].split(",")) {
				if (service.length() > 0) {
					app.services.add(Integer.valueOf(service));
				}
			}
			m_apps.add(app);
			app.send("LOGGEDIN");
			for (PlaceState existing : m_places.values()) {
				app.send("PLACECREATED", existing.name, String.valueOf(PLACE_TYPE), existing.name);
			}
		} else if ("LOGOUT".equals(command)) {
			app.socket.close();
		} else if ("ADDACTIVITY".equals(command)) {
			int reason = STError.ST_OK;
			App owner = null;
			for (App candidate : m_apps) {
				if (candidate.services.contains(Integer.valueOf(f[2]))) {
					owner = candidate;
				}
			}
			if (null == place) {
				reason = STError.ST_PLACE_NOT_FOUND;
			} else if (null != activity) {
				reason = STError.ST_ACTIVITY_EXISTS;
			} else if (null == owner) {
				reason = STError.ST_NO_SERVER_APP;
			}
			if (STError.ST_OK != reason) {
				app.send("ADDACTIVITYFAILED", f[1], String.valueOf(PLACE_TYPE), f[2], String.valueOf(reason));
			} else {
				place.activities.put(Integer.valueOf(f[2]), new ActivityState(Integer.parseInt(f[2]), owner));
				owner.send("ACTIVITYREQUESTED", f[1], String.valueOf(PLACE_TYPE), f[2]);
			}
		} else if ("ACCEPT".equals(command) && null != activity && activity.owner == app) {
			for (App member : place.members) {
				member.send("ACTIVITYADDED", f[1], f[2]);
			}
			place.members.add(app);
			for (ActivityState each : place.activities.values()) {
				app.send("ACTIVITYADDED", f[1], String.valueOf(each.type));
			}
			if (!place.usersIn.isEmpty()) {
				app.send("SECTIONADDED", f[1], SECTION);
				for (Map.Entry<String, String> user : place.usersIn.entrySet()) {
					app.send("USERENTERED", f[1], SECTION, user.getKey(), user.getValue());
				}
			}
		} else if ("REMOVEACTIVITY".equals(command)) {
			if (null == activity) {
				app.send("REMOVEACTIVITYFAILED", f[1], String.valueOf(PLACE_TYPE), f[2], String.valueOf(STError.ST_ACTIVITY_NOT_FOUND));
			} else {
				place.activities.remove(activity.type);
				Set<App> told = new LinkedHashSet<App>(place.members);
				told.add(app);
				for (App member : told) {
					member.send("ACTIVITYREMOVED", f[1], String.valueOf(PLACE_TYPE), f[2]);
				}
			}
		} else if ("PUTATTR".equals(command) && null != activity) {
			activity.attributes.put(Integer.valueOf(f[3]), f[4]);
			for (App member : place.members) {
				member.send("ATTRCHANGED", f[1], f[2], f[3], f[4]);
			}
		} else if ("QUERYATTR".equals(command)) {
			String value = null != activity ? activity.attributes.get(Integer.valueOf(f[3])) : null;
			if (null != value) {
				app.send("ATTRCHANGED", f[1], f[2], f[3], value);
			} else {
				app.send("QUERYATTRFAILED", f[1], f[2], f[3]);
			}
		} else if ("RESOLVE".equals(command)) {
			List<String> found = new ArrayList<String>();
			for (Map.Entry<String, String> user : m_users.entrySet()) {
				if (user.getKey().equalsIgnoreCase(f[1]) || user.getValue().equalsIgnoreCase(f[1])) {
					found.add(user.getKey());
					found.add(user.getValue());
				}
			}
			if (found.isEmpty()) {
				app.send("RESOLVEFAILED", f[1], String.valueOf(STError.ST_USER_NOT_FOUND));
			} else {
				found.add(0, f[1]);
				found.add(0, found.size() == 3 ? "RESOLVED" : "CONFLICT");
				app.send(found.toArray(new String[found.size()]));
			}
		}
	}

	private void http(Socket socket, BufferedReader in, String requestLine) throws IOException {
		int length = 0;
		for (String header; null != (header = in.readLine()) && header.length() > 0;) {
			if (header.toLowerCase().startsWith("content-length:")) {
				length = Integer.parseInt(header.substring(15).trim());
			}
		}
		for (int i = 0; i < length; i++) {
			in.read();
		}
		String target = requestLine.split(" ")[1];
		String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
		Map<String, String> query = new HashMap<String, String>();
		if (target.contains("?")) {
			for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		String placeName = query.get("place");
		String body = null;
		String type = "text/plain";
		synchronized (this) {
			PlaceState place = null != placeName ? m_places.get(placeName) : null;
			String user = query.get("user");
			if (path.startsWith("/servlet/meeting/")) {
				place = m_places.get(URLDecoder.decode(path.substring(17), "UTF-8"));
				if (null != place) {
					type = "text/xml";
					body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response><meeting><name>" + escape(place.name)
							+ "</name><creator>" + escape(m_users.get(place.creator)) + "</creator></meeting></response>\n";
				}
			} else if ("/create".equals(path) && null != placeName && null != query.get("creator") && null == place) {
				createPlace(placeName, query.get("creator"), query.get("name"));
				body = "created " + placeName + "\n";
			} else if (null == place) {
				body = null;
			} else if ("/destroy".equals(path)) {
				m_places.remove(placeName);
				for (App app : m_apps) {
					app.send("PLACEDESTROYED", placeName);
				}
				body = "destroyed " + placeName + "\n";
			} else if ("/enter".equals(path) && null != user) {
				m_users.put(user, null != query.get("name") ? query.get("name") : user);
				for (App member : place.members) {
					if (place.usersIn.isEmpty()) {
						member.send("SECTIONADDED", placeName, SECTION);
					}
					member.send("USERENTERED", placeName, SECTION, user, m_users.get(user));
				}
				place.usersIn.put(user, m_users.get(user));
				body = user + " entered " + placeName + "\n";
			} else if ("/chair".equals(path) && place.usersIn.containsKey(user)) {
				for (App member : place.members) {
					member.send("USERATTR", placeName, user, "3", user);
				}
				body = user + " chairs " + placeName + "\n";
			} else if ("/text".equals(path) && null != query.get("text")) {
				ActivityState activity = place.activities.get(Integer.valueOf(query.get("type")));
				if (null != activity && null != activity.owner) {
					activity.owner.send("TEXT", placeName, query.get("type"), query.get("text"));
					body = "sent\n";
				}
			} else if ("/place".equals(path)) {
				StringBuilder sb = new StringBuilder();
				for (ActivityState activity : place.activities.values()) {
					sb.append("activity ").append(activity.type).append('\n');
					for (Map.Entry<Integer, String> attribute : activity.attributes.entrySet()) {
						sb.append("  ").append(attribute.getKey()).append(" = ").append(attribute.getValue()).append('\n');
					}
				}
				body = sb.toString();
			}
		}
		byte[] bytes = (null != body ? body : "not found\n").getBytes(StandardCharsets.UTF_8);
		OutputStream out = socket.getOutputStream();
		out.write(((null != body ? "HTTP/1.0 200 OK" : "HTTP/1.0 404 Not Found") + "\r\nContent-Type: " + type
				+ "; charset=UTF-8\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(bytes);
		out.flush();
		socket.close();
	}

	private static String escape(String text) {
		return null == text ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
