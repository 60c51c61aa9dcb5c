/*
 * Stand-in for the conference server (CS), its state: conferences (created, switched on, locked,
 * renamed, deleted, with settings, custom data, aliases, herald messages, web-admit tickets, RTP
 * forwards and a gateway leg), clients added by callout or gateway and dropped, the server-wide
 * configuration (gatekeeper, aliases, H.323 ports, XMPP forward host, other settings) and the
 * commands of the CS telnet protocol that read and change it. Every reply is built from this state;
 * the events a change causes are handed back to CSStandIn. It has no media: a callout is connected
 * at once. As a licence source it always reports no licensed options and no seats.
 */
package standin.cs;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Every public and package method is synchronized on this instance, and the private helpers are
 * reached only through execute and catchUp, so each command reads and changes the maps as one step
 * under one lock.
 */
public class CSState {
	public static final String VERSION = "8.0.0.1";
	/**
	 * Returned unchanged by "license" and as part of "server-info", so every client sees no
	 * licensed options and no seats.
	 */
	static final String LICENSE = "License: none\r\nLicensed CU-SeeMe users: 0 H323 users: 0.";
	/**
	 * Each category is a single bit, so a subscription mask selects categories with a bitwise AND,
	 * as catchUp and the event channels do.
	 */
	static final long CAT_CONFERENCE = 0x4, CAT_CLIENT = 0x8, CAT_CALLOUT = 0x400, CAT_CHAT = 0x2000;
	/**
	 * Client types for an RTP forward and a gateway leg; checkCapacity leaves both out of the
	 * participant count, and who gives a stream no "AV" flags.
	 */
	static final String STREAM_TYPE = "UC_STREAMMEDIA_RECORD", LEG_TYPE = "MC_UPSTRM_CLIENT";
	private static final String CRLF = "\r\n";

	/** A CS event: decimal id, category bit, fields in order; a catch-up reply carries the query id. */
	static final class Event {
		final int id;
		final long category;
		/**
		 * Null on live events; catchUp sets it on every event it returns, so a catch-up reply can
		 * be told apart from live traffic.
		 */
		Integer queryID;
		final Map<String, String> fields = new LinkedHashMap<>();

		Event(int id, long category) {
			this.id = id;
			this.category = category;
		}

		/**
		 * Drops null and empty values, so an absent field (no UserId on a callout made without -u)
		 * is left out of the event text instead of being sent empty; returns this so fields can be
		 * chained.
		 */
		Event put(String name, Object value) {
			if (null != value && String.valueOf(value).length() > 0) {
				fields.put(name, String.valueOf(value));
			}
			return this;
		}
	}

	/** A command refused with an "ERROR n: text" reply. */
	private static final class Failure extends Exception {
		private static final long serialVersionUID = 1L;

		/**
		 * The message is the whole reply line; execute returns it as the reply body.
		 */
		Failure(String reply) {
			super(reply);
		}
	}

	public static final class Conference {
		final int id;
		String name;
		boolean active;
		boolean locked;
		/**
		 * 0, the initial value, means no limit in checkCapacity.
		 */
		int maxClients;
		/**
		 * Null while the gateway is off; otherwise holds the call-gateway arguments joined by
		 * blanks, which the query returns after "on ".
		 */
		String gateway;
		final Map<String, String> settings = new LinkedHashMap<>();
		final Map<String, String> custom = new LinkedHashMap<>();
		/**
		 * Ticket mapped to its remaining web-admit arguments; the forward-rtp description below is
		 * keyed by the forward address.
		 */
		final Map<String, String> tickets = new LinkedHashMap<>();
		final Map<String, String> streams = new LinkedHashMap<>();
		final List<String> aliases = new ArrayList<>();
		/**
		 * Herald messages and chat text for this conference, in arrival order.
		 */
		final List<String> messages = new ArrayList<>();

		Conference(int id, String name, boolean active) {
			this.id = id;
			this.name = name;
			this.active = active;
		}

		public String getName() { return name; }
		public boolean isActive() { return active; }
		public boolean isLocked() { return locked; }
		public String getGateway() { return gateway; }
		public Map<String, String> getSettings() { return settings; }
		public Map<String, String> getTickets() { return tickets; }
		public Map<String, String> getStreams() { return streams; }
		public List<String> getMessages() { return messages; }
	}

	public static final class Client {
		final String cuid;
		final int confID;
		final String type;
		final String name;
		final String ip;
		final String address;		// dialled address: "TEL:x", "NAME:x" or an IP; null for none
		/**
		 * Set only for callouts and gateway legs; drop and catchUp add callout events only when it
		 * is not null.
		 */
		Integer calloutID;
		/**
		 * The "-u" value of a callout or the leg's user name; when null, the UserId field is left
		 * out.
		 */
		String userID;
		boolean muted;
		/**
		 * Set by set-mute-state, separate from muted, which the mute command sets; who shows them
		 * as L and M.
		 */
		boolean localMute;
		final Map<String, String> codecs = new LinkedHashMap<>();
		final List<String> messages = new ArrayList<>();

		Client(String cuid, int confID, String type, String name, String ip, String address) {
			this.cuid = cuid;
			this.confID = confID;
			this.type = type;
			this.name = name;
			this.ip = ip;
			this.address = address;
		}

