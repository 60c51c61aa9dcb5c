/*
 * Stand-in for the Aethra MCU: a small TCP server speaking AETHRA_MCU_XML_API as the classes in
 * com.calmelio.ctm.aethra write and parse it (CRLF lines, "Version 1.0", one message per
 * <AETHRA_MCU_XML_API> root, return codes 0..8). It holds one conference at a time with its
 * participants (PID 0 is the MCU's own leg), answers every request from that state and pushes the
 * notifications a change causes to the connections that registered for them. Its licence answers
 * always report no licence (an empty License_List), so MCU_XML_API_Init is refused with
 * LICENSE_ERROR.
 */
package standin.aethra;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Each request is handled under the lock on this object; its response is written first, and then
 * the notifications it caused go to every registered connection. Unlike a real MCU it places no
 * calls: an accepted invitation on any protocol but ISDN joins the conference at once, and the
 * configuration, connection and video status values are fixed.
 */
public class AethraMCU {

	public static final int DEFAULT_PORT = 13338;

	// return codes as XMLAPIConstants.ReturnValue numbers them
	static final int OK = 0, COMMAND_FAILED = 1, BAD_PARAMETERS = 2, CONFERENCE_NOT_FOUND = 3,
			PARTICIPANT_NOT_FOUND = 4, CONFERENCE_EXISTS = 5, LICENSE_ERROR = 8;
	static final int PROTOCOL_ISDN = 0, MCU_IP = 1;
	static final int INCOMPATIBLE_DESTINATION = 88;
	private static final String ROOT = "AETHRA_MCU_XML_API";
	private static final String CRLF = "\r\n";
	private static final List<String> CONFERENCE_REQUESTS = Arrays.asList("Get_Conference_Info_Request",
			"Close_Conference_Request", "Freeze_Conference_Request", "Take_Conference_Control_Request",
			"Release_Conference_Control_Request", "Get_Participant_List_Request", "Invite_Participant_Request",
			"Delete_Participant_Request", "Mute_Unmute_Audio_Request");

	private final ServerSocket m_Server;
	private final List<Session> m_Sessions = new CopyOnWriteArrayList<Session>();
	private final int m_iMaxParts;
	private Conference m_Conference;
	private int m_iNextPID = 1;
	private int m_iCookie;

	/** One conference, its settings and its participants by PID. */
	static class Conference {
		final String gid = "{" + UUID.randomUUID().toString().toUpperCase() + "}";
		boolean frozen;
		final Map<String, Part> parts = new LinkedHashMap<String, Part>();
	}

	static class Part {
		String pid, dialStr, name;
		int protocol = 5, callType, audio = 1;
		boolean dialOut;
	}

	/** Binds the given port (0 for a free one) on all addresses; start() accepts connections. */
	public AethraMCU(int iPort, int iMaxParts) throws IOException {
		m_Server = new ServerSocket(iPort);
		m_iMaxParts = iMaxParts;
	}

	public int getPort() {
		return m_Server.getLocalPort();
	}

