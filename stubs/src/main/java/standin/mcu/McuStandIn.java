/*
 * Serves a simulated MCU over the XML API: each accepted or dialled socket, wrapped in TLS when
 * setTLS ran first, becomes an XmlApiLink on its own daemon thread and hands each parsed document
 * back to onDocument. Every request is answered under the object's lock by handle, which reads and
 * changes the shared map of conferences, with their participants and layouts, and queues
 * notifications in m_Pending. answer writes the response first; onDocument then calls flush, which
 * sends the queued notifications to each registered link. A fault or runtime error clears the
 * queue, so a refused request announces nothing. The public join, leave and end methods and the
 * console change the same state by hand.
 */
package standin.mcu;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.w3c.dom.Element;

/**
 * Stand-in for the SCOPIA MCU's XML API (root {@code MCU_XML_API}, TCP, TLS on request): holds the
 * conferences, their participants (mute and video state, output layout), chair, lecturer and
 * video layouts, answers the requests the SCOPIAControl sends from that state and pushes the
 * notifications each change causes to every connection registered for them. Its licence answers
 * (MaxCalls, MaxConfs) always report none; nothing in CTM reads them and the stand-in does not
 * enforce them. Start by hand:
 * {@code mvn -q exec:java -Dexec.mainClass=standin.mcu.McuStandIn} (port 13337), or
 * in-process with {@code new McuStandIn().start(0)}.
 */
public class McuStandIn {

	/** A request refused with an XML API return value. */
	protected static class Fault extends Exception {
		private static final long serialVersionUID = 1L;
		final String code;
		/** Elements sent along with the failure (for example the IDs that failed). */
		String body = "";

		Fault(String code, String details) {
			super(details);
			this.code = code;
		}
	}

	/** A video layout: the conference's main layout or a participant's personal one. */
	protected static class Lay {
		/** Frame counts of the layouts; 10 is also the one CTM's zoom to a participant sets. */
		static final int[] GEOMETRIES = { 1, 2, 4, 6, 9, 10, 16 };
		final String lid;
		final String role;
		String dynamic = "On";
		boolean noSelfSee;
		boolean title = true;
		int geometry = 1;
		/** Subframe index to PID. */
		final Map<Integer, String> frames = new TreeMap<Integer, String>();

		Lay(String lid, String role) {
			this.lid = lid;
			this.role = role;
		}

		int index() {
			for (int i = 0; i < GEOMETRIES.length; i++) {
				if (GEOMETRIES[i] == geometry) {
					return i;
				}
			}
			return -1;
		}
	}

	protected static class Part {
		final String pid;
		String name;
		String dialStr;
		String ip;
		String type;
		boolean invited;
		/** Muted channels as media/direction, for example "Audio/In". */
		final Set<String> muted = new HashSet<String>();
		String lid = MAIN_LAYOUT;
		Lay personal;
		String lastText;
		String lastFECC;

		Part(String pid) {
			this.pid = pid;
		}
	}

	protected static class Conf {
		final String gid;
		String number;
		String name;
		String desc;
		String prefix;
		String password;
		String chairPassword;
		String chairID;
		String lecturer;
		int maxParts = 100;
		int maxBW = 1024;
		boolean frozen;
		boolean waiting;
		/** Layout per participant: each participant has its own (personal) layout. */
		boolean lpp = true;
		final Map<String, Part> parts = new LinkedHashMap<String, Part>();
		final Map<String, Lay> layouts = new LinkedHashMap<String, Lay>();

		Conf(String gid) {
			this.gid = gid;
			layouts.put(MAIN_LAYOUT, new Lay(MAIN_LAYOUT, "Live"));
		}
	}

	/** The ID CTM gives the conference's main video layout (conference.Layout.MAIN_VIDEO_LAYOUT). */
	protected static final String MAIN_LAYOUT = "3149598993";
	protected static final String NO_ID = "000000000000000000000000";

	protected final Map<String, Conf> m_Confs = new LinkedHashMap<String, Conf>();
	protected String m_sVersion = "7.7.0.0.1";
	private final List<XmlApiLink> m_Links = new CopyOnWriteArrayList<XmlApiLink>();
	private final List<String[]> m_Pending = new ArrayList<String[]>();
	private ServerSocket m_Server;
	private volatile boolean m_bRunning;
	private String m_sAccount;
	private String m_sPassword;
	private long m_lLastID;
	private SSLContext m_TLS;
	private boolean m_bVerbose;
	private final Map<String, Integer> m_Requests = new HashMap<String, Integer>();

	/** How many requests of that name this server has answered. */
	public synchronized int getRequestCount(String name) {
		return m_Requests.getOrDefault(name, 0);
	}

	/** Prints each message received and sent (one line each). */
	public void setVerbose(boolean verbose) {
		m_bVerbose = verbose;
	}

	void log(String direction, String type, String name) {
		if (m_bVerbose) {
			System.out.println(String.format("%tT %s %s %s", System.currentTimeMillis(), direction, type, name));
		}
	}

	/** Requires every request header to carry this account and password (plain or Base64). */
	public void setAccount(String account, String password) {
		m_sAccount = account;
		m_sPassword = password;
	}