		public String getCUID() { return cuid; }
		public String getName() { return name; }
		public boolean isMuted() { return muted; }
		public List<String> getMessages() { return messages; }
	}

	/**
	 * A TreeMap, so listings, catch-up and gkep-status walk conferences in ascending id order.
	 */
	private final Map<Integer, Conference> m_Conferences = new TreeMap<>();
	/**
	 * Keyed by CUID in insertion order, which sets the numbering in who and decides which client
	 * findClient returns first.
	 */
	private final Map<String, Client> m_Clients = new LinkedHashMap<>();
	private final Map<String, String> m_Settings = new LinkedHashMap<>();
	private final List<String> m_Aliases = new ArrayList<>();
	private final List<String> m_Messages = new ArrayList<>();
	private boolean m_bGatekeeper;
	private boolean m_bLocalGatekeeper;
	private String m_sGatekeeperIP;
	private int m_iGatekeeperPort;
	private String m_sGatekeeperNIC;
	/**
	 * Low and high ends of the range, replaced only as a pair by h323-ports.
	 */
	private int[] m_H323Ports = {30000, 30999};
	private boolean m_bXMPP;
	private String m_sXMPPHost;
	private int m_iXMPPPort;
	private String m_sXMPPNIC;
	/**
	 * Shared by callouts and gateway legs, so callout ids start at 1 and are never reused while
	 * this instance lives.
	 */
	private int m_iLastCallout;
	/**
	 * Client counter that newCUID turns into the low 24 hex digits of each CUID.
	 */
	private long m_lLastClient;

	/**
	 * Returns a copy, so callers can iterate it after the lock is released.
	 */
	public synchronized List<Integer> getConferenceIDs() {
		return new ArrayList<>(m_Conferences.keySet());
	}

	public synchronized Conference getConference(int confID) {
		return m_Conferences.get(confID);
	}

	/**
	 * Builds a new list, so conf -d, gateway and forward-rtp can drop clients from m_Clients while
	 * looping over the result.
	 */
	public synchronized List<Client> getClients(int confID) {
		List<Client> ret = new ArrayList<>();
		for (Client client : m_Clients.values()) {
			if (client.confID == confID) {
				ret.add(client);
			}
		}
		return ret;
	}

	public synchronized Map<String, String> getServerSettings() {
		return new LinkedHashMap<>(m_Settings);
	}