	public AethraMCU start() {
		Thread accept = new Thread(new Runnable() {
			public void run() {
				while (!m_Server.isClosed()) {
					try {
						Session session = new Session(m_Server.accept());
						m_Sessions.add(session);
						session.start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		}, "AethraMCU-accept");
		accept.setDaemon(true);
		accept.start();
		return this;
	}

	public void stop() throws IOException {
		m_Server.close();
		for (Session session : m_Sessions) {
			session.close();
		}
	}

	/** Starts a conference as the MCU's own user would (the MCU's leg joins as PID 0). */
	public String startConference() {
		List<String> notifications = new ArrayList<String>();
		String gid;
		synchronized (this) {
			gid = createConference(notifications);
		}
		push(notifications);
		return gid;
	}

	public synchronized String getConferenceGID() {
		return null != m_Conference ? m_Conference.gid : null;
	}

	/** Handles one request and answers its response; the notifications it causes follow it. */
	String handle(Session session, Element request, List<String> notifications) {
		String sName = request.getTagName();
		String sResponse = sName.replaceFirst("_Request$", "") + "_Response";
		StringBuilder body = new StringBuilder();
		int code = OK;
		String sError = null;
		Conference conf = m_Conference;
		String sGID = text(request, "ConfGID");
		boolean bConf = null != sGID;
		if (!bConf && CONFERENCE_REQUESTS.contains(sName)) {
			code = BAD_PARAMETERS;
			sError = sName + " needs a ConfGID";
		} else if (bConf && (null == conf || !conf.gid.equals(sGID))) {
			code = CONFERENCE_NOT_FOUND;
			sError = "No conference " + sGID;
		} else if (sName.equals("RegUnreg_For_All_Notifications_Request")) {
			session.m_bRegistered = "1".equals(text(request, "Register"));
		} else if (sName.equals("Get_MaxPartNum_Request")) {
			node(body, "MaxParts", m_iMaxParts);
		} else if (sName.equals("MCU_XML_API_License_Info_Request")) {
			// no licence of any type is installed
			body.append("<License_List>").append(CRLF).append("</License_List>").append(CRLF);
		} else if (sName.equals("MCU_XML_API_Init_Request")) {
			code = LICENSE_ERROR;
			sError = "No MCU XML API license";
		} else if (sName.equals("MCU_XML_API_Terminate_Request")) {
			// nothing was initialized
		} else if (sName.equals("Get_Config_Request")) {
			// These are fixed values here, whatever the device supports; a real MCU reports its
			// own configured features.
			body.append("<Config>").append(CRLF);
			node(body, "AudioG7221En", 1);
			node(body, "EncryptionEn", 0);
			node(body, "DuoVideoH239En", 1);
			node(body, "DuoVideoH264En", 1);
			node(body, "Video720pEn", 1);
			node(body, "VideoH264En", 1);
			body.append("</Config>").append(CRLF);
		} else if (sName.equals("Create_Conference_Request")) {
			if (null != conf) {
				code = CONFERENCE_EXISTS;
				sError = "Conference " + conf.gid + " is running";
			} else {
				node(body, "ConfGID", createConference(notifications));
			}
		} else if (sName.equals("Get_Conference_List_Request")) {
			body.append("<ConfList>").append(CRLF);
			if (null != conf) {
				conference(body, conf);
			}
			body.append("</ConfList>").append(CRLF);
		} else if (sName.equals("Get_Conference_Info_Request")) {
			conference(body, conf);
		} else if (sName.equals("Close_Conference_Request")) {
			m_Conference = null;
			notifications.add(notification("Conference_Terminated_Notification", "ConfGID", conf.gid));
		} else if (sName.equals("Freeze_Conference_Request")) {
			conf.frozen = "1".equals(text(request, "FreezeOn"));
			notifications.add(notification("Conference_Freeze_Unfreeze_Notification", "ConfGID", conf.gid,
					"FreezeOn", conf.frozen ? "1" : "0"));
		} else if (sName.equals("Take_Conference_Control_Request")) {
			notifications.add(notification("Chair_Control_Notification", "ConfGID", conf.gid, "Accepted", "1"));
		} else if (sName.equals("Release_Conference_Control_Request")) {
			// the chair is given back
		} else if (sName.equals("Get_Participant_List_Request")) {
			node(body, "ConfGID", conf.gid);
			body.append("<Participants_List>").append(CRLF);
			for (Part part : conf.parts.values()) {
				part(body, part);
			}
			body.append("</Participants_List>").append(CRLF);
		} else if (sName.equals("Invite_Participant_Request")) {
			node(body, "ConfGID", conf.gid);
			body.append("<Invite_Part_Result_List>").append(CRLF);
			for (Element invite : children(request, "Invite_Part")) {
				invite(conf, invite, body, notifications);
			}
			body.append("</Invite_Part_Result_List>").append(CRLF);
		} else if (sName.equals("Delete_Participant_Request")) {
			List<Element> pids = children(request, "PID");
			for (Element pid : pids) {
				if (!conf.parts.containsKey(pid.getTextContent().trim())) {
					code = PARTICIPANT_NOT_FOUND;
					sError = "No participant " + pid.getTextContent().trim();
				} else if ("0".equals(pid.getTextContent().trim())) {
					code = COMMAND_FAILED;
					sError = "The MCU's own leg cannot be dropped";
				}
			}
			for (int i = 0; OK == code && i < pids.size(); i++) {
				leave(conf, pids.get(i).getTextContent().trim(), notifications);
			}
		} else if (sName.equals("Mute_Unmute_Audio_Request")) {
			Part part = conf.parts.get(text(request, "PID"));
			if (null == part) {
				code = PARTICIPANT_NOT_FOUND;
				sError = "No participant " + text(request, "PID");
			} else {
				part.audio = "2".equals(text(request, "Mute")) ? 2 : 1;
				notifications.add(notification("Participant_Audio_Status_Notification", "ConfGID", conf.gid,
						"PID", part.pid, "AudioStatus", String.valueOf(part.audio)));
			}
		} else {
			code = COMMAND_FAILED;
			sError = sName + " is not supported";
		}
		StringBuilder response = new StringBuilder();
		node(response, "RequestID", text(request, "RequestID"));
		node(response, "ReturnValue", code);
		if (null != sError) {
			node(response, "ErrorDetails", sError);
		}
		return message("Response", sResponse, response.append(OK == code ? body : "").toString());
	}

	private String createConference(List<String> notifications) {
		if (null != m_Conference) {
			return null;
		}
		Conference conf = new Conference();
		// the MCU's own leg is in the conference from its start
		Part local = new Part();
		local.pid = "0";
		local.name = "Local";
		local.dialStr = "local";
		conf.parts.put(local.pid, local);
		m_Conference = conf;
		StringBuilder body = new StringBuilder();
		conference(body, conf);
		notifications.add(message("Notification", "Conference_Created_Notification", cookie() + body));
		return conf.gid;
	}

	private void invite(Conference conf, Element invite, StringBuilder body, List<String> notifications) {
		Part part = new Part();
		part.dialStr = text(invite, "DialStr");
		part.name = part.dialStr;
		part.callType = parse(text(invite, "CallType"), 0);
		part.protocol = parse(text(invite, "ProtocolType"), 5);
		part.dialOut = true;
		body.append("<Invite_Part_Result>").append(CRLF);
		node(body, "DialStr", part.dialStr);
		if (null == part.dialStr || part.dialStr.isEmpty()) {
			node(body, "ReturnValue", BAD_PARAMETERS);
		} else if (conf.parts.size() >= m_iMaxParts) {
			node(body, "ReturnValue", COMMAND_FAILED);
		} else {
			part.pid = String.valueOf(m_iNextPID++);
			node(body, "PID", part.pid);
			node(body, "ReturnValue", OK);
			if (PROTOCOL_ISDN == part.protocol) {
				// an IP-only MCU places no ISDN call: the call fails after it was accepted
				notifications.add(notification("Failed_Call_Notification", "ConfGID", conf.gid, "PID", part.pid,
						"DiscRsn", String.valueOf(INCOMPATIBLE_DESTINATION)));
			} else {
				// No call is placed: the participant is stored and announced at once, where a real
				// MCU joins it only after its call connects.
				join(conf, part, notifications);
			}
		}
		body.append("</Invite_Part_Result>").append(CRLF);
	}

	private void join(Conference conf, Part part, List<String> notifications) {
		conf.parts.put(part.pid, part);
		StringBuilder body = new StringBuilder(cookie());
		node(body, "ConfGID", conf.gid);
		part(body, part);
		notifications.add(message("Notification", "New_Participant_Notification", body.toString()));
		notifications.add(notification("Conference_Updated_Notification", "ConfGID", conf.gid,
				"CurParts", String.valueOf(conf.parts.size())));
	}

	private void leave(Conference conf, String sPID, List<String> notifications) {
		conf.parts.remove(sPID);
		notifications.add(notification("Participant_Disconnected_Notification", "ConfGID", conf.gid, "PID", sPID));
		notifications.add(notification("Conference_Updated_Notification", "ConfGID", conf.gid,
				"CurParts", String.valueOf(conf.parts.size())));
	}

	private void conference(StringBuilder body, Conference conf) {
		body.append("<Conference>").append(CRLF);
		node(body, "ConfGID", conf.gid);
		node(body, "FreezeOn", conf.frozen ? 1 : 0);
		node(body, "MaxParts", m_iMaxParts);
		node(body, "ActiveParts", conf.parts.size());
		body.append("<Config>").append(CRLF);
		// Every conference reports these same settings here, whatever the create request asked
		// for.
		node(body, "MCUType", MCU_IP);
		node(body, "Mode", 134);			// 384 kbps
		node(body, "AudioCoding", 2);		// G.722
		node(body, "VideoCoding", 4);		// H.264
		node(body, "DuoVideoCoding", 176);	// H.264
		node(body, "Encryption", 0);
		body.append("</Config>").append(CRLF);
		body.append("</Conference>").append(CRLF);
	}

	private void part(StringBuilder body, Part part) {
		body.append("<Part>").append(CRLF);
		node(body, "PID", part.pid);
		node(body, "DialStr", part.dialStr);
		node(body, "Name", part.name);
		node(body, "CallType", part.callType);
		node(body, "ProtocolType", part.protocol);
		node(body, "AudioStatus", part.audio);
		// Connection and video status are always 1 here, because no call exists behind the
		// participant.
		node(body, "Connection_Status", 1);
		node(body, "VideoStatus", 1);
		node(body, "Dialout", part.dialOut ? 1 : 0);
		body.append("</Part>").append(CRLF);
	}

	private String cookie() {
		StringBuilder body = new StringBuilder();
		node(body, "Cookie", ++m_iCookie);
		return body.toString();
	}

	private String notification(String sName, String... nameValues) {
		StringBuilder body = new StringBuilder(cookie());
		for (int i = 0; i < nameValues.length; i += 2) {
			node(body, nameValues[i], nameValues[i + 1]);
		}
		return message("Notification", sName, body.toString());
	}

	private static String message(String sType, String sName, String sBody) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + CRLF + "<" + ROOT + ">" + CRLF
				+ "<Version>Version 1.0</Version>" + CRLF + "<" + sType + ">" + CRLF + "<" + sName + ">" + CRLF
				+ sBody + "</" + sName + ">" + CRLF + "</" + sType + ">" + CRLF + "</" + ROOT + ">" + CRLF;
	}

	private static void node(StringBuilder sb, String sName, Object value) {
		String s = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		sb.append('<').append(sName).append('>').append(s).append("</").append(sName).append('>').append(CRLF);
	}

	private static int parse(String s, int iDefault) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return iDefault;
		}
	}

