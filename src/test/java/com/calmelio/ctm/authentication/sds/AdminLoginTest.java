/*
 * Tests LoginHelper's administrator login in the ADMIN context against credentials written into
 * the copied settings before the server starts. The stored password is encrypted for storage,
 * while each attempt sends the password encrypted with KEY and passes KEY alongside it.
 */
package com.calmelio.ctm.authentication.sds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;
import com.calmelio.ctm.directory.UserRole;
import com.calmelio.ctm.encryption.BlowfishEncryptor;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.errors.LoginFailedException;
import com.calmelio.ctm.jsp.sds.login.LoginHelper;

/** The administrator's login: JAAS entry AdminPortal of data/jaas.config, LocalLoginModule. */
public class AdminLoginTest {

	/**
	 * The same key encrypts the password and is passed to login, so the login side can decrypt
	 * what was sent.
	 */
	private static final String KEY = "220DADB4C491573AF92061F9083FCFFF";

	@BeforeClass
	public static void start() throws Exception {
		TestServer.setting("authorization", "admin.login", "admin");
		TestServer.setting("authorization", "admin.password", new BlowfishEncryptor().encryptForStorage("admin", "s3cret"));
		TestServer.setting("settings", "systemid", "system-1");
		TestServer.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
	}

	@Test
	public void adminLogsInToTheAdminPortal() throws Exception {
		Authentication auth = new Authentication();
		LoginHelper.login(auth, "admin", new BlowfishEncryptor().encrypt(KEY, "s3cret"), KEY, LoginHelper.Context.ADMIN);
		assertEquals(UserRole.ADMIN, auth.getUserRole());
		// The administrator's user ID is the systemid setting, here system-1.
		assertEquals("system-1", auth.getUserID());
		assertEquals("admin", auth.getLoginName());
	}

	@Test
	public void wrongPasswordOrOtherNameFails() throws Exception {
		// Each pair must throw LoginFailedException; if login returns, the login passed and the
		// test fails.
		for (String[] attempt : new String[][] { { "admin", "wrong" }, { "someone", "s3cret" } }) {
			try {
				LoginHelper.login(new Authentication(), attempt[0], new BlowfishEncryptor().encrypt(KEY, attempt[1]), KEY,
						LoginHelper.Context.ADMIN);
				fail("logged in as " + attempt[0]);
			} catch (LoginFailedException e) {
				// FailedLoginException / AccountNotFoundException of LocalLoginModule
			}
		}
	}
}
