// Stand-in for the Sametime SDK's connection to the community server: one per STSession; sends the
// requests of the SDK stand-in's components as tab-separated lines over TCP to
// standin.sametime.CommunityServer and turns its answer lines into the SDK's events.
package standin.sametime;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.STError;
import com.lotus.sametime.core.types.STAttribute;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.util.connection.Connection;
import com.lotus.sametime.lookupsa.SAResolveEvent;
import com.lotus.sametime.lookupsa.SAResolveListener;
import com.lotus.sametime.lookupsa.SAResolver;
import com.lotus.sametime.placessa.Activity;
import com.lotus.sametime.placessa.ActivityListener;
import com.lotus.sametime.placessa.ActivityServiceEvent;
import com.lotus.sametime.placessa.ActivityServiceListener;
import com.lotus.sametime.placessa.IncomingMessageListener;
import com.lotus.sametime.placessa.MessageEvent;
import com.lotus.sametime.placessa.MyActivity;
import com.lotus.sametime.placessa.Place;
import com.lotus.sametime.placessa.PlaceEvent;
import com.lotus.sametime.placessa.PlaceInfo;
import com.lotus.sametime.placessa.PlaceListener;
import com.lotus.sametime.placessa.PlaceMemberEvent;
import com.lotus.sametime.placessa.PlacesAdminEvent;
import com.lotus.sametime.placessa.PlacesAdminListener;
import com.lotus.sametime.placessa.PlacesDirectoryEvent;
import com.lotus.sametime.placessa.PlacesDirectoryListener;
import com.lotus.sametime.placessa.Section;
import com.lotus.sametime.placessa.SectionEvent;
import com.lotus.sametime.placessa.SectionListener;
import com.lotus.sametime.placessa.UserInPlace;
import com.lotus.sametime.placessa.UserInPlaceListener;

/**
 * One client per session is kept in a weak map by of(), and login reads the first configured
 * connection, so setConnectivity must be called first. A daemon thread connects, installs the
 * writer only while its socket is still the latest, sends LOGIN with the service numbers joined by
 * commas, then hands each received line, split on tabs with empty fields kept, to dispatch; a line
 * that throws is logged and skipped. dispatch keeps places, activities, sections and users in maps
 * keyed by wire names and numbers and calls the matching listeners. closed fires loggedOut and
 * serviceUnavailable only for the current socket, so logout, which clears it first, ends without
 * events.
 */
public class CommunityClient {
	private static final Logger LOGGER = Logger.getLogger(CommunityClient.class.getName());
	private static final Map<STSession, CommunityClient> CLIENTS = new WeakHashMap<STSession, CommunityClient>();

	public final List<LoginListener> loginListeners = new CopyOnWriteArrayList<LoginListener>();
	public final List<PlacesDirectoryListener> directoryListeners = new CopyOnWriteArrayList<PlacesDirectoryListener>();
	public final List<PlacesAdminListener> adminListeners = new CopyOnWriteArrayList<PlacesAdminListener>();
	public final List<ActivityServiceListener> activityServiceListeners = new CopyOnWriteArrayList<ActivityServiceListener>();
	public final List<SAResolver> resolvers = new CopyOnWriteArrayList<SAResolver>();

	private final Map<String, Place> m_places = new java.util.concurrent.ConcurrentHashMap<String, Place>();
	private Connection[] m_connectivity;
	/** Socket of the latest login; a logout or a newer login ends the older one without events. */
	private Socket m_current;
	private PrintWriter m_out;

	public static synchronized CommunityClient of(STSession session) {
		CommunityClient client = CLIENTS.get(session);
		if (null == client) {
			client = new CommunityClient();
			CLIENTS.put(session, client);
		}
		return client;
	}

	public void setConnectivity(Connection[] connections) {
		m_connectivity = connections;
	}