	private static List<Element> children(Element parent, String sName) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); null != n; n = n.getNextSibling()) {
			if (n instanceof Element) {
				if (((Element) n).getTagName().equals(sName)) {
					list.add((Element) n);
				} else {
					list.addAll(children((Element) n, sName));
				}
			}
		}
		return list;
	}

	private static String text(Element parent, String sName) {
		for (Node n = parent.getFirstChild(); null != n; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(sName)) {
				return n.getTextContent().trim();
			}
		}
		return null;
	}

	private void push(List<String> notifications) {
		for (Session session : m_Sessions) {
			if (session.m_bRegistered) {
				for (String notification : notifications) {
					session.write(notification);
				}
			}
		}
	}

	/** One client connection: reads messages split on the closing root tag. */
	class Session extends Thread {
		private final Socket m_Socket;
		private volatile boolean m_bRegistered;

		Session(Socket socket) {
			super("AethraMCU-" + socket.getRemoteSocketAddress());
			setDaemon(true);
			m_Socket = socket;
		}

		public void run() {
			byte[] end = ("</" + ROOT + ">").getBytes(StandardCharsets.UTF_8);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder parser = factory.newDocumentBuilder();
				InputStream in = m_Socket.getInputStream();
				for (int b; (b = in.read()) >= 0;) {
					buffer.write(b);
					if (b == '>' && endsWith(buffer, end)) {
						byte[] data = buffer.toByteArray();
						buffer.reset();
						Element root = parser.parse(new ByteArrayInputStream(data)).getDocumentElement();
						Element type = firstElement(root, "Request");
						Element request = null != type ? firstElement(type, null) : null;
						if (null == request) {
							continue;
						}
						List<String> notifications = new ArrayList<String>();
						String sResponse;
						synchronized (AethraMCU.this) {
							sResponse = handle(this, request, notifications);
						}
						write(sResponse);
						push(notifications);
					}
				}
			} catch (Exception e) {
				// connection closed or unreadable: drop it
			} finally {
				m_Sessions.remove(this);
				close();
			}
		}

		synchronized void write(String sMessage) {
			try {
				OutputStream out = m_Socket.getOutputStream();
				out.write(sMessage.getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				m_Socket.close();
			} catch (IOException e) {
				// already closed
			}
		}

		private boolean endsWith(ByteArrayOutputStream buffer, byte[] end) {
			byte[] data = buffer.toByteArray();
			if (data.length < end.length) {
				return false;
			}
			for (int i = 0; i < end.length; i++) {
				if (data[data.length - end.length + i] != end[i]) {
					return false;
				}
			}
			return true;
		}

		private Element firstElement(Element parent, String sName) {
			for (Node n = parent.getFirstChild(); null != n; n = n.getNextSibling()) {
				if (n instanceof Element && (null == sName || ((Element) n).getTagName().equals(sName))) {
					return (Element) n;
				}
			}
			return null;
		}
	}

	/**
	 * Starts the stand-in by hand: [port (default 13338)] [max participants (default 10)]
	 * [--conference to start a conference at once].
	 */
	public static void main(String[] args) throws Exception {
		int iPort = DEFAULT_PORT;
		int iMaxParts = 10;
		boolean bConference = false;
		int n = 0;
		for (String arg : args) {
			if (arg.equals("--conference")) {
				bConference = true;
			} else if (0 == n++) {
				iPort = Integer.parseInt(arg);
			} else {
				iMaxParts = Integer.parseInt(arg);
			}
		}
		AethraMCU mcu = new AethraMCU(iPort, iMaxParts).start();
		System.out.println("Aethra MCU stand-in listening on " + InetAddress.getLocalHost().getHostName() + ":" + mcu.getPort());
		if (bConference) {
			System.out.println("conference " + mcu.startConference());
		}
		Thread.currentThread().join();
	}
}
