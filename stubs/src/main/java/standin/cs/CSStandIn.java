/*
 * Stand-in for the conference server (CS) telnet service: a small working TCP server that speaks
 * the CS text protocol the way the clients in cs.telnet (NIO and blocking telnet handlers) and
 * servers.cs (CSControl) expect it. Each connection logs in (greeting ending in "> ", optional
 * password, prompt byte, unit separator, unicode), then gets one reply per command line, ended by
 * the prompt byte. A connection that sends "telnet-event" becomes an event channel: it gets the
 * events of its categories (fields "Name=Value" joined by the unit separator) and a watchdog event
 * every two seconds. The state lives in CSState. As a licence source it always reports no licence.
 *
 * Start by hand: mvn -q exec:java -Dexec.mainClass=standin.cs.CSStandIn -Dexec.args="[port, default 17641] [password]"
 */
package standin.cs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CSStandIn {
	static final long CAT_WATCHDOG = 0x100;

	private final ServerSocket m_Server;
	private final String m_sPassword;
	private final CSState m_State = new CSState();
	private final List<Session> m_Sessions = new CopyOnWriteArrayList<>();
	private final List<String> m_Commands = Collections.synchronizedList(new ArrayList<String>());
	private final ScheduledExecutorService m_Watchdog = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "cs-standin-watchdog"));
	private volatile boolean m_bVerbose;

	/**
	 * Binds the port (0 picks a free one) and starts accepting connections.
	 * @param password telnet password the clients must give, or null for none
	 */
	public CSStandIn(int port, String password) throws IOException {
		m_sPassword = password;
		m_Server = new ServerSocket();
		m_Server.setReuseAddress(true);
		m_Server.bind(new InetSocketAddress(port));
		daemon(this::accept, "cs-standin-accept").start();
		m_Watchdog.scheduleAtFixedRate(this::watchdog, 2, 2, TimeUnit.SECONDS);
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 17641;
		CSStandIn cs = new CSStandIn(port, args.length > 1 ? args[1] : null);
		cs.m_bVerbose = true;
		System.out.println("Conference server stand-in " + CSState.VERSION + " listening on port " + cs.getPort()
				+ (null != cs.m_sPassword ? " (password required)" : "") + "; no licence is reported");
		Thread.currentThread().join();		// serves until the process is stopped
	}

	public int getPort() {
		return m_Server.getLocalPort();
	}

	public CSState getState() {
		return m_State;
	}

	/** Every command line received so far (passwords masked), in order. */
	public List<String> getCommands() {
		synchronized (m_Commands) {
			return new ArrayList<>(m_Commands);
		}
	}

	/** Stops listening and drops every connection; the state goes with this instance. */
	public void close() {
		m_Watchdog.shutdownNow();
		try {
			m_Server.close();
		}
		catch (IOException e) {
			// already closed
		}
		for (Session session : m_Sessions) {
			session.close();
		}
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	private void accept() {
		while (!m_Server.isClosed()) {
			try {
				Session session = new Session(m_Server.accept());
				m_Sessions.add(session);
				daemon(session, "cs-standin-session").start();
			}
			catch (IOException e) {
				// closed
			}
		}
	}

	private void watchdog() {
		CSState.Event event = new CSState.Event(1, CAT_WATCHDOG);
		for (Session session : m_Sessions) {
			session.send(event);
		}
	}

	private void log(String text) {
		m_Commands.add(text);
		if (m_bVerbose) {
			System.out.println("[cs-standin] " + text);
		}
	}

	/** Hands the events of one command to every event channel subscribed to their category. */
	private void dispatch(List<CSState.Event> events) {
		for (CSState.Event event : events) {
			for (Session session : m_Sessions) {
				session.send(event);
			}
		}
	}

	/** One telnet connection: login state, prompt, separator and event subscription. */
	final class Session implements Runnable {
		private final Socket m_Socket;
		private OutputStream m_Out;
		private String m_sPrompt;			// null until the client sets one: replies then end in CRLF
		private char m_UnitSeparator = 28;
		private boolean m_bUnicode;
		private boolean m_bAuthenticated = (null == m_sPassword);
		private volatile long m_lMask;		// 0 until the connection subscribes to events

		Session(Socket socket) {
			m_Socket = socket;
		}

		char getUnitSeparator() {
			return m_UnitSeparator;
		}

		boolean isUnicode() {
			return m_bUnicode;
		}

		@Override
		public void run() {
			try (Socket socket = m_Socket) {
				m_Out = socket.getOutputStream();
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				write("Conference Server stand-in " + CSState.VERSION + "\r\nConnected to "
						+ socket.getInetAddress().getHostAddress() + " (" + socket.getLocalAddress().getHostAddress() + ")> ");
				for (String line; null != (line = in.readLine());) {
					if (!handle(line)) {
						break;
					}
				}
			}
			catch (IOException e) {
				// connection dropped
			}
			finally {
				m_Sessions.remove(this);
			}
		}

		void close() {
			try {
				m_Socket.close();
			}
			catch (IOException e) {
				// already closed
			}
		}

		private boolean handle(String line) throws IOException {
			List<String> args = CSState.tokens(line);
			String word = args.isEmpty() ? "" : args.remove(0);
			log(m_Socket.getInetAddress().getHostAddress() + ":" + m_Socket.getPort() + " > " + (word.equals("password") ? "password ****" : line));
			if (word.equals("password")) {
				m_bAuthenticated = (null == m_sPassword) || (!args.isEmpty() && m_sPassword.equals(args.get(0)));
				write((m_bAuthenticated ? "OK" : "ERROR 33: invalid password") + "\r\n");
			}
			else if (word.equals("quit") || word.equals("exit")) {
				return false;
			}
			else if (!m_bAuthenticated) {
				reply("ERROR 32: password required");
			}
			else if (word.equals("prompt") && args.size() == 1) {
				m_sPrompt = String.valueOf((char)Integer.parseInt(args.get(0)));
				reply("OK");
			}
			else if (word.equals("unit-separator") && args.size() == 1) {
				m_UnitSeparator = (char)Integer.parseInt(args.get(0));
				reply("OK");
			}
			else if (word.equals("unicode") && args.size() == 1) {
				m_bUnicode = args.get(0).equals("on");
				reply("OK");
			}
			else if (word.equals("telnet-event")) {
				telnetEvent(args);
			}
			else {
				List<CSState.Event> events = new ArrayList<>();
				reply(m_State.execute(this, word, args, line, events));
				dispatch(events);
			}
			return true;
		}

		/** "telnet-event [or|andnot] MASK [-k QUERYID -u CATEGORIES]" */
		private void telnetEvent(List<String> args) throws IOException {
			String op = (!args.isEmpty() && (args.get(0).equals("or") || args.get(0).equals("andnot"))) ? args.remove(0) : null;
			long mask;
			try {
				mask = Long.parseLong(args.get(0));
			}
			catch (RuntimeException e) {
				reply("ERROR 10: bad event mask");
				return;
			}
			if (null == op) {
				m_lMask = mask;
				// a new subscription is answered twice: the mask, then the watchdog period
				reply("Telnet events: mask 0x" + Long.toHexString(mask));
				reply("Watchdog events every 2 seconds");
			}
			else {
				m_lMask = op.equals("or") ? m_lMask | mask : m_lMask & ~mask;
				reply("Telnet events: mask 0x" + Long.toHexString(m_lMask));
			}
			int k = args.indexOf("-k"), u = args.indexOf("-u");
			if (k > 0 && u > 0 && u + 1 < args.size()) {
				for (CSState.Event event : m_State.catchUp(Long.parseLong(args.get(u + 1)), Integer.parseInt(args.get(k + 1)))) {
					send(event);
				}
			}
		}

		private void reply(String body) throws IOException {
			write(body + (null != m_sPrompt ? m_sPrompt : "\r\n"));
		}

		/** Writes the event if this connection subscribed to its category. */
		void send(CSState.Event event) {
			if (null == m_sPrompt || 0 == (m_lMask & event.category)) {
				return;
			}
			StringBuilder sb = new StringBuilder();
			sb.append("Id=").append(event.id).append(m_UnitSeparator).append("Cat=").append(Long.toHexString(event.category));
			if (null != event.queryID) {
				sb.append(m_UnitSeparator).append("QueryId=").append(event.queryID);
			}
			for (Map.Entry<String, String> field : event.fields.entrySet()) {
				String value = field.getValue();
				if (field.getKey().equals("Name") && m_bUnicode && event.id == 4001) {
					sb.append(m_UnitSeparator).append("UName=").append(CSState.hexUTF16(value));
				}
				sb.append(m_UnitSeparator).append(field.getKey()).append('=').append(value);
			}
			try {
				write(sb.append(m_sPrompt).toString());
			}
			catch (IOException e) {
				close();
			}
		}

		private synchronized void write(String text) throws IOException {
			m_Out.write(text.getBytes(StandardCharsets.UTF_8));
			m_Out.flush();
		}
	}
}