	/**
	 * Speaks TLS on every connection (as CTM does with forceTLS / icmforcetls), with the key and
	 * the trusted certificates of that JKS keystore.
	 */
	public void setTLS(String keystore, String password) throws Exception {
		KeyStore store = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(keystore)) {
			store.load(in, password.toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password.toCharArray());
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(store);
		m_TLS = SSLContext.getInstance("TLS");
		m_TLS.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
	}

	/** Listens on the port (0 picks a free one) and answers every connection; returns the port. */
	public synchronized int start(int port) throws IOException {
		m_Server = new ServerSocket();
		m_Server.setReuseAddress(true);
		m_Server.bind(new InetSocketAddress(port));
		m_bRunning = true;
		daemon(getClass().getSimpleName() + "-accept", () -> {
			while (m_bRunning) {
				try {
					serve(m_Server.accept(), false);
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
		return m_Server.getLocalPort();
	}

	/**
	 * Listener mode: instead of listening, dials CTM's ICM listener at host:port and dials again
	 * each second while there is no connection.
	 */
	public void dial(String host, int port) {
		m_bRunning = true;
		daemon(getClass().getSimpleName() + "-dial", () -> {
			while (m_bRunning) {
				if (m_Links.isEmpty()) {
					try {
						serve(new Socket(host, port), true);
					} catch (IOException e) {
						// CTM is not listening (yet)
					}
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
	}

	/** Closes the listening socket and every connection; the state is kept. */
	public void stop() {
		m_bRunning = false;
		try {
			if (null != m_Server) {
				m_Server.close();
			}
		} catch (IOException e) {
			// already closed
		}
		dropConnections();
	}

	/** Closes every connection but keeps listening, as when the server restarts. */
	public void dropConnections() {
		for (XmlApiLink link : m_Links) {
			link.close();
		}
	}

	/** Number of connections registered for notifications. */
	public int getRegisteredCount() {
		int count = 0;
		for (XmlApiLink link : m_Links) {
			count += link.registered ? 1 : 0;
		}
		return count;
	}

	/** GID of the running conference with that dial number, or null. */
	public synchronized String getConferenceID(String number) {
		Conf c = findByNumber(number);
		return null != c ? c.gid : null;
	}

	/**
	 * The running conference with that dial number as the XML API writes it: the conference, then
	 * each participant (Part) with the text last shown to it; null when none runs.
	 */
	public synchronized String describe(String number) {
		Conf c = findByNumber(number);
		if (null == c) {
			return null;
		}
		StringBuilder sb = writeConf(new StringBuilder(), c);
		for (Part p : c.parts.values()) {
			Xml.node(writePart(sb.append("<Part>"), c, p), "Text", p.lastText).append("</Part>");
		}
		return sb.toString();
	}

	/**
	 * A participant dials in to the number with the password (null for none); a conference not
	 * running yet starts, on the MCU with that password. Returns the participant's PID.
	 */
	public synchronized String join(String number, String password, String name, String dialStr, String type) throws Fault {
		Conf c = openConference(number, password, true);
		Part p = addPart(c, name, dialStr, type, false);
		flush();
		return p.pid;
	}

	/** Protects the running conference with that dial number by a chair (moderator) password. */
	public synchronized void setChairPassword(String number, String chairPassword) throws Fault {
		Conf c = findByNumber(number);
		if (null == c) {
			throw new Fault("ConferenceNotFound", "No conference " + number);
		}
		c.chairPassword = chairPassword;
	}

	/** The participant hangs up. */
	public synchronized void leave(String gid, String pid) throws Fault {
		Conf c = conf(gid);
		dropPart(c, part(c, pid), "RemoteHangup");
		flush();
	}

	/** The conference ends on the MCU's side. */
	public synchronized void end(String gid) throws Fault {
		terminate(conf(gid), "Timeout");
		flush();
	}

	// ---------------------------------------------------------------------------------------
	// connections

	private void serve(Socket socket, boolean client) throws IOException {
		if (null != m_TLS) {
			SSLSocket tls = (SSLSocket) m_TLS.getSocketFactory().createSocket(socket,
					socket.getInetAddress().getHostAddress(), socket.getPort(), true);
			tls.setUseClientMode(client);
			socket = tls;
		}
		XmlApiLink link = new XmlApiLink(socket, this);
		m_Links.add(link);
		daemon(getClass().getSimpleName() + "-link", link);
	}

	private static void daemon(String name, Runnable task) {
		Thread thread = new Thread(task, name);
		thread.setDaemon(true);
		thread.start();
	}

	void onClosed(XmlApiLink link) {
		m_Links.remove(link);
		synchronized (this) {
			onLinkClosed(link);
			flush();
		}
	}

	void onDocument(XmlApiLink link, byte[] data) {
		Element root;
		try {
			root = Xml.parse(data).getDocumentElement();
		} catch (Exception e) {
			System.err.println(getClass().getSimpleName() + ": unreadable document: " + e);
			return;
		}
		for (Element type : Xml.children(root, null)) {
			for (Element message : Xml.children(type, null)) {
				log("<-", type.getNodeName(), message.getNodeName());
				synchronized (this) {
					if (type.getNodeName().equals("Request")) {
						answer(link, root, message);
					} else if (type.getNodeName().equals("Notification")) {
						onNotification(link, message.getNodeName(), message);
					}
					flush();
				}
			}
		}
	}

	private void answer(XmlApiLink link, Element root, Element request) {
		String name = request.getNodeName();
		m_Requests.merge(name, 1, Integer::sum);
		String responseName = name.replaceFirst("_Request$", "_Response");
		String code = "OK";
		String details = null;
		List<String> blocks;
		try {
			if (null != m_sAccount && !(m_sAccount.equals(Xml.text(root, "Account")) && passwordMatches(Xml.text(root, "Password")))) {
				throw new Fault("NoPermission", "Invalid account or password");
			}
			blocks = handle(link, name, request);
			if (null == blocks) {
				responseName = "Unknown_Request_Response";
				throw new Fault("XMLUnknownRequest", "Unknown request: " + name);
			}
		} catch (RuntimeException e) {
			m_Pending.clear();
			code = "InvalidParameters";
			details = e.toString();
			blocks = Collections.singletonList("");
		} catch (Fault f) {
			m_Pending.clear();
			code = f.code;
			details = f.getMessage();
			blocks = Collections.singletonList(f.body);
		}
		String id = Xml.text(request, "RequestID");
		for (String block : blocks) {
			StringBuilder sb = new StringBuilder();
			Xml.node(sb, "RequestID", id);
			Xml.node(sb, "ReturnValue", code);
			Xml.node(sb, "ErrorDetails", details);
			log("->", "Response", responseName + " " + code);
			link.write("Response", responseName, sb.append(block));
		}
	}

	private boolean passwordMatches(String password) {
		return null != password && (password.equals(m_sPassword) || Xml.unbase64(password).equals(m_sPassword));
	}

	/** Queues a notification; it goes out after the response to the request being answered. */
	protected void notifyAll(String name, CharSequence body) {
		m_Pending.add(new String[] { name, body.toString() });
	}

	/** Sends the queued notifications to every registered connection but the one given. */
	protected void flush(XmlApiLink except) {
		for (String[] notification : m_Pending) {
			log("->", "Notification", notification[0]);
			for (XmlApiLink link : m_Links) {
				if (link.registered && link != except) {
					link.write("Notification", notification[0], notification[1]);
				}
			}
		}
		m_Pending.clear();
	}

	protected void flush() {
		flush(null);
	}

	/** Notifications received from CTM; the MCU takes none. */
	protected void onNotification(XmlApiLink link, String name, Element message) {
		System.err.println(getClass().getSimpleName() + ": ignored notification " + name);
	}

	protected void onRegistered(XmlApiLink link) {
	}

	protected void onLinkClosed(XmlApiLink link) {
	}

	// ---------------------------------------------------------------------------------------
	// requests

	/**
	 * Answers one request; returns the response body blocks (one block unless the answer is
	 * multipart), or null for a request this server does not know.
	 */
	protected List<String> handle(XmlApiLink link, String name, Element req) throws Fault {
		StringBuilder sb = new StringBuilder();
		Conf c;
		Part p;
		Lay l;
		switch (name) {
			case "RegUnreg_For_All_Notifications_Request":
				link.registered = Xml.flag(req, "Register");
				Xml.node(sb, "Register", link.registered);
				if (link.registered) {
					onRegistered(link);
				}
				break;
			case "Get_Max_Calls_Request":
				// licence answer: none
				Xml.node(sb, "MaxCalls", 0);
				Xml.node(sb, "McuVer", m_sVersion);
				break;
			case "Get_Max_Confs_Request":
				Xml.node(sb, "MaxConfs", 0);
				break;
			case "Get_Conference_List_Request":
				for (Conf conf : m_Confs.values()) {
					writeConf(sb.append("<Conf>"), conf).append("</Conf>");
				}
				Xml.node(sb, "IsLastResponseBlock", true);
				break;
			case "Get_Conference_Info_Request":
				writeConf(sb, conf(req));
				Xml.node(sb, "IsLastResponseBlock", true);
				break;
			case "Get_Conference_Video_Info_Request":
				c = conf(req);
				Xml.node(sb, "ConfGID", c.gid);
				Xml.node(sb, "DefaultLID", MAIN_LAYOUT);
				if (null != Xml.text(req, "LID") || null != Xml.child(req, "ParticipantLayout")) {
					writeLayout(sb, layout(c, req));
				} else {
					for (Lay lay : c.layouts.values()) {
						writeLayout(sb, lay);
					}
				}
				Xml.node(sb, "IsLastResponseBlock", true);
				break;
			case "Get_Participant_List_Request":
				c = conf(req);
				Xml.node(sb, "ConfGID", c.gid);
				Xml.node(sb, "PresenterID", NO_ID);
				Xml.node(sb, "LecturerID", null != c.lecturer ? c.lecturer : NO_ID);
				for (Part part : c.parts.values()) {
					writePart(sb.append("<Part>"), c, part).append("</Part>");
				}
				Xml.node(sb, "IsLastResponseBlock", true);
				break;
			case "Get_Participant_Info_Request":
				c = conf(req);
				Xml.node(sb, "ConfGID", c.gid);
				writePart(sb.append("<Part>"), c, part(c, Xml.text(req, "PID"))).append("</Part>");
				Xml.node(sb, "IsLastResponseBlock", true);
				break;
			case "Get_ConfGID_By_Name_Request":
				c = findByNumber(Xml.text(req, "Name"));
				if (null == c) {
					throw new Fault("ConferenceNotFound", "No conference " + Xml.text(req, "Name"));
				}
				checkPassword(c.password, Xml.text(req, "ConfPassword"));
				Xml.node(sb, "ConfGID", c.gid);
				break;
			case "Create_Conference_Request":
				c = createConference(req);
				Xml.node(sb, "ConfGID", c.gid);
				break;
			case "Terminate_Conference_Request":
				c = conf(req);
				if (null != Xml.text(req, "PartName")) {
					if (!c.parts.values().stream().anyMatch(x -> Xml.text(req, "PartName").equals(x.name))) {
						throw new Fault("PartNotFound", "No participant " + Xml.text(req, "PartName"));
					}
				} else if (null != Xml.text(req, "PID")) {
					part(c, Xml.text(req, "PID"));
				}
				terminate(c, "TerminatedByUser");
				Xml.node(sb, "ConfGID", c.gid);
				break;
			case "Freeze_Conference_Request":
				c = conf(req);
				c.frozen = Xml.flag(req, "FreezeOn");
				notifyAll("Conference_Freeze_Unfreeze_Notification",
						Xml.node(Xml.node(new StringBuilder(), "ConfGID", c.gid), "FreezeOn", c.frozen));
				Xml.node(sb, "ConfGID", c.gid);
				break;
			case "Delete_Part_Request":
				c = conf(req);
				List<Part> drop = new ArrayList<Part>();
				for (Element pid : Xml.children(Xml.child(req, "Delete_Part_List"), "PID")) {
					drop.add(part(c, pid.getTextContent().trim()));
				}
				String reason = Xml.text(req, "DiscRsn");
				for (Part part : drop) {
					dropPart(c, part, null != reason ? reason : "DroppedByOperator");
				}
				Xml.node(sb, "ConfGID", c.gid);
				break;
			case "Invite_Participant_Request":
				c = conf(req);
				for (Element invite : invites(req)) {
					writeInvited(sb, addInvited(c, invite));
				}
				Xml.node(sb, "ConfGID", c.gid);
				break;
			case "Part_Media_Chan_Operation_Request":
				c = conf(req);
				p = part(c, Xml.text(req, "PID"));
				mute(c, p, Xml.text(req, "ChannelMediaType"), Xml.text(req, "ChannelDirection"), Xml.flag(req, "MuteOn"));
				break;
			case "Mute_Unmute_All_Audio_Request":
				c = conf(req);
				for (Part part : c.parts.values()) {
					if (!part.pid.equals(c.lecturer)) {
						mute(c, part, "Audio", "In", Xml.flag(req, "MuteOn"));
					}
				}
				Xml.node(sb, "ConfGID", c.gid);
				break;
			case "Set_Waiting_Room_State_Request":
				c = conf(req);
				c.waiting = Xml.flag(req, "IsWaiting");
				notifyAll("Waiting_Room_State_Changed_Notification", waitingRoomState(c));
				Xml.node(sb, "ConfGID", c.gid);
				break;
			case "Take_Conference_Control_Request":
				c = conf(req);
				checkPassword(c.chairPassword, Xml.text(req, "ChairPassword"));
				c.chairID = newID();
				Xml.node(sb, "ConfGID", c.gid);
				Xml.node(sb, "ChairID", c.chairID);
				break;
			case "Release_Conference_Control_Request":
				c = conf(req);
				if (null == c.chairID || !c.chairID.equals(Xml.text(req, "ChairID"))) {
					throw new Fault("NotAuthorized", "Not the conference chair");
				}
				c.chairID = null;
				Xml.node(sb, "ConfGID", c.gid);
				break;
			case "Set_Lecturer_Request":
				c = conf(req);
				p = part(c, Xml.text(req, "PID"));
				c.lecturer = p.pid;
				if (Xml.flag(req, "MuteOn")) {
					for (Part part : c.parts.values()) {
						if (part != p) {
							mute(c, part, "Audio", "In", true);
						}
					}
				}
				notifyAll("New_Lecturer_Notification", Xml.node(Xml.node(new StringBuilder(), "ConfGID", c.gid), "PID", p.pid));
				break;
			case "Unset_Lecturer_Request":
				c = conf(req);
				if (null == c.lecturer) {
					throw new Fault("NotInLectureMode", "No lecturer is set");
				}
				unsetLecturer(c, "UnsetByUser");
				break;
			case "Participant_Set_In_Layout_Request":
				c = conf(req);
				p = part(c, Xml.text(req, "PID"));
				l = layout(c, req);
				place(l, p.pid, frame(l, Xml.text(req, "SbFrIndx")));
				Xml.node(sb, "ConfGID", c.gid);
				break;
			case "Participant_Set_Out_Layout_Request":
				c = conf(req);
				for (Element out : Xml.children(Xml.child(req, "Out_Layout_Part_List"), "Out_Layout_Part")) {
					p = part(c, Xml.text(out, "PID"));
					String lid = Xml.text(out, "LID");
					if (!c.layouts.containsKey(lid) && !lid.equals(p.personal.lid)) {
						throw new Fault("LayoutNotFound", "No layout " + lid);
					}
					p.lid = lid;
					notifyAll("Participant_Output_Layout_Set_Notification",
							Xml.node(Xml.node(Xml.node(new StringBuilder(), "ConfGID", c.gid), "PID", p.pid), "LID", lid));
				}
				Xml.node(sb, "ConfGID", c.gid);
				break;
			case "Set_Dynamic_Layout_Request":
				c = conf(req);
				l = layout(c, req);
				String dynamic = Xml.text(req, "Dynamic");
				dynamic = "true".equalsIgnoreCase(dynamic) ? "On" : "false".equalsIgnoreCase(dynamic) ? "Off" : dynamic;
				if (!Arrays.asList("On", "Off", "Custom", "AllSameSize", "OneLargeManySmall").contains(dynamic)) {
					throw new Fault("InvalidParameters", "Unknown dynamic mode " + dynamic);
				}
				l.dynamic = dynamic;
				layoutChanged(c, l);
				Xml.node(sb, "ConfGID", c.gid);
				break;
			case "Set_Layout_Params_Request":
				c = conf(req);
				l = layout(c, req);
				String preset = Xml.text(Xml.child(req, "Video_Geometry"), "VideoGeometryPresetType");
				final int geometry = null != preset && preset.matches("\\d+") ? Integer.parseInt(preset) : -1;
				if (!Arrays.stream(Lay.GEOMETRIES).anyMatch(g -> g == geometry)) {
					throw new Fault("InvalidGeometry", "Unknown video geometry " + preset);
				}
				l.geometry = geometry;
				l.frames.keySet().removeIf(index -> index >= geometry);
				layoutChanged(c, l);
				Xml.node(sb, "ConfGID", c.gid);
				break;
			case "Set_Layout_No_Self_See_Request":
				c = conf(req);
				l = layout(c, req);
				l.noSelfSee = Xml.flag(req, "NSS_Enabled");
				layoutChanged(c, l);
				Xml.node(sb, "ConfGID", c.gid);
				break;
			case "Show_Frame_Title_OnOff_Request":
				c = conf(req);
				layout(c, req).title = Xml.flag(req, "ShowOn");
				Xml.node(sb, "ConfGID", c.gid);
				break;
			case "Move_Part_In_Layouts_Request":
				c = conf(req);
				Element target = Xml.child(req, "Layout");
				if (null == target) {
					throw new Fault("InvalidParameters", "No layout given");
				}
				l = null != Xml.text(target, "LID") ? layout(c, target) : part(c, Xml.text(target, "PID")).personal;
				int from = position(c, l, Xml.child(req, "Source"));
				int to = position(c, l, Xml.child(req, "Destination"));
				String moved = l.frames.remove(from);
				String displaced = l.frames.remove(to);
				if (null != moved) {
					l.frames.put(to, moved);
				}
				if (null != displaced) {
					l.frames.put(from, displaced);
				}
				l.dynamic = "Custom";
				break;
			case "Send_Imci_Request":
				c = conf(req);
				String text = Xml.text(req, "Message");
				if (null != Xml.text(req, "PID")) {
					part(c, Xml.text(req, "PID")).lastText = text;
				} else {
					c.parts.values().forEach(x -> x.lastText = text);
				}
				break;
			case "FECC_Request":
				c = conf(req);
				p = part(c, Xml.text(req, "PID"));
				if (!"H323".equals(p.type)) {
					throw new Fault("FECCNotSupported", "No far-end camera control for " + p.name);
				}
				p.lastFECC = Xml.text(req, "Action");
				break;
			default:
				return null;
		}
		return Collections.singletonList(sb.toString());
	}

	// ---------------------------------------------------------------------------------------
	// state changes

	protected String newID() {
		return String.format("%024x", ++m_lLastID);
	}

	protected Conf conf(Element req) throws Fault {
		return conf(Xml.text(req, "ConfGID"));
	}

	protected Conf conf(String gid) throws Fault {
		Conf c = null != gid ? m_Confs.get(gid) : null;
		if (null == c) {
			throw new Fault("ConferenceNotFound", "No conference " + gid);
		}
		return c;
	}

	protected Part part(Conf c, String pid) throws Fault {
		Part p = null != pid ? c.parts.get(pid) : null;
		if (null == p) {
			throw new Fault("PartNotFound", "No participant " + pid + " in conference " + c.gid);
		}
		return p;
	}

	protected Conf findByNumber(String number) {
		for (Conf c : m_Confs.values()) {
			if (null != number && (number.equals(c.number) || number.equals((null != c.prefix ? c.prefix : "") + c.number))) {
				return c;
			}
		}
		return null;
	}

	protected static void checkPassword(String expected, String given) throws Fault {
		if (null != expected && !expected.equals(given)) {
			throw new Fault("BadPassword", "Wrong conference password");
		}
	}

	/** The conference a call to that number reaches; the MCU starts one for any number. */
	protected Conf openConference(String number, String password, boolean checkPassword) throws Fault {
		Conf c = findByNumber(number);
		if (null == c) {
			c = newConf(number);
			c.password = password;
			started(c);
		}
		if (checkPassword) {
			checkPassword(c.password, password);
		}
		return c;
	}

	private Conf createConference(Element req) throws Fault {
		String number = Xml.text(req, "Name");
		if (null == number) {
			throw new Fault("InvalidParameters", "No conference name");
		}
		if (null != findByNumber(number)) {
			throw new Fault("ConferenceAlreadyExists", "Conference " + number + " is running");
		}
		Conf c = newConf(number);
		c.password = Xml.text(req, "ConfPassword");
		c.chairPassword = Xml.text(req, "ChairPassword");
		c.desc = Xml.text(req, "Desc");
		if (null != Xml.text(req, "MaxPorts")) {
			c.maxParts = Integer.parseInt(Xml.text(req, "MaxPorts"));
		}
		started(c);
		return c;
	}

	protected Conf newConf(String number) {
		Conf c = new Conf(newID());
		c.number = number;
		c.name = number;
		return c;
	}

	protected void started(Conf c) {
		m_Confs.put(c.gid, c);
		notifyAll("Conference_Created_Notification", writeConf(new StringBuilder(), c));
	}

	protected void terminate(Conf c, String reason) {
		for (Part p : new ArrayList<Part>(c.parts.values())) {
			c.parts.remove(p.pid);
			notifyAll("Participant_Deleted_Notification", Xml.node(Xml.node(new StringBuilder(), "ConfGID", c.gid), "PID", p.pid));
		}
		m_Confs.remove(c.gid);
		notifyAll("Conference_Terminated_Notification",
				Xml.node(Xml.node(new StringBuilder(), "ConfGID", c.gid), "TerminationReason", reason));
	}

	/** The request's Invite_Part elements, checked before anyone is called. */
	protected static List<Element> invites(Element req) throws Fault {
		List<Element> list = Xml.children(Xml.child(req, "Invite_Part_List"), "Invite_Part");
		for (Element invite : list) {
			String protocol = Xml.text(invite, "ProtocolType");
			if (null == Xml.text(invite, "DialStr")
					|| null != protocol && !protocol.equals("H.323") && !protocol.equals("SIP") && !protocol.equals("Auto")) {
				throw new Fault("InvalidParameters", "Bad Invite_Part: " + Xml.write(invite));
			}
		}
		return list;
	}

	protected Part addInvited(Conf c, Element invite) throws Fault {
		String protocol = Xml.text(invite, "ProtocolType");
		String dialStr = Xml.text(invite, "DialStr");
		String name = Xml.text(invite, "PartName");
		return addPart(c, null != name ? name : dialStr, dialStr, "SIP".equals(protocol) ? "SIP" : "H323", true);
	}

	protected void writeInvited(StringBuilder sb, Part p) {
		sb.append("<Invite_Part>");
		Xml.node(sb, "DialStr", p.dialStr);
		Xml.node(sb, "PID", p.pid);
		Xml.node(sb, "ReturnValue", "OK");
		sb.append("</Invite_Part>");
	}

	protected Part addPart(Conf c, String name, String dialStr, String type, boolean invited) throws Fault {
		if (c.parts.size() >= c.maxParts) {
			throw new Fault("ConferenceFull", "Conference " + c.number + " is full");
		}
		Part p = new Part(newID());
		p.name = name;
		p.dialStr = dialStr;
		p.ip = "127.0.0.1";
		p.type = null != type ? type : "H323";
		p.invited = invited;
		p.personal = new Lay(String.valueOf(3000000000L + m_lLastID), "Personal");
		c.parts.put(p.pid, p);
		Lay main = c.layouts.get(MAIN_LAYOUT);
		if ("On".equals(main.dynamic)) {
			for (int g : Lay.GEOMETRIES) {
				if (g >= c.parts.size() || g == 16) {
					main.geometry = Math.max(main.geometry, g);
					break;
				}
			}
		}
		for (int i = 0; i < main.geometry; i++) {
			if (!main.frames.containsKey(i)) {
				main.frames.put(i, p.pid);
				break;
			}
		}
		if (invited) {
			notifyAll("Call_Alerting_Notification",
					Xml.node(Xml.node(Xml.node(new StringBuilder(), "ConfGID", c.gid), "PID", p.pid), "DialStr", dialStr));
		}
		StringBuilder sb = Xml.node(new StringBuilder(), "ConfGID", c.gid);
		notifyAll("New_Participant_Notification", writePart(sb.append("<Part>"), c, p).append("</Part>"));
		return p;
	}

	protected void dropPart(Conf c, Part p, String reason) {
		if (p.pid.equals(c.lecturer)) {
			unsetLecturer(c, "LecturerLeft");
		}
		c.parts.remove(p.pid);
		for (Lay l : c.layouts.values()) {
			l.frames.values().remove(p.pid);
		}
		StringBuilder sb = Xml.node(Xml.node(new StringBuilder(), "ConfGID", c.gid), "PID", p.pid);
		notifyAll("Participant_Disconnected_Notification", Xml.node(new StringBuilder(sb), "DiscRsn", reason));
		notifyAll("Participant_Deleted_Notification", sb);
	}

	private void unsetLecturer(Conf c, String reason) {
		StringBuilder sb = Xml.node(Xml.node(new StringBuilder(), "ConfGID", c.gid), "PID", c.lecturer);
		c.lecturer = null;
		notifyAll("Lecturer_Unset_Notification", Xml.node(sb, "LectureModeUnsetReason", reason));
	}

	private void mute(Conf c, Part p, String media, String direction, boolean on) throws Fault {
		if (!Arrays.asList("Audio", "Video", "Content").contains(media) || !"In".equals(direction) && !"Out".equals(direction)) {
			throw new Fault("InvalidParameters", "No channel " + media + "/" + direction);
		}
		if (on) {
			p.muted.add(media + '/' + direction);
		} else {
			p.muted.remove(media + '/' + direction);
		}
		StringBuilder sb = Xml.node(Xml.node(new StringBuilder(), "ConfGID", c.gid), "PID", p.pid);
		Xml.node(Xml.node(Xml.node(sb, "MuteOn", on), "ChannelMediaType", media), "ChannelDirection", direction);
		notifyAll("Participant_Media_Muted_Unmuted_Notification", sb);
	}

	protected StringBuilder waitingRoomState(Conf c) {
		return Xml.node(Xml.node(new StringBuilder(), "ConfGID", c.gid), "IsWaiting", c.waiting);
	}

	/** The layout a request names by LID or by ParticipantLayout/PID. */
	private Lay layout(Conf c, Element req) throws Fault {
		String lid = Xml.text(req, "LID");
		if (null != lid) {
			for (Part p : c.parts.values()) {
				if (lid.equals(p.personal.lid)) {
					return p.personal;
				}
			}
			Lay l = c.layouts.get(lid);
			if (null == l) {
				throw new Fault("LayoutNotFound", "No layout " + lid);
			}
			return l;
		}
		Element personal = Xml.child(req, "ParticipantLayout");
		if (null == personal) {
			throw new Fault("InvalidParameters", "No layout given");
		}
		return part(c, Xml.text(personal, "PID")).personal;
	}

	private void layoutChanged(Conf c, Lay l) {
		StringBuilder sb = Xml.node(new StringBuilder(), "ConfGID", c.gid);
		if ("Personal".equals(l.role)) {
			for (Part p : c.parts.values()) {
				if (p.personal == l) {
					Xml.node(sb, "PID", p.pid);
				}
			}
		} else {
			Xml.node(sb, "LID", l.lid);
		}
		Xml.node(sb, "Dynamic", dynamicValue(l));
		Xml.node(sb, "NSS_Enabled", l.noSelfSee ? "ON" : "OFF");
		Xml.node(sb, "VideoGeometryPresetType", l.geometry);
		notifyAll("Layout_Params_Set_Notification", sb);
	}

	private static String dynamicValue(Lay l) {
		return "On".equals(l.dynamic) ? "true" : "Off".equals(l.dynamic) ? "false" : l.dynamic;
	}

	private static int frame(Lay l, String index) throws Fault {
		int i = null != index && index.matches("\\d+") ? Integer.parseInt(index) : -1;
		if (i < 0 || i >= l.geometry) {
			throw new Fault("InvalidParameters", "No subframe " + index + " in layout " + l.lid);
		}
		return i;
	}

	private static void place(Lay l, String pid, int index) {
		l.frames.values().remove(pid);
		l.frames.put(index, pid);
	}

	/**
	 * A subframe given by index, by the participant shown in it or by coordinates in percent of
	 * the picture; the geometry's frames are laid out as a square grid.
	 */
	private int position(Conf c, Lay l, Element where) throws Fault {
		if (null == where) {
			throw new Fault("InvalidParameters", "Missing source or destination");
		}
		String pid = Xml.text(where, "PID");
		if (null != pid) {
			part(c, pid);
			for (Map.Entry<Integer, String> e : l.frames.entrySet()) {
				if (pid.equals(e.getValue())) {
					return e.getKey();
				}
			}
			throw new Fault("PartNotFound", "Participant " + pid + " is not shown in layout " + l.lid);
		}
		Element point = Xml.child(where, "NormalizedCoordinates");
		if (null == point) {
			return frame(l, Xml.text(where, "SbFrIndx"));
		}
		int x = Integer.parseInt(Xml.text(point, "XCoord"));
		int y = Integer.parseInt(Xml.text(point, "YCoord"));
		int side = (int) Math.ceil(Math.sqrt(l.geometry));
		int index = (y * side / 100) * side + x * side / 100;
		if (x < 0 || x >= 100 || y < 0 || y >= 100 || index >= l.geometry) {
			throw new Fault("BadCoordinates", "No subframe at " + x + "," + y);
		}
		return index;
	}

	// ---------------------------------------------------------------------------------------
	// response bodies

	/** Conference fields as in Conf, Get_Conference_Info and Conference_Created. */
	protected StringBuilder writeConf(StringBuilder sb, Conf c) {
		Xml.node(sb, "ConfGID", c.gid);
		Xml.node(sb, "Name", c.name);
		Xml.node(sb, "NumName", c.number);
		Xml.node(sb, "Desc", c.desc);
		Xml.node(sb, "ServicePrefix", c.prefix);
		Xml.node(sb, "MaxParts", c.maxParts);
		Xml.node(sb, "CurParts", c.parts.size());
		Xml.node(sb, "ACaps", true);
		Xml.node(sb, "VCaps", true);
		Xml.node(sb, "Frozen", c.frozen);
		Xml.node(sb, "PassPrtct", null != c.password);
		Xml.node(sb, "ChPassPrtct", null != c.chairPassword);
		Xml.node(sb, "WROn", c.waiting);
		Xml.node(sb, "LPPOn", c.lpp);
		Xml.node(sb, "MaxBW", maxBW(c));
		return sb;
	}

	/** MaxBW as the server reports it: bit/s on the MCU. */
	protected long maxBW(Conf c) {
		return c.maxBW * 1000L;
	}

	/** Participant fields inside a Part element. */
	protected StringBuilder writePart(StringBuilder sb, Conf c, Part p) {
		Xml.node(sb, "PID", p.pid);
		Xml.node(sb, "PartName", p.name);
		Xml.node(sb, "DialStr", p.dialStr);
		Xml.node(sb, "IP", p.ip);
		Xml.node(sb, "EPType", p.type);
		Xml.node(sb, "Invited", p.invited);
		Xml.node(sb, "ConSt", "Connected");
		Xml.node(sb, "PConfType", "LOCAL");
		Xml.node(sb, "AIn", "G.722");
		Xml.node(sb, "AOut", "G.722");
		Xml.node(sb, "VIn", "H.264");
		Xml.node(sb, "VOut", "H.264");
		Xml.node(sb, "VIn2", "None");
		Xml.node(sb, "VOut2", "None");
		Xml.node(sb, "AMuteIn", p.muted.contains("Audio/In"));
		Xml.node(sb, "AMuteOut", p.muted.contains("Audio/Out"));
		Xml.node(sb, "VMuteIn", p.muted.contains("Video/In"));
		Xml.node(sb, "VMuteOut", p.muted.contains("Video/Out"));
		Xml.node(sb, "DispLOut", p.lid);
		Xml.node(sb, "IsFECCEnabled", "H323".equals(p.type));
		return sb;
	}

	protected StringBuilder writeLayout(StringBuilder sb, Lay l) {
		sb.append("<Layout_Info>");
		Xml.node(sb, "LID", l.lid);
		Xml.node(sb, "VideoRole", l.role);
		Xml.node(sb, "FrameTitleShowedState", l.title ? "ON" : "OFF");
		Xml.node(sb, "IsCustom", "Custom".equals(l.dynamic));
		Xml.node(sb, "Dynamic", dynamicValue(l));
		Xml.node(sb, "NSS_Enabled", l.noSelfSee ? "ON" : "OFF");
		Xml.node(sb, "CurrentVideoGeometryIndex", l.index());
		Xml.node(sb, "Available_Geometries_Mode", "Default");
		for (int g : Lay.GEOMETRIES) {
			Xml.node(sb.append("<Video_Geometry>"), "VideoGeometryPresetType", g).append("</Video_Geometry>");
		}
		return sb.append("</Layout_Info>");
	}

	// ---------------------------------------------------------------------------------------
	// by hand

	/** Reads console commands (join, leave, end, list, quit) until quit or end of input. */
	protected void console() throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line;;) {
			if (null == (line = in.readLine())) {
				// no console (started in the background): run until killed
				try {
					Thread.currentThread().join();
				} catch (InterruptedException e) {
					break;
				}
			}
			String[] w = line.trim().split("\\s+");
			try {
				if (w[0].equals("quit")) {
					break;
				}
				if (!command(w)) {
					System.out.println("commands: " + commands());
				}
			} catch (Fault f) {
				System.out.println(f.code + ": " + f.getMessage());
			} catch (RuntimeException e) {
				System.out.println("error: " + e);
			}
		}
		stop();
	}

	protected String commands() {
		return "list | join <number> <password|-> <name> [dialStr] [type] | leave <confGID> <PID> | end <confGID> | drop (close the connections) | quit";
	}

	protected boolean command(String[] w) throws Fault {
		switch (w[0]) {
			case "list":
				synchronized (this) {
					for (Conf c : m_Confs.values()) {
						System.out.println(c.gid + " " + c.number + " " + c.parts.keySet());
					}
				}
				return true;
			case "join":
				System.out.println(join(w[1], w[2].equals("-") ? null : w[2], w[3], w.length > 4 ? w[4] : w[3], w.length > 5 ? w[5] : null));
				return true;
			case "leave":
				leave(w[1], w[2]);
				return true;
			case "end":
				end(w[1]);
				return true;
			case "drop":
				dropConnections();
				return true;
			default:
				return false;
		}
	}

	/**
	 * Arguments: [port] [-dial host:port] [-account name password] [-tls keystore password] [-v (print each
	 * message)]. The default port is 13337; with -dial it connects to CTM's ICM listener instead of
	 * listening.
	 */
	public static void main(String[] args) throws Exception {
		run(new McuStandIn(), 13337, args);
	}

	protected static void run(McuStandIn standIn, int port, String[] args) throws Exception {
		String dial = null;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-dial")) {
				dial = args[++i];
			} else if (args[i].equals("-tls")) {
				standIn.setTLS(args[++i], args[++i]);
			} else if (args[i].equals("-v")) {
				standIn.setVerbose(true);
			} else if (args[i].equals("-account")) {
				standIn.setAccount(args[++i], args[++i]);
			} else {
				port = Integer.parseInt(args[i]);
			}
		}
		if (null != dial) {
			standIn.dial(dial.substring(0, dial.lastIndexOf(':')), Integer.parseInt(dial.substring(dial.lastIndexOf(':') + 1)));
			System.out.println(standIn.getClass().getSimpleName() + " dialling " + dial);
		} else {
			System.out.println(standIn.getClass().getSimpleName() + " listening on port " + standIn.start(port));
		}
		standIn.console();
	}
}
