// Stand-in for the servlet host's session IDs: the code was written for a host (Tomcat) whose
// session IDs are 32 upper-case hex digits, and the HTTP API uses the session ID a client sends as
// the hex Blowfish key of passwords and PINs. WEB-INF/jetty-web.xml installs this under Jetty
// (jetty:run and the tests); other hosts ignore that file.
package standin.host;

import java.security.SecureRandom;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.session.DefaultSessionIdManager;

public class TomcatSessionIdManager extends DefaultSessionIdManager {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private final SecureRandom m_Random = new SecureRandom();

	public TomcatSessionIdManager(Server server) {
		super(server);
		// no ".node0" suffix: the cookie value is the session ID itself
		setWorkerName("");
	}

	@Override
	public String newSessionId(long seedTerm) {
		byte[] bytes = new byte[16];
		m_Random.nextBytes(bytes);
		char[] id = new char[32];
		for (int i = 0; i < bytes.length; i++) {
			id[2 * i] = HEX[(bytes[i] >> 4) & 0xF];
			id[2 * i + 1] = HEX[bytes[i] & 0xF];
		}
		return new String(id);
	}
}