	/** Splits a command line at blanks; a double-quoted part is one token without its quotes. */
	static List<String> tokens(String line) {
		List<String> ret = new ArrayList<>();
		int n = line.length();
		for (int i = 0; i < n;) {
			char c = line.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			}
			else if (c == '"') {
				int end = line.indexOf('"', i + 1);
				end = (end < 0) ? n : end;
				ret.add(line.substring(i + 1, end));
				i = end + 1;
			}
			else {
				int end = i;
				while (end < n && !Character.isWhitespace(line.charAt(end))) {
					end++;
				}
				ret.add(line.substring(i, end));
				i = end;
			}
		}
		return ret;
	}

	/**
	 * Two upper-case hex digits per UTF-16LE byte, low byte first: "Ab" gives 41006200. who and
	 * the Name field of join events use this when a session has unicode on.
	 */
	static String hexUTF16(String text) {
		StringBuilder sb = new StringBuilder();
		for (byte b : text.getBytes(StandardCharsets.UTF_16LE)) {
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	/** Runs one command (its word and arguments) and answers the reply body. */
	synchronized String execute(CSStandIn.Session session, String word, List<String> args, String line, List<Event> events) {
		// A Failure supplies its own reply; any RuntimeException (a bad number, an on/off word
		// that is neither, a missing argument) becomes ERROR 10. Changes made before the exception
		// are kept.
		try {
			switch (word) {
				case "":
					return "";
				case "server-info":
					return "Conference Server stand-in " + VERSION + CRLF + LICENSE + CRLF + "Network Info: " + CRLF + nics();
				case "version":
					return "Conference Server stand-in " + VERSION;
				case "license":
					return LICENSE;
				case "conf":
					return conf(args, events);
				case "who":
					return who(session, args);
				case "h323-callep":
					return callout(args, events);
				case "kill":
					// Drops every client with that CUID or IP in any conference; findClients
					// returns a new list, so drop can remove them from m_Clients during the loop.
					for (Client client : findClients(-1, arg(args, 0))) {
						drop(client, "killed", events);
					}
					return "";
				case "herald":
					return herald(args);
				case "sdp-format-parameters":
					Client client = findClient(-1, arg(args, 0));
					// The client's own "video" codec if one is stored, else the conference's
					// pref-vid-codecs setting, else "default".
					return "Video: " + client.codecs.getOrDefault("video", setting(conference(client.confID), "pref-vid-codecs", "default"));
				case "gatekeeper":
					return gatekeeper(args);
				case "gkep-alias":
					return gkepAlias(args);
				case "gkep-status":
					return gkepStatus(args.contains("-v"));
				case "h323-ports":
					return h323Ports(args);
				case "xmpp-forward-host":
					return xmppForwardHost(args);
				default:
					break;
			}
			// Any other word takes an optional "-c N": with it the command acts on conference N,
			// without it forward-rtp lists the streams of every conference and any other word
			// reads or stores a server setting of that name.
			int confID = removeConf(args);
			if (confID < 0) {
				return word.equals("forward-rtp") ? forwardRtpList(m_Conferences.values()) : setting(m_Settings, word, args);
			}
			return conferenceCommand(session, conference(confID), word, args, line, events);
		}
		catch (Failure e) {
			return e.getMessage();
		}
		catch (RuntimeException e) {
			return "ERROR 10: bad arguments";
		}
	}

	/** The events that bring a new event channel up to date: conferences, clients and callouts. */
	synchronized List<Event> catchUp(long categories, int queryID) {
		List<Event> ret = new ArrayList<>();
		if (0 != (categories & CAT_CONFERENCE)) {
			for (Conference conf : m_Conferences.values()) {
				ret.add(new Event(3001, CAT_CONFERENCE).put("ConfId", conf.id).put("Name", conf.name));
			}
		}
		for (Client client : m_Clients.values()) {
			if (0 != (categories & CAT_CLIENT)) {
				ret.add(joined(client));
			}
			if (0 != (categories & CAT_CALLOUT) && null != client.calloutID) {
				ret.add(calloutEvent(client, "Connected"));
			}
		}
		for (Event event : ret) {
			event.queryID = queryID;
		}
		return ret;
	}

	/**
	 * Without arguments lists every conference, one confLine per line; an empty reply means there
	 * are none.
	 */
	private String conf(List<String> args, List<Event> events) throws Failure {
		if (args.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Conference conf : m_Conferences.values()) {
				sb.append(sb.length() > 0 ? CRLF : "").append(confLine(conf));
			}
			return sb.toString();
		}
		String op = args.get(0);
		// The id is parsed before the option is looked at, so every form needs it: "conf -n" with
		// no id gets ERROR 10, a negative id ERROR 65.
		int confID = confID(arg(args, 1));
		Conference conf = m_Conferences.get(confID);
		if (op.equals("-a")) {
			if (null != conf) {
				throw new Failure("ERROR 65: bad conference id");
			}
			// The name defaults to the id text: "conf -a 7" creates conference 7 named "7",
			// switched on unless a fourth argument is "off".
			String name = (args.size() > 2) ? args.get(2) : String.valueOf(confID);
			conf = new Conference(confID, name, !(args.size() > 3 && args.get(3).equals("off")));
			m_Conferences.put(confID, conf);
			events.add(new Event(3001, CAT_CONFERENCE).put("ConfId", confID).put("Name", name));
			return "";
		}
		if (null == conf) {
			throw new Failure("ERROR 65: bad conference id");
		}
		switch (op) {
			// With a value switches the conference on or off; without one answers its listing
			// line.
			case "-c":
				if (args.size() > 2) {
					conf.active = onOff(args.get(2));
					return "";
				}
				return confLine(conf);
			case "-n":
				conf.name = arg(args, 2);
				return "";
			case "-d":
				// The clients are dropped first, so their leave and callout events precede the
				// conference's own removal event in the list handed back.
				for (Client client : getClients(confID)) {
					drop(client, "conference terminated", events);
				}
				m_Conferences.remove(confID);
				events.add(new Event(3002, CAT_CONFERENCE).put("ConfId", confID).put("Name", conf.name).put("Reason", "terminated by command"));
				return "";
			default:
				throw new Failure("ERROR 10: bad arguments");
		}
	}

	private String confLine(Conference conf) {
		StringBuilder attrs = new StringBuilder();
		attrs.append("off".equals(conf.settings.get("audio")) ? "" : "A");
		attrs.append("on".equals(conf.settings.get("h323")) ? "H" : "");
		attrs.append(conf.locked ? "I" : "");
		attrs.append("on".equals(conf.settings.get("private")) ? "P" : "");
		attrs.append("off".equals(conf.settings.get("video")) ? "" : "V");
		attrs.append("on".equals(conf.settings.get("sip")) ? "$" : "");
		attrs.append("on".equals(conf.settings.get("people-and-content")) ? "&" : "");
		return conf.id + " (" + attrs + ") " + conf.name;
	}

	private String who(CSStandIn.Session session, List<String> args) throws Failure {
		int confID = removeConf(args);
		if (confID >= 0) {
			conference(confID);
		}
		StringBuilder sb = new StringBuilder();
		int n = 0;
		for (Client client : m_Clients.values()) {
			if (confID < 0 || client.confID == confID) {
				String attrs = (client.type.equals(STREAM_TYPE) ? "" : "AV") + (client.muted ? "M" : "") + (client.localMute ? "L" : "");
				sb.append(sb.length() > 0 ? CRLF : "").append(client.type).append(" [").append(client.confID).append("] ").append(attrs)
					.append(' ').append(++n).append(": ").append(session.isUnicode() ? hexUTF16(client.name) : client.name)
					.append('@').append(client.ip);
				// The dialled address is shown only when it differs from the IP, so a callout made
				// with -g, whose address is its IP, shows it once.
				if (null != client.address && !client.address.equals(client.ip)) {
					sb.append(' ').append(client.address);
				}
				sb.append(" CUID:").append(client.cuid);
			}
		}
		return sb.toString();
	}

	/** "h323-callep -c N [-g] [-p pin] [-r rate] [-j ch] [-f nic] [-u from] [-t s] ADDRESS" or "-k CALLOUTID" */
	private String callout(List<String> args, List<Event> events) throws Failure {
		int confID = removeConf(args);
		int k = args.indexOf("-k");
		if (k >= 0) {
			for (Client client : m_Clients.values()) {
				// Returns right after drop: drop removes the client from m_Clients, whose values
				// this loop iterates, so carrying on would throw ConcurrentModificationException.
				if (client.confID == confID && String.valueOf(client.calloutID).equals(arg(args, k + 1))) {
					drop(client, "callout dropped", events);
					return "";
				}
			}
			// The conference is checked only after no callout matched, so an unknown conference
			// answers ERROR 65 and a known one ERROR 68.
			conference(confID);
			throw new Failure("ERROR 68: bad callout id");
		}
		Conference conf = conference(confID);
		// Each option is removed with its value so that the address is the last token left; the
		// values of -p, -r, -j, -f and -t are discarded.
		String from = option(args, "-u");
		for (String flag : new String[] {"-p", "-r", "-j", "-f", "-t"}) {
			option(args, flag);
		}
		boolean bIP = args.remove("-g");
		String address = arg(args, args.size() - 1);
		// Checked before anything is stored, so a full conference leaves the state unchanged.
		checkCapacity(conf);
		// Example: "12345" becomes TEL:12345, "100@gk" becomes TEL:100@gk and "alice" becomes
		// NAME:alice; with -g the address is kept as typed and also used as the client's IP.
		if (!bIP && !address.startsWith("TEL:") && !address.startsWith("NAME:")) {
			// digits (an E.164 number, optionally "@host") or else an H.323 ID
			address = (address.matches("[0-9#*,]+(@.*)?") ? "TEL:" : "NAME:") + address;
		}
		// The name is the address without its prefix; callouts made without -g all get IP 0.0.0.0.
		Client client = new Client(newCUID(), confID, "UC_H323CLIENT", bare(address), bIP ? address : "0.0.0.0", address);
		client.calloutID = ++m_iLastCallout;
		client.userID = from;
		m_Clients.put(client.cuid, client);
		// No media, so the callout is reported Connected at once, its callout event before its
		// join event.
		events.add(calloutEvent(client, "Connected"));
		events.add(joined(client));
		return "Callout Id: " + client.calloutID;
	}

	private String herald(List<String> args) throws Failure {
		int confID = removeConf(args);
		if (confID >= 0) {
			conference(confID).messages.add(arg(args, 0));
		}
		else if (args.size() > 1) {
			// With two arguments and no -c the first is a client CUID or IP; a single argument
			// without -c is a server-wide message, even if it looks like a CUID.
			findClient(-1, args.get(0)).messages.add(args.get(1));
		}
		else {
			m_Messages.add(arg(args, 0));
		}
		return "";
	}

	private String conferenceCommand(CSStandIn.Session session, Conference conf, String word, List<String> args, String line, List<Event> events) throws Failure {
		switch (word) {
			case "conf-lock":
				if (args.isEmpty()) {
					return conf.locked ? "on" : "off";
				}
				conf.locked = onOff(args.get(0));
				return "";
			case "conf-custom":
				return confCustom(conf, args);
			case "max-participants":
				// Needs a value: without one arg fails with ERROR 10, and a non-number fails
				// before the setting text is stored.
				conf.maxClients = Integer.parseInt(arg(args, 0));
				return setting(conf.settings, word, args);
			case "mute":
				args.remove("-i");
				// "-a" or "-v" selects every client of the conference; anything else is a CUID or
				// IP, ERROR 67 if none matches.
				List<Client> targets = (arg(args, 0).equals("-a") || args.get(0).equals("-v")) ? getClients(conf.id) : findClients(conf.id, args.get(0));
				StringBuilder sb = new StringBuilder();
				for (Client client : targets) {
					// With a second argument sets the mute of each target; without one answers
					// "CUID: on" or "CUID: off" per target.
					if (args.size() > 1) {
						client.muted = onOff(args.get(1));
					}
					else {
						sb.append(sb.length() > 0 ? CRLF : "").append(client.cuid).append(client.muted ? ": on" : ": off");
					}
				}
				return sb.toString();
			case "set-mute-state":
				// A missing -i gives null, which matches no client, so the reply is ERROR 67.
				Client client = findClient(conf.id, option(args, "-i"));
				// Boolean.parseBoolean gives true only for "true" in any case; any other or
				// missing value gives false.
				client.localMute = Boolean.parseBoolean(option(args, "-l"));
				events.add(clientEvent(4008, client).put("LocalMute", client.localMute).put("Origin", "SERVER"));
				return "";
			case "send-chat-msg":
				return chat(session, conf, line, events);
			case "request-keyframe":
				args.remove("-o");
				// Only checks that the client exists; nothing is stored or sent.
				if (!args.isEmpty()) {
					findClient(conf.id, args.get(0));
				}
				return "";
			case "call-gateway":
				return gateway(conf, args, events);
			case "forward-rtp":
				return forwardRtp(conf, args, events);
			case "web-admit":
				return webAdmit(conf, args);
			case "pref-aud-codecs":
			case "pref-vid-codecs":
			case "pref-cont-codecs":
				String cuid = option(args, "-t");
				if (null != cuid) {
					args.remove("-r");
					// The key is the text between "pref-" and "-codecs", so "pref-vid-codecs"
					// stores under "vid"; the value is the remaining arguments joined by blanks.
					findClient(conf.id, cuid).codecs.put(word.substring(5, word.indexOf("-codecs")), String.join(" ", args));
					return "";
				}
				return setting(conf.settings, word, args);
			default:
				return setting(conf.settings, word, args);
		}
	}

	/**
	 * No arguments lists every key and quoted value; one argument reads a key (ERROR 66 if
	 * absent); two store; "-d KEY" removes.
	 */
	private String confCustom(Conference conf, List<String> args) throws Failure {
		if (args.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> entry : conf.custom.entrySet()) {
				sb.append(sb.length() > 0 ? CRLF : "").append(entry.getKey()).append(" \"").append(entry.getValue()).append('"');
			}
			return sb.toString();
		}
		if (args.get(0).equals("-d")) {
			// Removing a key that does not exist still answers an empty reply.
			conf.custom.remove(arg(args, 1));
		}
		else if (args.size() == 1) {
			String value = conf.custom.get(args.get(0));
			if (null == value) {
				throw new Failure("ERROR 66: no such custom key");
			}
			return args.get(0) + " \"" + value + '"';
		}
		else {
			conf.custom.put(args.get(0), args.get(1));
		}
		return "";
	}

	/** "send-chat-msg -c N -s SRC [-t DST] <US>message<US>" */
	private String chat(CSStandIn.Session session, Conference conf, String line, List<Event> events) throws Failure {
		// The text between the first and last unit separator is cut from the raw line, so blanks
		// and quotes in it survive. Example: with separator 28, "... -s X" + sep + "hi there" +
		// sep gives ChatMsg "hi there".
		char us = session.getUnitSeparator();
		int start = line.indexOf(us), end = line.lastIndexOf(us);
		if (start < 0 || end <= start) {
			throw new Failure("ERROR 10: bad arguments");
		}
		// Only the part before the text is tokenized, to read -s and -t; the conference was
		// already resolved by execute.
		List<String> args = tokens(line.substring(0, start));
		String src = option(args, "-s"), dst = option(args, "-t");
		// An unknown source CUID is accepted and only leaves out the Src client fields; a
		// destination must be in the conference or the reply is ERROR 67.
		Client source = m_Clients.get(src);
		Client dest = (null != dst) ? findClient(conf.id, dst) : null;
		Event event = new Event(140001, CAT_CHAT).put("ConfId", conf.id).put("ChatFormat", "text").put("ChatMsg", line.substring(start + 1, end))
			.put("SrcCUID", src).put("Origin", "SERVER").put("Private", null != dest);
		if (null != source) {
			event.put("SrcClient", source.name).put("SrcIP", source.ip).put("SrcType", source.type);
		}
		if (null != dest) {
			event.put("DstCUID", dest.cuid).put("DstClient", dest.name).put("DstIP", dest.ip).put("DstType", dest.type);
		}
		conf.messages.add(line.substring(start + 1, end));
		events.add(event);
		return "";
	}

	/** "call-gateway -c N on -t DEST [...] [-m TYPE] [-v CODEC]", "call-gateway -c N off" or the query */
	private String gateway(Conference conf, List<String> args, List<Event> events) throws Failure {
		if (args.isEmpty()) {
			return (null != conf.gateway) ? "on " + conf.gateway : "off";
		}
		// Both on and off first drop any existing gateway legs, so "on" replaces a running leg
		// rather than adding a second.
		boolean on = onOff(args.remove(0));
		for (Client client : getClients(conf.id)) {
			if (client.type.equals(LEG_TYPE)) {
				drop(client, "gateway off", events);
			}
		}
		conf.gateway = null;
		if (on) {
			// Joined before the options are removed, so the query answers the full text, -t
			// included.
			conf.gateway = String.join(" ", args);
			String dest = option(args, "-t");
			// "-m stream" names the leg "Desktop Streaming", anything else "Desktop Server"; the
			// leg gets a callout id of its own.
			String user = "stream".equals(option(args, "-m")) ? "Desktop Streaming" : "Desktop Server";
			Client leg = new Client(newCUID(), conf.id, LEG_TYPE, user, "0.0.0.0", dest);
			leg.calloutID = ++m_iLastCallout;
			leg.userID = user;
			leg.codecs.put("video", String.valueOf(option(args, "-v")));
			m_Clients.put(leg.cuid, leg);
			events.add(calloutEvent(leg, "Connected"));
			events.add(joined(leg));
		}
		return "";
	}

	/** "forward-rtp -c N on ADDR [-f nic] [-m ttl] [-a [codec] port] [-v ...] [-o ...]", "... off ADDR" or the query */
	private String forwardRtp(Conference conf, List<String> args, List<Event> events) throws Failure {
		if (args.isEmpty()) {
			return forwardRtpList(Collections.singletonList(conf));
		}
		boolean on = onOff(args.remove(0));
		String address = arg(args, 0);
		Client stream = null;
		// The existing stream is the client of this conference whose IP equals the address; with
		// several, the last one wins.
		for (Client client : getClients(conf.id)) {
			if (client.type.equals(STREAM_TYPE) && client.ip.equals(address)) {
				stream = client;
			}
		}
		if (!on) {
			if (null == stream) {
				throw new Failure("ERROR 69: no such stream");
			}
			conf.streams.remove(address);
			drop(stream, "stream stopped", events);
			return "";
		}
		StringBuilder sb = new StringBuilder(address);
		String[][] media = {{"-a", "Audio"}, {"-v", "Video"}, {"-o", "Content"}};
		for (String[] m : media) {
			int i = args.indexOf(m[0]);
			// i > 0 because index 0 holds the address. Example: "-a PCMU 5004" gives "Audio port
			// 5004" then "Audio codec PCMU"; "-a 5004" gives only the port line.
			if (i > 0) {
				boolean bCodec = !arg(args, i + 1).matches("\\d+");
				sb.append(CRLF).append(m[1]).append(" port ").append(arg(args, bCodec ? i + 2 : i + 1));
				if (bCodec) {
					sb.append(CRLF).append(m[1]).append(" codec ").append(args.get(i + 1));
				}
			}
		}
		// Replacing drops the old stream client and adds a new one with a fresh CUID, so listeners
		// see a leave and a join.
		if (null != stream) {
			drop(stream, "stream replaced", events);
		}
		conf.streams.put(address, sb.toString());
		stream = new Client(newCUID(), conf.id, STREAM_TYPE, "StreamMedia", address, address);
		m_Clients.put(stream.cuid, stream);
		events.add(joined(stream));
		return "";
	}

	/**
	 * Numbering runs across all conferences given; each entry reads "StreamMedia n", "conf id",
	 * then the stored address and port lines.
	 */
	private String forwardRtpList(Iterable<Conference> conferences) {
		StringBuilder sb = new StringBuilder();
		int n = 0;
		for (Conference conf : conferences) {
			for (String stream : conf.streams.values()) {
				sb.append(sb.length() > 0 ? CRLF : "").append("StreamMedia ").append(++n).append(CRLF).append("conf ").append(conf.id)
					.append(CRLF).append(stream);
			}
		}
		return sb.toString();
	}

	/** "web-admit -c N TICKET [-t s] [-n site] [-e e164] [-i alias] [connect-time]", "-d TICKET" or the query */
	private String webAdmit(Conference conf, List<String> args) throws Failure {
		if (args.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> ticket : conf.tickets.entrySet()) {
				sb.append(sb.length() > 0 ? CRLF : "").append(ticket.getKey()).append(' ').append(ticket.getValue());
			}
			return sb.toString();
		}
		if (args.get(0).equals("-d")) {
			if (null == conf.tickets.remove(arg(args, 1))) {
				throw new Failure("ERROR 67: bad ticket");
			}
			return "";
		}
		// A locked conference refuses new tickets but still lists and deletes existing ones.
		if (conf.locked) {
			throw new Failure("ERROR 71: Conference is locked");
		}
		String ticket = args.remove(0);
		// Re-admitting a ticket replaces its stored options.
		conf.tickets.put(ticket, String.join(" ", args));
		return "Ticket " + ticket + " admitted to conference " + conf.id;
	}

	private String gatekeeper(List<String> args) {
		if (args.isEmpty()) {
			if (!m_bGatekeeper) {
				return "Gatekeeper registration: disabled";
			}
			return "Gatekeeper registration: enabled" + (m_bLocalGatekeeper ? CRLF + "Mode: local gatekeeper" : "") + CRLF + "IP: " + m_sGatekeeperIP
				+ CRLF + "Port: " + m_iGatekeeperPort + (null != m_sGatekeeperNIC ? CRLF + "Interface: " + m_sGatekeeperNIC : "");
		}
		// onOff runs first, so a bad word changes nothing; a bad -p value, however, fails after
		// the switch, mode and IP are already stored. "off" still records the options.
		m_bGatekeeper = onOff(args.remove(0));
		String ip = option(args, "-i"), port = option(args, "-p");
		m_bLocalGatekeeper = (null == ip);
		m_sGatekeeperIP = m_bLocalGatekeeper ? "127.0.0.1" : ip;
		m_iGatekeeperPort = (null != port) ? Integer.parseInt(port) : 1719;
		m_sGatekeeperNIC = option(args, "-f");
		return "";
	}

	private String gkepAlias(List<String> args) throws Failure {
		int confID = removeConf(args);
		return aliases((confID >= 0) ? conference(confID).aliases : m_Aliases, args);
	}

	/** "gkep-alias [-s] [-l] [ALIAS] [-t 0] [reset]": lists, adds, removes one or clears the aliases */
	private String aliases(List<String> aliases, List<String> args) {
		option(args, "-t");
		args.remove("-s");
		args.remove("-l");
		boolean bReset = args.remove("reset");
		if (bReset && args.isEmpty()) {
			aliases.clear();
		}
		else if (bReset) {
			aliases.remove(args.get(0));
		}
		else if (!args.isEmpty()) {
			if (!aliases.contains(args.get(0))) {
				aliases.add(args.get(0));
			}
		}
		else {
			return aliasLines(aliases, "");
		}
		return "";
	}

	/**
	 * "TEL:123" gives "E164 123"; both "NAME:bob" and "bob" give "H323ID bob", since a missing
	 * colon makes indexOf answer -1 and the substring start at 0.
	 */
	private String aliasLines(List<String> aliases, String suffix) {
		StringBuilder sb = new StringBuilder();
		for (String alias : aliases) {
			String type = alias.startsWith("TEL:") ? "E164 " : "H323ID ";
			sb.append(sb.length() > 0 ? CRLF : "").append(type).append(alias.substring(alias.indexOf(':') + 1)).append(suffix);
		}
		return sb.toString();
	}

	/** Only the stand-in's own (local) gatekeeper confirms a registration; a remote one is never reached. */
	private String gkepStatus(boolean bVerbose) {
		// Non-verbose with registration off answers an empty reply. Verbose output marks every
		// alias "(NotRegistered)" unless a local gatekeeper is enabled, and lists only conferences
		// that have aliases.
		String status = m_bGatekeeper ? "Conference Server registration status at " + m_sGatekeeperIP + ": "
			+ (m_bLocalGatekeeper ? "Confirmed." : "Unreachable.") : "";
		if (!bVerbose) {
			return status;
		}
		String suffix = (m_bGatekeeper && m_bLocalGatekeeper) ? "" : " (NotRegistered)";
		StringBuilder sb = new StringBuilder(m_bGatekeeper ? status : "Gatekeeper registration: disabled");
		sb.append(CRLF).append("Server wide aliases:").append(CRLF).append(aliasLines(m_Aliases, suffix));
		for (Conference conf : m_Conferences.values()) {
			if (!conf.aliases.isEmpty()) {
				sb.append(CRLF).append("Conference ").append(conf.id).append(" ...").append(CRLF).append(aliasLines(conf.aliases, suffix));
			}
		}
		return sb.toString();
	}

	private String h323Ports(List<String> args) throws Failure {
		// Exactly two numbers set the range, and the low end must be below the high one ("5000
		// 5000" gives ERROR 10); any other argument count answers the current range.
		if (args.size() == 2) {
			int low = Integer.parseInt(args.get(0)), high = Integer.parseInt(args.get(1));
			if (low >= high) {
				throw new Failure("ERROR 10: bad arguments");
			}
			m_H323Ports = new int[] {low, high};
			return "";
		}
		return "H.323 port range low set to: " + m_H323Ports[0] + "." + CRLF + "H.323 port range high set to: " + m_H323Ports[1] + ".";
	}

	private String xmppForwardHost(List<String> args) {
		if (args.isEmpty()) {
			String ret = m_bXMPP ? "on" : "off";
			if (null != m_sXMPPHost) {
				ret += CRLF + "XMPP forwarding to " + m_sXMPPHost + ":" + m_iXMPPPort + "." + (null != m_sXMPPNIC ? CRLF + "Interface: " + m_sXMPPNIC + "." : "");
			}
			return ret;
		}
		// "-i NIC" sets only the interface, "on"/"off" only the switch, anything else is HOST:PORT
		// split at the last colon ("host:9000"); text with no colon fails with ERROR 10, and a bad
		// port fails after the host is stored.
		String nic = option(args, "-i");
		if (null != nic) {
			m_sXMPPNIC = nic;
		}
		else if (args.get(0).equals("on") || args.get(0).equals("off")) {
			m_bXMPP = onOff(args.get(0));
		}
		else {
			int ind = args.get(0).lastIndexOf(':');
			m_sXMPPHost = args.get(0).substring(0, ind);
			m_iXMPPPort = Integer.parseInt(args.get(0).substring(ind + 1));
		}
		return "";
	}

	/** Stores "word args" (a conference or server setting); without args answers the stored value. */
	private static String setting(Map<String, String> settings, String word, List<String> args) {
		if (args.isEmpty()) {
			return word + ": " + settings.getOrDefault(word, "not set");
		}
		settings.put(word, String.join(" ", args));
		return "";
	}

	private static String setting(Conference conf, String word, String defaultValue) {
		return conf.settings.getOrDefault(word, defaultValue);
	}

	/**
	 * Counts participants other than streams and gateway legs. Example: max 2 with two callouts
	 * already in gives "Number of clients 3 for conf 5 exceeds max of 2"; a max of 0 never
	 * refuses.
	 */
	private void checkCapacity(Conference conf) throws Failure {
		int count = 0;
		for (Client client : getClients(conf.id)) {
			count += (client.type.equals(STREAM_TYPE) || client.type.equals(LEG_TYPE)) ? 0 : 1;
		}
		if (conf.maxClients > 0 && count >= conf.maxClients) {
			throw new Failure("ERROR 58: Number of clients " + (count + 1) + " for conf " + conf.id + " exceeds max of " + conf.maxClients);
		}
	}

	/**
	 * Removes the client and queues its leave event with the reason, plus a Disconnected callout
	 * event when it was a callout or gateway leg.
	 */
	private void drop(Client client, String reason, List<Event> events) {
		m_Clients.remove(client.cuid);
		events.add(clientEvent(4002, client).put("CallingAddress", bare(client.address)).put("Reason", reason));
		if (null != client.calloutID) {
			events.add(calloutEvent(client, "Disconnected").put("Mode", "Normal").put("Reason", reason));
		}
	}

	private Event joined(Client client) {
		String protocol = client.type.equals(STREAM_TYPE) ? "RTP" : "H323";
		// Streams report protocol RTP, every other client H323; CallingAddress drops the TEL: or
		// NAME: prefix.
		return clientEvent(4001, client).put("CallingAddress", bare(client.address)).put("Name", client.name).put("Prot", protocol).put("IP", client.ip);
	}

	private static Event clientEvent(int id, Client client) {
		return new Event(id, CAT_CLIENT).put("ConfId", client.confID).put("CUID", client.cuid).put("Type", client.type);
	}

	private static Event calloutEvent(Client client, String status) {
		return new Event(11004, CAT_CALLOUT).put("ConfId", client.confID).put("Addr", client.address).put("CalloutId", client.calloutID)
			.put("Type", "H323").put("CUID", client.cuid).put("Status", status).put("UserId", client.userID);
	}

	/**
	 * Strips a TEL: or NAME: prefix; other text, and null, come back unchanged.
	 */
	private static String bare(String address) {
		return (null != address && (address.startsWith("TEL:") || address.startsWith("NAME:"))) ? address.substring(address.indexOf(':') + 1) : address;
	}

	private String newCUID() {
		// Eight hex digits of this instance's identity hash followed by the client counter in 24
		// hex digits, 32 digits in all; the first client's CUID ends in ...0001.
		return String.format("%08X%024X", System.identityHashCode(this), ++m_lLastClient);
	}

	private Conference conference(int confID) throws Failure {
		Conference conf = m_Conferences.get(confID);
		if (null == conf) {
			throw new Failure("ERROR 65: bad conference id");
		}
		return conf;
	}

	/** The clients of a conference (any conference for -1) with this CUID or IP. */
	private List<Client> findClients(int confID, String id) throws Failure {
		List<Client> ret = new ArrayList<>();
		for (Client client : m_Clients.values()) {
			if ((confID < 0 || client.confID == confID) && (client.cuid.equalsIgnoreCase(id) || client.ip.equals(id))) {
				ret.add(client);
			}
		}
		if (ret.isEmpty()) {
			throw new Failure("ERROR 67: bad client id");
		}
		return ret;
	}

	/**
	 * With several matches, the first in insertion order is used.
	 */
	private Client findClient(int confID, String id) throws Failure {
		return findClients(confID, id).get(0);
	}

	/** Removes "-c N" from the arguments and answers N, or -1 when there is none. */
	private static int removeConf(List<String> args) throws Failure {
		int i = args.indexOf("-c");
		if (i < 0) {
			return -1;
		}
		args.remove(i);
		return confID(args.remove(i));
	}

	/**
	 * Non-numbers and negative ids both give ERROR 65, so -1 never reaches a lookup as a real id.
	 */
	private static int confID(String value) throws Failure {
		try {
			int id = Integer.parseInt(value);
			if (id >= 0) {
				return id;
			}
		}
		catch (NumberFormatException e) {
			// falls through
		}
		throw new Failure("ERROR 65: bad conference id");
	}

	/** Removes "flag value" from the arguments and answers the value, or null when absent. */
	private static String option(List<String> args, String flag) {
		int i = args.indexOf(flag);
		if (i < 0 || i + 1 >= args.size()) {
			return null;
		}
		args.remove(i);
		return args.remove(i);
	}

	/**
	 * Turns a missing argument, including a negative index such as size()-1 on an empty list, into
	 * ERROR 10.
	 */
	private static String arg(List<String> args, int i) throws Failure {
		if (i < 0 || i >= args.size()) {
			throw new Failure("ERROR 10: bad arguments");
		}
		return args.get(i);
	}

	/**
	 * Accepts on/true and off/false exactly; any other word throws, which execute reports as ERROR
	 * 10.
	 */
	private static boolean onOff(String value) {
		if (value.equals("on") || value.equals("true")) {
			return true;
		}
		if (value.equals("off") || value.equals("false")) {
			return false;
		}
		throw new IllegalArgumentException(value);
	}

	/** The machine's network interfaces with their IPv4 addresses, one "name: ip[, ip]" line each. */
	private static String nics() {
		StringBuilder sb = new StringBuilder();
		try {
			for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				StringBuilder ips = new StringBuilder();
				for (InetAddress address : Collections.list(nic.getInetAddresses())) {
					if (address instanceof Inet4Address) {
						ips.append(ips.length() > 0 ? ", " : "").append(address.getHostAddress());
					}
				}
				if (nic.isUp() && ips.length() > 0) {
					sb.append(sb.length() > 0 ? CRLF : "").append(nic.getName()).append(": ").append(ips);
				}
			}
		}
		catch (SocketException e) {
			// no interfaces to report
		}
		return sb.toString();
	}
}
