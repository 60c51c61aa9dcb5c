package standin.mcu;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the iCM (root {@code MCU_XML_API}, version "iCM 5.0"): everything the MCU
 * stand-in does, plus the iCM's own requests. Conferences start from the virtual rooms, scheduled
 * meetings and meeting-type prefixes of its data file; users (login, virtual rooms, address book),
 * terminals, organizations, external directories, global settings, virtual room look and feel,
 * schedules and SDS servers come from that file too. Update_User, reload() and the connections of
 * other CTMs push the matching *_Updated notifications; SDS_Notification messages are relayed to
 * the other connected CTMs. The data file format is described in icm-data.xml itself. Start by
 * hand: {@code mvn -q exec:java -Dexec.mainClass=standin.mcu.IcmStandIn} (port 13336)
 * (options: -data file, -dial host:port for CTM's ICM listener), or in-process with
 * {@code new IcmStandIn(file).start(0)}.
 */
public class IcmStandIn extends McuStandIn {

	public static final String DEFAULT_DATA = "stubs/src/main/resources/standin/mcu/icm-data.xml";

	/** An iCM conference: the MCU's conference plus what the room or meeting it runs says. */
	protected static class IcmConf extends Conf {
		String org;
		String owner;
		String timeZone;
		String waitingRoom = "DISABLED";
		String recording = "NOT_ALLOWED";
		String streaming = "NOT_ALLOWED";
		String recordingStatus;
		String maxBandwidth;
		boolean virtualRoom;
		boolean oneTimePin;
		long start;
		long end;

		IcmConf(String gid) {
			super(gid);
		}
	}

	private static final String[] KINDS = { "OrganizationInfo", "User", "Terminal", "Directory", "SDS", "Meeting", "Settings", "LookAndFeel" };

	private final File m_DataFile;
	private final Map<String, Map<String, Element>> m_Data = new HashMap<String, Map<String, Element>>();
	private final Map<String, Long> m_Modified = new HashMap<String, Long>();
	/** {kind, organization, ID, time} of each entity a reload removed. */
	private final List<Object[]> m_Deleted = new ArrayList<Object[]>();
	private final Map<XmlApiLink, Element> m_LinkSDS = new LinkedHashMap<XmlApiLink, Element>();
	private String m_sEdition;
	private int m_iBlockSize;
	private Element m_MCU;
	private long m_lLoaded;
	/** Start of the minute the stand-in started in; relative meeting times count from it. */
	private long m_lStarted;
	private long m_lClock;
	private int m_iLinks;
	private String m_sLastMessage;

	public IcmStandIn() throws Exception {
		this(new File(DEFAULT_DATA));
	}

	public IcmStandIn(File dataFile) throws Exception {
		m_DataFile = dataFile;
		load();
		m_lLoaded = m_lClock;
	}

	/** The last SDS_Notification a CTM sent (the embedded Message element), or null. */
	public synchronized String getLastMessage() {
		return m_sLastMessage;
	}

	/** Re-reads the data file and pushes a notification for each entity added, changed or removed. */
	public synchronized void reload() throws Exception {
		Map<String, Map<String, String>> before = snapshot();
		Map<String, Map<String, Element>> old = new HashMap<String, Map<String, Element>>(m_Data);
		load();
		Map<String, Map<String, String>> after = snapshot();
		long now = tick();
		for (String kind : KINDS) {
			Map<String, List<String>> created = new LinkedHashMap<String, List<String>>();
			Map<String, List<String>> updated = new LinkedHashMap<String, List<String>>();
			Map<String, List<String>> deleted = new LinkedHashMap<String, List<String>>();
			for (Map.Entry<String, String> e : after.get(kind).entrySet()) {
				String before1 = before.get(kind).get(e.getKey());
				Element entity = m_Data.get(kind).get(e.getKey());
				if (null == before1) {
					group(created, entity).add(e.getKey());
				} else if (!before1.equals(e.getValue())) {
					group(updated, entity).add(e.getKey());
				}
				m_Modified.put(kind + ':' + e.getKey(), null == before1 || !before1.equals(e.getValue()) ? now : m_Modified.get(kind + ':' + e.getKey()));
			}
			for (String id : before.get(kind).keySet()) {
				if (!after.get(kind).containsKey(id)) {
					Element entity = old.get(kind).get(id);
					group(deleted, entity).add(id);
					m_Deleted.add(new Object[] { kind, Xml.attr(entity, "Organization"), id, now });
				}
			}
			announce(kind, "CREATED", created, old);
			announce(kind, "UPDATED", updated, old);
			announce(kind, "DELETED", deleted, old);
		}
		flush();
	}

	/**
	 * Another SDS sends a server-to-server message: the {@code <Message><Name>...</Name>...</Message>}
	 * element goes to every connected CTM in an SDS_Notification.
	 */
	public synchronized void sendMessage(String message) {
		notifyAll("SDS_Notification", message);
		flush();
	}

	/** The iCM asks CTM to start or stop recording the conference (Record_Request_Notification). */
	public synchronized void requestRecording(String gid, String pid, boolean start) throws Fault {
		IcmConf c = (IcmConf) conf(gid);
		StringBuilder sb = Xml.node(new StringBuilder(), "ConfGID", c.gid);
		Xml.node(Xml.node(sb, "PID", pid), "Record", start ? "start" : "stop");
		Xml.node(Xml.node(sb, "OrganizationID", c.org), "UserID", c.owner);
		Xml.node(Xml.node(sb, "OwnerPIN", c.chairPassword), "AccessPIN", c.password);
		notifyAll("Record_Request_Notification", sb);
		flush();
	}

	// ---------------------------------------------------------------------------------------
	// data file

	private void load() throws Exception {
		Element root = Xml.parse(m_DataFile).getDocumentElement();
		m_sEdition = null != Xml.attr(root, "edition") ? Xml.attr(root, "edition") : "ENTERPRISE";
		m_sVersion = null != Xml.attr(root, "version") ? Xml.attr(root, "version") : "8.0.0.1";
		m_iBlockSize = null != Xml.attr(root, "blockSize") ? Integer.parseInt(Xml.attr(root, "blockSize")) : 50;
		m_MCU = Xml.child(root, "MCU");
		long now = tick();
		for (String kind : KINDS) {
			Map<String, Element> map = new LinkedHashMap<String, Element>();
			int n = 0;
			for (Element e : Xml.children(root, kind)) {
				String id = Xml.text(e, kind.equals("Meeting") ? "ID" : "EntityID");
				if (kind.equals("Settings") || kind.equals("LookAndFeel")) {
					id = String.valueOf(Xml.attr(e, "Organization"));
				}
				id = null != id ? id : kind + (++n);
				map.put(id, e);
				m_Modified.putIfAbsent(kind + ':' + id, now);
			}
			m_Data.put(kind, map);
		}
		for (Element user : m_Data.get("User").values()) {
			for (Element room : Xml.children(user, "VirtualRoom")) {
				for (String pin : new String[] { "MeetingPin", "ModeratorPin" }) {
					Element e = Xml.child(room, pin);
					if (null != e) {
						e.setTextContent(Xml.base64(e.getTextContent().trim()));
					}
				}
			}
		}
		if (0 == m_lStarted) {
			m_lStarted = System.currentTimeMillis() / 60000 * 60000;
		}
		for (Element meeting : m_Data.get("Meeting").values()) {
			Element start = Xml.child(meeting, "StartTime");
			String s = null != start ? start.getTextContent().trim() : "";
			if (s.startsWith("+") || s.startsWith("-")) {
				start.setTextContent(String.valueOf(m_lStarted + Long.parseLong(s.replace("+", "")) * 60000));
			}
		}
	}

	private Map<String, Map<String, String>> snapshot() {
		Map<String, Map<String, String>> result = new HashMap<String, Map<String, String>>();
		for (String kind : KINDS) {
			Map<String, String> map = new LinkedHashMap<String, String>();
			for (Map.Entry<String, Element> e : m_Data.get(kind).entrySet()) {
				map.put(e.getKey(), Xml.write(e.getValue()) + e.getValue().getAttribute("Organization"));
			}
			result.put(kind, map);
		}
		return result;
	}

	private static List<String> group(Map<String, List<String>> map, Element entity) {
		return map.computeIfAbsent(String.valueOf(Xml.attr(entity, "Organization")), k -> new ArrayList<String>());
	}

	/** The *_Updated notification of one kind, one operation and one organization. */
	private void announce(String kind, String operation, Map<String, List<String>> groups, Map<String, Map<String, Element>> old) {
		for (Map.Entry<String, List<String>> g : groups.entrySet()) {
			String org = g.getKey().equals("null") ? null : g.getKey();
			boolean deleted = operation.equals("DELETED");
			if (kind.equals("SDS")) {
				for (String id : g.getValue()) {
					Element sds = (deleted ? old : m_Data).get(kind).get(id);
					String op = deleted ? "REMOVED" : operation.equals("UPDATED") ? "MODIFIED" : "CREATED";
					notifyAll("SDS_Updated_Notification", Xml.write(Xml.node(new StringBuilder(), "Operation", op), sds));
				}
				continue;
			}
			StringBuilder sb = new StringBuilder();
			if (!kind.equals("OrganizationInfo")) {
				Xml.node(sb, "Organization", org);
			}
			Xml.node(Xml.node(sb, "Operation", operation), "SnapshotTimestamp", m_lClock);
			for (String id : g.getValue()) {
				Element e = m_Data.get(kind).get(id);
				if (deleted) {
					Xml.node(sb, "Deleted" + (kind.equals("OrganizationInfo") ? "Organization" : kind) + "ID", id);
				} else if (kind.equals("User")) {
					writeUser(sb, e, "ALL");
				} else if (kind.equals("Terminal")) {
					writeTerminal(sb, e);
				} else if (kind.equals("Settings") || kind.equals("LookAndFeel")) {
					writeSettings(sb, e);
				} else {
					Xml.write(sb, e);
				}
			}
			switch (kind) {
				case "OrganizationInfo": notifyAll("Organization_Updated_Notification", sb); break;
				case "User": notifyAll("User_Updated_Notification", sb); break;
				case "Terminal": notifyAll("Global_Address_Book_Updated_Notification", sb); break;
				case "Directory": notifyAll("Directory_Updated_Notification", sb); break;
				case "Settings": notifyAll("Global_Settings_Updated_Notification", sb); break;
				case "LookAndFeel": notifyAll("Virtual_Room_LookAndFeel_Updated_Notification", sb); break;
				default: break;
			}
		}
	}

	private long tick() {
		m_lClock = Math.max(m_lClock + 1, System.currentTimeMillis());
		return m_lClock;
	}

	// ---------------------------------------------------------------------------------------
	// requests

	@Override
	protected List<String> handle(XmlApiLink link, String name, Element req) throws Fault {
		StringBuilder sb = new StringBuilder();
		String org;
		Element user;
		switch (name) {
			case "Retrieve_Server_Version_Request":
				Xml.node(sb, "Version", m_sVersion);
				Xml.node(sb, "Edition", m_sEdition);
				break;
			case "Create_Conference_Request":
				org = org(req);
				List<Element> invites = invites(req);
				IcmConf c = open(Xml.text(req, "Name"), org, Xml.text(req, "ConfPassword"), true);
				Xml.node(sb, "ConfGID", c.gid);
				Xml.node(sb, "Organization", null != org ? org : c.org);
				for (Element invite : invites) {
					writeInvited(sb, addInvited(c, invite));
				}
				break;
			case "Retrieve_Conference_Request":
				org = org(req);
				String number = Xml.text(req, "DialableNumber");
				// ICMControl.getConference(GID), inherited from SCOPIAControl, sends the GID here
				c = (IcmConf) (m_Confs.containsKey(number) ? m_Confs.get(number) : findByNumber(number));
				boolean running = null != c;
				if (!running) {
					c = plan(number, org);
				}
				boolean full = running && Xml.flag(req, "FullLayoutDataRequired");
				Xml.node(sb, "Organization", null != org ? org : c.org);
				Xml.node(sb, "FullLayoutDataFilled", full);
				writeConference(sb, c, running, full);
				break;
			case "Set_Recording_Status_Request":
				org(req);
				Element status = Xml.child(req, "RecordingStatus");
				Conf target = null != Xml.text(status, "ConfGID") ? conf(Xml.text(status, "ConfGID")) : findByNumber(Xml.text(status, "ConfId"));
				if (null == target) {
					throw new Fault("ConferenceNotFound", "No conference " + Xml.text(status, "ConfId"));
				}
				((IcmConf) target).recordingStatus = Xml.text(status, "Status");
				break;
			case "Retrieve_SDS_List_Request":
				for (Element sds : m_Data.get("SDS").values()) {
					Xml.write(sb, sds);
				}
				for (Element sds : m_LinkSDS.values()) {
					Xml.write(sb, sds);
				}
				break;
			case "Login_Request":
				org = org(req);
				user = userByLogin(org, Xml.text(req, "LoginID"));
				Element settings = settings(org, "Settings");
				if (null != settings && "false".equalsIgnoreCase(Xml.text(settings, "EnableUserAuthentication"))) {
					throw new Fault("ERC_USER_AUTH_DISABLED", "User authentication is disabled");
				}
				if (null == user) {
					throw new Fault("ERC_AUTH_USER_NAME", "Unknown user " + Xml.text(req, "LoginID"));
				}
				if (!user.getAttribute("Password").equals(Xml.unbase64(String.valueOf(Xml.text(req, "Password"))))) {
					throw new Fault("ERC_AUTH_USER_PASSWORD", "Wrong password");
				}
				if ("DISABLED".equals(Xml.text(user, "Status"))) {
					throw new Fault("ERC_USER_ACCOUNT_DISABLED", "Account disabled");
				}
				if ("false".equalsIgnoreCase(Xml.text(user, "AllowLogin"))) {
					throw new Fault("ERC_USER_LOGIN_NOT_ALLOWED", "Login not allowed");
				}
				Xml.node(sb, "Organization", org);
				Xml.node(sb, "LoginID", Xml.text(user, "LoginID"));
				Xml.node(sb, "Role", Xml.text(user, "Role"));
				sb.append("<Person>");
				for (String field : new String[] { "EntityID", "EMailAddress", "FirstName", "LastName" }) {
					Xml.node(sb, field, Xml.text(user, field));
				}
				sb.append("</Person>");
				break;
			case "Retrieve_User_List_Request":
				return list(req, "User", "DeletedUserID");
			case "Retrieve_Global_Address_Book_Request":
				return list(req, "Terminal", "DeletedTerminalID");
			case "Retrieve_User_Request":
				org = org(req);
				user = null != Xml.text(req, "UserID") ? entity("User", org, Xml.text(req, "UserID")) : userByLogin(org, Xml.text(req, "LoginID"));
				if (null == user) {
					throw new Fault("ERC_USER_NOT_EXISTED", "No such user");
				}
				writeUser(Xml.node(sb, "Organization", org), user, Xml.text(req, "QueryType"));
				break;
			case "Retrieve_Global_Settings_Request":
			case "Retrieve_Virtual_Room_LookAndFeel_Request":
				org = org(req);
				Element e = settings(org, name.startsWith("Retrieve_Global") ? "Settings" : "LookAndFeel");
				Xml.node(sb, "Organization", org);
				if (null != e) {
					writeSettings(sb, e);
				}
				break;
			case "Retrieve_Directory_List_Request":
				org = org(req);
				writeAll(Xml.node(sb, "Organization", org), "Directory", org);
				break;
			case "Retrieve_Organization_List_Request":
				writeAll(sb, "OrganizationInfo", null);
				break;
			case "Retrieve_Organization_Request":
				String alias = Xml.text(req, "Alias");
				Element found = m_Data.get("OrganizationInfo").get(String.valueOf(Xml.text(req, "Organization")));
				for (Element o : m_Data.get("OrganizationInfo").values()) {
					found = null != alias && alias.equalsIgnoreCase(Xml.text(o, "Alias")) ? o : found;
				}
				if (null == found) {
					throw new Fault("ERC_ORG_NOT_EXISTED", "No organization " + (null != alias ? alias : Xml.text(req, "Organization")));
				}
				Xml.write(Xml.node(sb, "Organization", Xml.text(req, "Organization")), found);
				break;
			case "Update_User_Request":
				updateUser(req);
				Xml.node(sb, "Organization", Xml.text(req, "Organization"));
				break;
			case "Retrieve_Schedule_Request":
				org = org(req);
				Xml.node(sb, "EntityType", Xml.text(req, "EntityType"));
				Xml.node(sb, "EntityID", Xml.text(req, "EntityID"));
				Xml.node(sb, "Organization", org);
				schedule(sb, req, org);
				break;
			default:
				return super.handle(link, name, req);
		}
		return Collections.singletonList(sb.toString());
	}

	/** The request's organization; it must exist, and a multi-tenant iCM needs one. */
	private String org(Element req) throws Fault {
		String org = Xml.text(req, "Organization");
		if (null != org && !m_Data.get("OrganizationInfo").containsKey(org)) {
			throw new Fault("ERC_ORG_NOT_EXISTED", "No organization " + org);
		}
		if (null == org && "MULTI_TENANT".equals(m_sEdition)) {
			throw new Fault("ERC_ORG_REQUIRED", "An organization is required");
		}
		return org;
	}

	private static boolean inOrg(Element e, String org) {
		return null == org || org.equals(Xml.attr(e, "Organization"));
	}

	private Element entity(String kind, String org, String id) {
		Element e = null != id ? m_Data.get(kind).get(id) : null;
		return null != e && inOrg(e, org) ? e : null;
	}

	private Element userByLogin(String org, String login) {
		for (Element user : m_Data.get("User").values()) {
			if (inOrg(user, org) && null != login) {
				if (login.equalsIgnoreCase(Xml.text(user, "LoginID"))) {
					return user;
				}
				for (Element alt : Xml.children(user, "AlternativeLoginID")) {
					if (login.equalsIgnoreCase(Xml.text(alt, "LoginID"))) {
						return user;
					}
				}
			}
		}
		return null;
	}

	private Element settings(String org, String kind) {
		Element e = m_Data.get(kind).get(String.valueOf(org));
		return null != e ? e : m_Data.get(kind).get("null");
	}

	private List<Element> meetingTypes(String org) {
		return Xml.children(settings(org, "Settings"), "AvailableMeetingType");
	}

	private void writeAll(StringBuilder sb, String kind, String org) {
		for (Element e : m_Data.get(kind).values()) {
			if (inOrg(e, org)) {
				Xml.write(sb, e);
			}
		}
	}

	private static void writeSettings(StringBuilder sb, Element e) {
		sb.append("<Settings>");
		for (Element child : Xml.children(e, null)) {
			Xml.write(sb, child);
		}
		sb.append("</Settings>");
	}

	/** A user, its fields cut to the query type (GENERAL, VIRTUAL_ROOMS, PRIVATE_ADDRESS_BOOK, ALL). */
	private void writeUser(StringBuilder sb, Element user, String query) {
		sb.append("<User>");
		for (Element child : Xml.children(user, null)) {
			String n = child.getNodeName();
			boolean room = n.equals("VirtualRoom");
			boolean book = n.equals("AddressBookItem");
			if (n.equals("EntityID") || null == query || query.equals("ALL") || query.equals("GENERAL") && !room && !book
					|| query.equals("VIRTUAL_ROOMS") && room || query.equals("PRIVATE_ADDRESS_BOOK") && book) {
				Xml.write(sb, child);
			}
		}
		Xml.node(sb, "SnapshotTimestamp", m_Modified.get("User:" + Xml.text(user, "EntityID")));
		sb.append("</User>");
	}

	private void writeTerminal(StringBuilder sb, Element terminal) {
		sb.append("<Terminal>");
		for (Element child : Xml.children(terminal, null)) {
			Xml.write(sb, child);
		}
		Xml.node(sb, "SnapshotTimestamp", m_Modified.get("Terminal:" + Xml.text(terminal, "EntityID")));
		sb.append("</Terminal>");
	}

	/**
	 * Retrieve_User_List / Retrieve_Global_Address_Book: the FULL list for a snapshot older than
	 * the data set, else the DELTA since that snapshot; sent in blocks of blockSize entries.
	 */
	private List<String> list(Element req, String kind, String deletedName) throws Fault {
		String org = org(req);
		String query = Xml.text(req, "QueryType");
		String since = Xml.text(req, "SnapshotTimestamp");
		long snapshot = null != since ? Long.parseLong(since) : 0;
		boolean full = snapshot < m_lLoaded;
		List<String> entries = new ArrayList<String>();
		for (Map.Entry<String, Element> e : m_Data.get(kind).entrySet()) {
			if (inOrg(e.getValue(), org) && (full || m_Modified.get(kind + ':' + e.getKey()) > snapshot) && matches(e.getValue(), query)) {
				StringBuilder sb = new StringBuilder();
				if (kind.equals("User")) {
					writeUser(sb, e.getValue(), query);
				} else {
					writeTerminal(sb, e.getValue());
				}
				entries.add(sb.toString());
			}
		}
		if (!full) {
			for (Object[] d : m_Deleted) {
				if (d[0].equals(kind) && (null == org || org.equals(d[1])) && (Long) d[3] > snapshot) {
					entries.add(Xml.node(new StringBuilder(), deletedName, d[2]).toString());
				}
			}
		}
		List<String> blocks = new ArrayList<String>();
		for (int i = 0; i == 0 || i < entries.size(); i += m_iBlockSize) {
			StringBuilder sb = Xml.node(new StringBuilder(), "Organization", org);
			Xml.node(sb, "ResponseType", full ? "FULL" : "DELTA");
			Xml.node(sb, "SnapshotTimestamp", m_lClock);
			Xml.node(sb, "LastResponseBlock", i + m_iBlockSize >= entries.size());
			for (String entry : entries.subList(i, Math.min(entries.size(), i + m_iBlockSize))) {
				sb.append(entry);
			}
			blocks.add(sb.toString());
		}
		return blocks;
	}

	/** Address book query types: IP (H.323, SIP, dual), H320 (ISDN, dual), MOBILE. */
	private static boolean matches(Element e, String query) {
		if (!e.getNodeName().equals("Terminal") || null == query || query.equals("ALL")) {
			return true;
		}
		for (Element type : Xml.children(e, null)) {
			String t = type.getNodeName();
			if (query.equals("IP") && (t.equals("H323") || t.equals("SIP") || t.equals("Dual"))
					|| query.equals("H320") && (t.equals("H320") || t.equals("Dual")) || query.equals("MOBILE") && t.equals("Mobile")) {
				return true;
			}
		}
		return false;
	}

	/** Update_User: replaces the user's virtual rooms named in the request. */
	private void updateUser(Element req) throws Fault {
		String org = org(req);
		Element user = entity("User", org, Xml.text(req, "UserID"));
		if (null == user) {
			throw new Fault("ERC_USER_NOT_EXISTED", "No user " + Xml.text(req, "UserID"));
		}
		Fault failure = null;
		List<Element[]> replace = new ArrayList<Element[]>();
		for (Element room : Xml.children(req, "VirtualRoom")) {
			String id = Xml.text(room, "EntityID");
			Element old = null;
			for (Element r : Xml.children(user, "VirtualRoom")) {
				old = String.valueOf(id).equals(Xml.text(r, "EntityID")) ? r : old;
			}
			String code = null;
			String type = Xml.text(room, "MeetingTypeID");
			if (null == old) {
				code = "ERC_VIRTUAL_ROOM_NOT_EXISTED";
			} else if (null == Xml.text(room, "Number") || roomTaken(org, Xml.text(room, "Number"), id)) {
				code = "ERC_VIRTUAL_ROOM_NUMBER_INVALID";
			} else if (null != type && meetingTypes(org).stream().noneMatch(t -> type.equals(Xml.text(t, "EntityID")))) {
				code = "ERC_VIRTUAL_ROOM_MEETING_TYPE_INVALID";
			}
			if (null != code) {
				failure = null != failure ? failure : new Fault(code, "Virtual room " + id + " not updated");
				failure.body += Xml.node(new StringBuilder(), "FailedVirtualRoomID", id);
			}
			replace.add(new Element[] { old, room });
		}
		if (null != failure) {
			throw failure;
		}
		Document doc = user.getOwnerDocument();
		StringBuilder rooms = new StringBuilder();
		for (Element[] r : replace) {
			user.replaceChild(doc.importNode(r[1], true), r[0]);
			Xml.write(rooms, r[1]);
		}
		long now = tick();
		m_Modified.put("User:" + Xml.text(user, "EntityID"), now);
		StringBuilder sb = Xml.node(new StringBuilder(), "Organization", org);
		Xml.node(Xml.node(sb, "Operation", "UPDATED"), "SnapshotTimestamp", now);
		notifyAll("Virtual_Room_Updated_Notification", Xml.node(new StringBuilder(sb), "UserID", Xml.text(user, "EntityID")).append(rooms));
		writeUser(sb, user, "ALL");
		notifyAll("User_Updated_Notification", sb);
	}

	private boolean roomTaken(String org, String number, String roomID) {
		for (Element user : m_Data.get("User").values()) {
			for (Element r : Xml.children(user, "VirtualRoom")) {
				if (inOrg(user, org) && number.equals(Xml.text(r, "Number")) && !number.isEmpty() && !String.valueOf(roomID).equals(Xml.text(r, "EntityID"))) {
					return true;
				}
			}
		}
		return false;
	}

	/** Retrieve_Schedule: a meeting by ID, or the meetings of a user or terminal in a time span. */
	private void schedule(StringBuilder sb, Element req, String org) {
		String type = Xml.text(req, "EntityType");
		String id = Xml.text(req, "EntityID");
		long from = null != Xml.text(req, "StartTime") ? Long.parseLong(Xml.text(req, "StartTime")) : Long.MIN_VALUE;
		long to = null != Xml.text(req, "EndTime") ? Long.parseLong(Xml.text(req, "EndTime")) : Long.MAX_VALUE;
		for (Element meeting : m_Data.get("Meeting").values()) {
			if (!inOrg(meeting, org)) {
				continue;
			}
			boolean match;
			if ("Meeting".equals(type)) {
				match = String.valueOf(id).equals(Xml.text(meeting, "ID"));
			} else {
				long start = Long.parseLong(Xml.text(meeting, "StartTime"));
				long end = start + Long.parseLong(String.valueOf(Xml.text(meeting, "Duration"))) * 60000;
				match = start < to && end > from && Xml.children(meeting, "Invitee").stream()
						.anyMatch(i -> String.valueOf(id).equals(Xml.text(i, "EntityID")) && String.valueOf(type).equals(Xml.text(i, "EntityType")));
			}
			if (match) {
				Xml.write(sb, meeting);
			}
		}
	}

	// ---------------------------------------------------------------------------------------
	// conferences

	/**
	 * The conference a dial number stands for, not yet started: a virtual room (its number, with
	 * or without its meeting type prefix), a scheduled meeting, or an ad hoc meeting on a meeting
	 * type prefix.
	 */
	private IcmConf plan(String number, String org) throws Fault {
		if (null == number) {
			throw new Fault("ERC_CONFERENCE_INVALID_ARGUMENT", "No dial number");
		}
		for (Element user : m_Data.get("User").values()) {
			for (Element room : Xml.children(user, "VirtualRoom")) {
				String prefix = prefix(Xml.attr(user, "Organization"), Xml.text(room, "MeetingTypeID"));
				String roomNumber = Xml.text(room, "Number");
				if (inOrg(user, org) && null != roomNumber && (number.equals(roomNumber) || number.equals(prefix + roomNumber))) {
					IcmConf c = planned(roomNumber, Xml.attr(user, "Organization"), prefix);
					c.owner = Xml.text(user, "EntityID");
					c.name = Xml.text(room, "Name");
					c.desc = Xml.text(room, "Description");
					c.virtualRoom = true;
					c.password = null != Xml.text(room, "MeetingPin") ? Xml.unbase64(Xml.text(room, "MeetingPin")) : null;
					c.chairPassword = null != Xml.text(room, "ModeratorPin") ? Xml.unbase64(Xml.text(room, "ModeratorPin")) : null;
					c.oneTimePin = Xml.flag(room, "OneTimePinRequired");
					c.waitingRoom = or(Xml.text(room, "WaitingRoomStatus"), c.waitingRoom);
					c.waiting = "ENABLED".equals(c.waitingRoom);
					c.recording = or(Xml.text(room, "RecordingStatus"), c.recording);
					c.streaming = or(Xml.text(room, "StreamingStatus"), c.streaming);
					c.timeZone = Xml.text(user, "TimeZone");
					c.maxBandwidth = Xml.text(user, "MaxBandwidth");
					return c;
				}
			}
		}
		long now = System.currentTimeMillis();
		for (Element meeting : m_Data.get("Meeting").values()) {
			if (inOrg(meeting, org) && number.equals(Xml.text(meeting, "DialNumber"))) {
				IcmConf c = planned(number, Xml.attr(meeting, "Organization"), null);
				c.name = Xml.text(meeting, "Subject");
				c.start = Long.parseLong(Xml.text(meeting, "StartTime"));
				c.end = c.start + Long.parseLong(String.valueOf(Xml.text(meeting, "Duration"))) * 60000;
				c.password = Xml.attr(meeting, "Pin");
				for (Element invitee : Xml.children(meeting, "Invitee")) {
					c.owner = Xml.flag(invitee, "IsOwner") ? Xml.text(invitee, "EntityID") : c.owner;
				}
				if (now > c.end) {
					throw new Fault("ERC_CONFERENCE_CONFERENCE_NOT_FOUND", "Meeting " + number + " is over");
				}
				return c;
			}
		}
		List<String> orgs = new ArrayList<String>(m_Data.get("OrganizationInfo").keySet());
		if (orgs.isEmpty() || null != org) {
			orgs = Collections.singletonList(org);
		}
		for (String o : orgs) {
			for (Element type : meetingTypes(o)) {
				String prefix = Xml.text(type, "Prefix");
				if (null != prefix && number.startsWith(prefix) && number.length() > prefix.length()) {
					IcmConf c = planned(number, o, prefix);
					c.name = Xml.text(type, "Name") + " " + number;
					return c;
				}
			}
		}
		throw new Fault("ERC_CONFERENCE_CONFERENCE_NOT_FOUND", "No meeting for dial number " + number);
	}

	private static String or(String value, String otherwise) {
		return null != value ? value : otherwise;
	}

	private String prefix(String org, String meetingTypeID) {
		for (Element type : meetingTypes(org)) {
			if (null == meetingTypeID ? Xml.flag(type, "Default4AllMeetings") : meetingTypeID.equals(Xml.text(type, "EntityID"))) {
				return null != Xml.text(type, "Prefix") ? Xml.text(type, "Prefix") : "";
			}
		}
		return "";
	}

	private IcmConf planned(String number, String org, String prefix) {
		IcmConf c = new IcmConf(newID());
		c.number = number;
		c.org = org;
		c.prefix = null != prefix && !prefix.isEmpty() && !number.startsWith(prefix) ? prefix : null;
		return c;
	}

	@Override
	protected Conf openConference(String number, String password, boolean checkPassword) throws Fault {
		return open(number, null, password, checkPassword);
	}

	private IcmConf open(String number, String org, String password, boolean checkPassword) throws Fault {
		IcmConf c = (IcmConf) findByNumber(number);
		if (null == c) {
			IcmConf planned = plan(number, org);
			if (System.currentTimeMillis() < planned.start - 15 * 60000) {
				throw new Fault("ERC_CONFERENCE_UPCOMING_CONFERENCE", "Meeting " + number + " has not started");
			}
			c = planned;
			if (checkPassword) {
				checkPassword(c.password, password);
			}
			started(c);
		} else if (checkPassword) {
			checkPassword(c.password, password);
		}
		return c;
	}

	@Override
	protected Conf newConf(String number) {
		IcmConf c = planned(number, null, null);
		c.name = number;
		return c;
	}

	private void writeConference(StringBuilder sb, IcmConf c, boolean running, boolean full) {
		long now = System.currentTimeMillis();
		sb.append("<Conference>");
		Xml.node(sb, "Subject", c.name);
		Xml.node(sb, "Description", c.desc);
		Xml.node(sb, "DialableConferenceId", c.number);
		Xml.node(sb, "Status", running ? "IN_SESSION" : c.end > 0 && now > c.end ? "FINISHED" : "NOT_STARTED");
		Xml.node(sb, "MeetingPin", null != c.password ? Xml.base64(c.password) : null);
		Xml.node(sb, "ModeratorPin", null != c.chairPassword ? Xml.base64(c.chairPassword) : null);
		if (c.start > 0) {
			Xml.node(Xml.node(sb, "StartTime", c.start), "EndTime", c.end);
		}
		Xml.node(sb, "TimeZone", c.timeZone);
		Xml.node(sb, "MeetingTypePrefix", c.prefix);
		Xml.node(sb, "WaitingRoomStatus", running ? (c.waiting ? "ENABLED" : "DISABLED") : c.waitingRoom);
		Xml.node(sb, "RecordingStatus", c.recording);
		Xml.node(sb, "StreamingStatus", c.streaming);
		Xml.node(sb, "Organization", c.org);
		Xml.node(sb, "ExternalUserId", c.owner);
		Xml.node(sb, "ConfGID", running ? c.gid : null);
		Xml.node(sb, "LPPOn", c.lpp);
		Xml.node(sb, "VirtualRoom", c.virtualRoom);
		Xml.node(sb, "OneTimePinRequired", c.oneTimePin);
		Xml.node(sb, "MaxBandwidth", null != c.maxBandwidth ? c.maxBandwidth : String.valueOf(c.maxBW));
		if (full) {
			for (Lay l : c.layouts.values()) {
				sb.append("<Layout>");
				Xml.node(sb, "LayoutId", l.lid);
				Xml.node(sb, "VideoRole", l.role);
				Xml.node(sb, "FrameTitleStatus", l.title ? "ON" : "OFF");
				Xml.node(sb, "Custom", "Custom".equals(l.dynamic));
				Xml.node(sb, "NoSelfSee", l.noSelfSee);
				Xml.node(sb, "Dynamic", "On".equals(l.dynamic) ? "true" : "Off".equals(l.dynamic) ? "false" : l.dynamic);
				Xml.node(sb, "CurrentGeometry", l.geometry);
				for (int g : Lay.GEOMETRIES) {
					Xml.node(sb, "Geometry", g);
				}
				sb.append("</Layout>");
			}
		}
		writeMCU(sb);
		sb.append("</Conference>");
	}

	private void writeMCU(StringBuilder sb) {
		if (null != m_MCU) {
			Xml.write(sb, m_MCU);
		}
	}

	@Override
	protected StringBuilder writeConf(StringBuilder sb, Conf conf) {
		IcmConf c = (IcmConf) conf;
		super.writeConf(sb, c);
		Xml.node(sb, "Password", c.password);
		Xml.node(sb, "ChPassword", c.chairPassword);
		Xml.node(sb, "AllowRecording", c.recording.startsWith("ENABLED"));
		Xml.node(sb, "RecordImmediately", c.recording.equals("ENABLED_WITH_AUTOSTART"));
		Xml.node(sb, "AllowStreaming", !c.streaming.equals("NOT_ALLOWED"));
		Xml.node(sb, "StreamingEnabled", c.streaming.equals("ENABLED"));
		Xml.node(sb, "LectureMode", null != c.lecturer);
		Xml.node(sb, "Organization", c.org);
		Xml.node(sb, "UserID", c.owner);
		writeMCU(sb);
		return sb;
	}

	@Override
	protected long maxBW(Conf c) {
		return c.maxBW;
	}

	@Override
	protected StringBuilder writePart(StringBuilder sb, Conf c, Part p) {
		super.writePart(sb, c, p);
		Xml.node(sb, "SCOPIAPID", p.pid);
		Xml.node(sb, "DialStrPrefix", ((IcmConf) c).prefix);
		writeMCU(sb);
		return sb;
	}

	@Override
	protected StringBuilder waitingRoomState(Conf c) {
		return Xml.node(super.waitingRoomState(c), "RecordImmediately", ((IcmConf) c).recording.equals("ENABLED_WITH_AUTOSTART"));
	}

	// ---------------------------------------------------------------------------------------
	// SDS (other CTMs connected to this iCM)

	@Override
	protected void onRegistered(XmlApiLink link) {
		if (!m_LinkSDS.containsKey(link)) {
			StringBuilder sb = new StringBuilder("<SDS>");
			Xml.node(sb, "IPAddress", link.getRemoteAddress());
			Xml.node(sb, "Name", "CTM " + (++m_iLinks));
			Xml.node(sb, "EntityID", "sds-" + m_iLinks);
			try {
				Element sds = Xml.parse(sb.append("</SDS>").toString().getBytes("UTF-8")).getDocumentElement();
				m_LinkSDS.put(link, sds);
				notifyAll("SDS_Updated_Notification", Xml.write(Xml.node(new StringBuilder(), "Operation", "CREATED"), sds));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@Override
	protected void onLinkClosed(XmlApiLink link) {
		Element sds = m_LinkSDS.remove(link);
		if (null != sds) {
			notifyAll("SDS_Updated_Notification", Xml.write(Xml.node(new StringBuilder(), "Operation", "REMOVED"), sds));
		}
	}

	/** SDS_Notification from one CTM goes on to the other CTMs connected to this iCM. */
	@Override
	protected void onNotification(XmlApiLink link, String name, Element message) {
		if (name.equals("SDS_Notification")) {
			StringBuilder body = new StringBuilder();
			for (Node n = message.getFirstChild(); null != n; n = n.getNextSibling()) {
				if (n instanceof Element) {
					Xml.write(body, (Element) n);
				}
			}
			m_sLastMessage = body.toString();
			notifyAll(name, body);
			flush(link);
		} else {
			super.onNotification(link, name, message);
		}
	}

	// ---------------------------------------------------------------------------------------
	// by hand

	@Override
	protected String commands() {
		return super.commands() + " | record <confGID> start|stop [PID] | message <Message XML> | reload";
	}

	@Override
	protected boolean command(String[] w) throws Fault {
		switch (w[0]) {
			case "record":
				requestRecording(w[1], w.length > 3 ? w[3] : null, w[2].equals("start"));
				return true;
			case "message":
				sendMessage(String.join(" ", java.util.Arrays.copyOfRange(w, 1, w.length)));
				return true;
			case "reload":
				try {
					reload();
				} catch (Exception e) {
					System.out.println("reload failed: " + e);
				}
				return true;
			default:
				return super.command(w);
		}
	}

	/** Arguments as the MCU stand-in's, plus [-data file]; the default port is 13336. */
	public static void main(String[] args) throws Exception {
		File data = new File(DEFAULT_DATA);
		List<String> rest = new ArrayList<String>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-data")) {
				data = new File(args[++i]);
			} else {
				rest.add(args[i]);
			}
		}
		run(new IcmStandIn(data), 13336, rest.toArray(new String[0]));
	}
}