	/**
	 * Connects on a thread of its own and answers with loggedIn or loggedOut. The host may carry a
	 * ":port" suffix (the connector uses the same address for HTTP); the community port is the
	 * connection's.
	 */
	public void login(final String host, final short loginType, final String appName, final int[] services) {
		final Connection connection = m_connectivity[0];
		Thread thread = new Thread("Sametime community client " + host) {
			@Override
			public void run() {
				Socket socket = new Socket();
				synchronized (CommunityClient.this) {
					m_current = socket;
					m_out = null;
				}
				try {
					String hostName = host.contains(":") ? host.substring(0, host.lastIndexOf(':')) : host;
					socket.connect(new InetSocketAddress(hostName, connection.getPort()), connection.getTimeout());
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
					synchronized (CommunityClient.this) {
						if (m_current != socket) {
							socket.close();
							return;
						}
						m_out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
					}
					StringBuilder list = new StringBuilder();
					for (int service : services) {
						list.append(list.length() > 0 ? "," : "").append(service);
					}
					send("LOGIN", String.valueOf(loginType), appName, list.toString());
					for (String line; null != (line = in.readLine());) {
						try {
							dispatch(line.split("\t", -1));
						} catch (RuntimeException e) {
							LOGGER.log(Level.WARNING, "Error while handling " + line, e);
						}
					}
					closed(socket, STError.ST_CONNECTION_BROKEN);
				} catch (IOException e) {
					closed(socket, socket.isConnected() ? STError.ST_CONNECTION_BROKEN : STError.ST_CONNECT_FAILED);
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	public void logout() {
		send("LOGOUT");
		Socket socket;
		synchronized (this) {
			socket = m_current;
			m_current = null;
			m_out = null;
		}
		m_places.clear();
		if (null != socket) {
			try {
				socket.close();
			} catch (IOException e) {
				// closed anyway
			}
		}
	}

	/** Sends one request line; dropped when not connected. */
	public synchronized void send(String... fields) {
		if (null == m_out) {
			LOGGER.fine("Not connected, dropped " + fields[0]);
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (String field : fields) {
			sb.append(sb.length() > 0 ? "\t" : "").append(null == field ? "" : field.replace('\t', ' ').replace('\n', ' '));
		}
		m_out.println(sb);
	}

	private void closed(Socket socket, int reason) {
		synchronized (this) {
			if (m_current != socket) {
				return;
			}
			m_current = null;
			m_out = null;
		}
		try {
			socket.close();
		} catch (IOException e) {
			// closed anyway
		}
		m_places.clear();
		for (LoginListener listener : loginListeners) {
			listener.loggedOut(new LoginEvent(this, reason));
		}
		for (PlacesAdminListener listener : adminListeners) {
			listener.serviceUnavailable(new PlacesAdminEvent(this, reason, 0, null, 0, null));
		}
	}

	private void dispatch(String[] f) {
		String command = f[0];
		Place place = f.length > 1 ? m_places.get(f[1]) : null;
		if ("LOGGEDIN".equals(command)) {
			for (LoginListener listener : loginListeners) {
				listener.loggedIn(new LoginEvent(this, STError.ST_OK));
			}
			for (PlacesAdminListener listener : adminListeners) {
				listener.serviceAvailable(new PlacesAdminEvent(this, STError.ST_OK, 0, null, 0, null));
			}
		} else if ("PLACECREATED".equals(command)) {
			PlaceInfo[] created = { new PlaceInfo(f[1], f[3], Integer.parseInt(f[2])) };
			for (PlacesDirectoryListener listener : directoryListeners) {
				listener.placesCreated(new PlacesDirectoryEvent(this, created, null));
			}
		} else if ("PLACEDESTROYED".equals(command)) {
			for (PlacesDirectoryListener listener : directoryListeners) {
				listener.placeDestroyed(new PlacesDirectoryEvent(this, null, f[1]));
			}
			if (null != place) {
				m_places.remove(f[1]);
				for (PlaceListener listener : place.listeners) {
					listener.placeLeft(new PlaceEvent(place, place, null, 0, null));
				}
			}
		} else if ("ACTIVITYREQUESTED".equals(command)) {
			if (null == place) {
				place = new Place(f[1], Integer.parseInt(f[2]));
				m_places.put(f[1], place);
			}
			MyActivity activity = new MyActivity(this, place, Integer.parseInt(f[3]));
			place.activities.put(activity.getActivityType(), activity);
			for (ActivityServiceListener listener : activityServiceListeners) {
				listener.activityRequested(new ActivityServiceEvent(this, activity));
			}
		} else if ("ACTIVITYADDED".equals(command) && null != place) {
			int type = Integer.parseInt(f[2]);
			Activity activity = place.activities.get(type);
			if (null == activity) {
				activity = new Activity(this, place, type);
				place.activities.put(type, activity);
			}
			for (PlaceListener listener : place.listeners) {
				listener.activityAdded(new PlaceEvent(place, place, activity, type, null));
			}
		} else if ("ACTIVITYREMOVED".equals(command)) {
			int type = Integer.parseInt(f[3]);
			for (PlacesAdminListener listener : adminListeners) {
				listener.activityRemoved(new PlacesAdminEvent(this, STError.ST_OK, type, f[1], Integer.parseInt(f[2]), ""));
			}
			if (null != place) {
				Activity activity = place.activities.remove(type);
				for (PlaceListener listener : place.listeners) {
					listener.activityRemoved(new PlaceEvent(place, place, activity, type, null));
				}
			}
		} else if ("ADDACTIVITYFAILED".equals(command) || "REMOVEACTIVITYFAILED".equals(command)) {
			PlacesAdminEvent event = new PlacesAdminEvent(this, Integer.parseInt(f[4]), Integer.parseInt(f[3]), f[1],
					Integer.parseInt(f[2]), "");
			for (PlacesAdminListener listener : adminListeners) {
				if ("ADDACTIVITYFAILED".equals(command)) {
					listener.addActivityFailed(event);
				} else {
					listener.removeActivityFailed(event);
				}
			}
		} else if (("ATTRCHANGED".equals(command) || "QUERYATTRFAILED".equals(command)) && null != place) {
			Activity activity = place.activities.get(Integer.parseInt(f[2]));
			if (null != activity) {
				int key = Integer.parseInt(f[3]);
				PlaceMemberEvent event = new PlaceMemberEvent(activity, key, f.length > 4 ? new STAttribute(key, f[4]) : null, activity);
				for (ActivityListener listener : activity.listeners) {
					if ("ATTRCHANGED".equals(command)) {
						listener.attributeChanged(event);
					} else {
						listener.queryAttributeFailed(event);
					}
				}
			}
		} else if ("SECTIONADDED".equals(command) && null != place) {
			Section section = new Section(place, f[2]);
			place.sections.put(f[2], section);
			for (PlaceListener listener : place.listeners) {
				listener.sectionAdded(new PlaceEvent(place, place, null, 0, section));
			}
		} else if ("USERENTERED".equals(command) && null != place && place.sections.containsKey(f[2])) {
			UserInPlace user = new UserInPlace(place, new STId(f[3]), f[4]);
			place.users.put(f[3], user);
			Section section = place.sections.get(f[2]);
			for (SectionListener listener : section.listeners) {
				listener.usersEntered(new SectionEvent(section, new UserInPlace[] { user }));
			}
		} else if ("USERATTR".equals(command) && null != place && place.users.containsKey(f[2])) {
			UserInPlace user = place.users.get(f[2]);
			int key = Integer.parseInt(f[3]);
			for (UserInPlaceListener listener : user.listeners) {
				listener.attributeChanged(new PlaceMemberEvent(user, key, new STAttribute(key, f[4]), user));
			}
		} else if ("TEXT".equals(command) && null != place) {
			MyActivity activity = place.getMyActivity(Integer.parseInt(f[2]));
			if (null != activity) {
				for (IncomingMessageListener listener : activity.messageListeners) {
					listener.textReceived(new MessageEvent(activity, f[3]));
				}
			}
		} else if ("RESOLVED".equals(command) || "CONFLICT".equals(command) || "RESOLVEFAILED".equals(command)) {
			for (SAResolver resolver : resolvers) {
				for (SAResolveListener listener : resolver.listeners) {
					if ("RESOLVED".equals(command)) {
						STUser user = new STUser(new STId(f[2]), f[2], f[3]);
						listener.resolved(new SAResolveEvent(resolver, f[1], user, new STObject[] { user }, STError.ST_OK));
					} else if ("CONFLICT".equals(command)) {
						STObject[] users = new STObject[(f.length - 2) / 2];
						for (int i = 0; i < users.length; i++) {
							users[i] = new STUser(new STId(f[2 + 2 * i]), f[2 + 2 * i], f[3 + 2 * i]);
						}
						listener.resolveConflict(new SAResolveEvent(resolver, f[1], null, users, STError.ST_OK));
					} else {
						listener.resolveFailed(new SAResolveEvent(resolver, f[1], null, null, Integer.parseInt(f[2])));
					}
				}
			}
		}
	}
}
