package standin.dc;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jcifs.smb.NtlmPasswordAuthentication;

/**
 * Stand-in for a Windows domain controller, the sign-in service of NTLM single sign-on: answers
 * the SMB1 exchange with which jcifs (sso.ntlm.NTLM) asks for an NTLM challenge and has a user's
 * NTLM response checked (negotiate, session setup, tree connect to IPC$), for the users and
 * passwords it is given. Each connection gets its own random challenge; NTLM (v1) and NTLMv2
 * responses are checked against the user's password.
 *
 * <pre>java standin.dc.DomainController &lt;port, 0 for any free one&gt; &lt;user&gt;=&lt;password&gt;...</pre>
 */
public class DomainController implements Closeable {

	private static final int SMB_COM_NEGOTIATE = 0x72;
	private static final int SMB_COM_SESSION_SETUP_ANDX = 0x73;
	private static final int SMB_COM_TREE_CONNECT_ANDX = 0x75;
	private static final int STATUS_LOGON_FAILURE = 0xC000006D;
	private static final int FLAGS2_UNICODE = 0x8000;

	private final ServerSocket server;
	private final Map<String, String> users = new HashMap<String, String>();

	public DomainController(int port, Map<String, String> passwords) throws IOException {
		for (Map.Entry<String, String> entry : passwords.entrySet()) {
			users.put(entry.getKey().toUpperCase(Locale.ROOT), entry.getValue());
		}
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::accept, "standin.dc");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				Thread connection = new Thread(() -> serve(socket), "standin.dc connection");
				connection.setDaemon(true);
				connection.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket socket) {
		byte[] challenge = new byte[8];
		new SecureRandom().nextBytes(challenge);
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			for (byte[] request; null != (request = readMessage(in));) {
				byte[] response = answer(request, challenge);
				// session message header: type 0, 24-bit length
				out.write(new byte[] { 0, (byte) (response.length >> 16), (byte) (response.length >> 8), (byte) response.length });
				out.write(response);
				out.flush();
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	private static byte[] readMessage(DataInputStream in) throws IOException {
		while (true) {
			int type = in.read();
			if (type < 0) {
				return null;
			}
			int length = ((in.readUnsignedByte() & 0x01) << 16) | in.readUnsignedShort();
			byte[] message = new byte[length];
			in.readFully(message);
			if (0 == type) {
				return message;
			}
			// keep-alives and other session packets carry no request
		}
	}

	private byte[] answer(byte[] request, byte[] challenge) {
		int command = request[4] & 0xFF;
		int wordCount = request[32] & 0xFF;
		int bytesAt = 33 + 2 * wordCount + 2;
		switch (command) {
		case SMB_COM_NEGOTIATE:
			return negotiateResponse(request, challenge);
		case SMB_COM_SESSION_SETUP_ANDX: {
			int lmLength = le16(request, 33 + 14);
			int ntLength = le16(request, 33 + 16);
			byte[] nt = Arrays.copyOfRange(request, bytesAt + lmLength, bytesAt + lmLength + ntLength);
			int at = bytesAt + lmLength + ntLength;
			boolean unicode = 0 != (le16(request, 10) & FLAGS2_UNICODE);
			if (unicode && 1 == at % 2) {
				at++;
			}
			String[] account = new String[2];
			for (int i = 0; i < account.length; i++) {
				int end = at;
				while (end < request.length && (0 != request[end] || (unicode && end + 1 < request.length && 0 != request[end + 1]))) {
					end += unicode ? 2 : 1;
				}
				account[i] = new String(request, at, end - at, unicode ? StandardCharsets.UTF_16LE : StandardCharsets.US_ASCII);
				at = end + (unicode ? 2 : 1);
			}
			if (!checkResponse(account[0], account[1], challenge, nt)) {
				return header(request, STATUS_LOGON_FAILURE, 0, 0, new byte[] { 0, 0, 0 });
			}
			// AndX: none; action: not a guest
			return header(request, 0, 100, 0, new byte[] { 3, (byte) 0xFF, 0, 0, 0, 0, 0, 0, 0 });
		}
		case SMB_COM_TREE_CONNECT_ANDX:
			// AndX: none; optional support; service "IPC"
			return header(request, 0, le16(request, 28), 1, new byte[] { 3, (byte) 0xFF, 0, 0, 0, 1, 0, 4, 0, 'I', 'P', 'C', 0 });
		default:
			return header(request, 0, le16(request, 28), le16(request, 24), new byte[] { 0, 0, 0 });
		}
	}

	private static byte[] negotiateResponse(byte[] request, byte[] challenge) {
		// the index of dialect "NT LM 0.12" among the requested ones
		int index = 0;
		int dialect = 0;
		for (int at = 33 + 2 + 1; at < request.length; index++) {
			int end = at;
			while (end < request.length && 0 != request[end]) {
				end++;
			}
			if ("NT LM 0.12".equals(new String(request, at, end - at, StandardCharsets.US_ASCII))) {
				dialect = index;
			}
			at = end + 2;
		}
		byte[] words = new byte[1 + 34 + 2 + 8];
		words[0] = 17;
		put16(words, 1, dialect);
		words[3] = 0x03; // user level security, encrypted passwords
		put16(words, 4, 10); // max mpx count
		put16(words, 6, 1); // max VCs
		put32(words, 8, 16644); // max buffer size
		put32(words, 12, 65536); // max raw size
		put32(words, 20, 0x04 | 0x10 | 0x40); // capabilities: unicode, NT SMBs, NT status codes
		long time = (System.currentTimeMillis() + 11644473600000L) * 10000L;
		put32(words, 24, (int) time);
		put32(words, 28, (int) (time >>> 32));
		words[34] = 8; // challenge length
		put16(words, 35, 8);
		System.arraycopy(challenge, 0, words, 37, 8);
		return header(request, 0, 0, 0, words);
	}

	private boolean checkResponse(String user, String domain, byte[] challenge, byte[] nt) {
		String password = users.get(user.toUpperCase(Locale.ROOT));
		if (null == password || nt.length < 24) {
			return false;
		}
		if (24 == nt.length) {
			return Arrays.equals(nt, NtlmPasswordAuthentication.getNTLMResponse(password, challenge));
		}
		// NTLMv2: HMAC-MD5 over the challenge and the client's blob, keyed by user and domain (jcifs
		// sends the domain upper-cased, and "?" for none)
		for (String name : new String[] { domain, "?".equals(domain) ? "" : domain.toLowerCase(Locale.ROOT) }) {
			try {
				Mac hmac = Mac.getInstance("HmacMD5");
				hmac.init(new SecretKeySpec(NtlmPasswordAuthentication.nTOWFv2(name, user, password), "HmacMD5"));
				hmac.update(challenge);
				hmac.update(nt, 16, nt.length - 16);
				if (Arrays.equals(hmac.doFinal(), Arrays.copyOf(nt, 16))) {
					return true;
				}
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	/** The request's header turned into a response's, followed by the words and bytes. */
	private static byte[] header(byte[] request, int status, int uid, int tid, byte[] wordsAndBytes) {
		byte[] response = new byte[32 + wordsAndBytes.length];
		System.arraycopy(request, 0, response, 0, 32);
		put32(response, 5, status);
		response[9] = (byte) 0x88; // a response, case-insensitive names
		put16(response, 10, 0xC001); // unicode, NT status codes, long names
		put16(response, 24, tid);
		put16(response, 28, uid);
		System.arraycopy(wordsAndBytes, 0, response, 32, wordsAndBytes.length);
		return response;
	}

	private static int le16(byte[] b, int at) {
		return (b[at] & 0xFF) | ((b[at + 1] & 0xFF) << 8);
	}

	private static void put16(byte[] b, int at, int value) {
		b[at] = (byte) value;
		b[at + 1] = (byte) (value >> 8);
	}

	private static void put32(byte[] b, int at, int value) {
		put16(b, at, value);
		put16(b, at + 2, value >> 16);
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> passwords = new HashMap<String, String>();
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			passwords.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		DomainController dc = new DomainController(Integer.parseInt(args[0]), passwords);
		System.out.println("Domain controller stand-in at 127.0.0.1:" + dc.getPort() + " for " + passwords.keySet());
		Thread.currentThread().join();
	}
}
