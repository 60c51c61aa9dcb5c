package standin.mcu;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the server end of one MCU / iCM XML API connection: cuts the byte stream into the
 * {@code <MCU_XML_API>} documents the client writes, hands each to the stand-in and writes the
 * stand-in's responses and notifications back as single documents.
 */
final class XmlApiLink implements Runnable {

	static final String ROOT = "MCU_XML_API";
	private static final byte[] END = ("</" + ROOT + ">").getBytes(StandardCharsets.US_ASCII);

	private final Socket m_Socket;
	private final McuStandIn m_Owner;
	private final OutputStream m_Out;
	/** Set by RegUnreg_For_All_Notifications_Request; only registered links get notifications. */
	volatile boolean registered;

	XmlApiLink(Socket socket, McuStandIn owner) throws IOException {
		m_Socket = socket;
		m_Owner = owner;
		m_Out = socket.getOutputStream();
	}

	String getRemoteAddress() {
		return m_Socket.getInetAddress().getHostAddress();
	}

	public void run() {
		ByteArrayOutputStream pending = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			InputStream in = m_Socket.getInputStream();
			for (int n; (n = in.read(buffer)) > 0;) {
				pending.write(buffer, 0, n);
				byte[] data = pending.toByteArray();
				int start = 0;
				for (int end; (end = indexOf(data, END, start)) >= 0; start = end + END.length) {
					m_Owner.onDocument(this, Arrays.copyOfRange(data, start, end + END.length));
				}
				pending.reset();
				pending.write(data, start, data.length - start);
			}
		} catch (IOException e) {
			// connection closed by the peer or by stop()
		} finally {
			close();
			m_Owner.onClosed(this);
		}
	}

	/** Writes one document; a broken connection is closed and reported through run(). */
	synchronized void write(String type, String name, CharSequence body) {
		String xml = "<" + ROOT + "><" + type + "><" + name + ">" + body + "</" + name + "></" + type + "></" + ROOT + ">";
		try {
			m_Out.write(xml.getBytes(StandardCharsets.UTF_8));
			m_Out.flush();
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

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
