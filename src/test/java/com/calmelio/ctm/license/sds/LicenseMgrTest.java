package com.calmelio.ctm.license.sds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;
import com.calmelio.ctm.core.settings.ISettingsMgr;
import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.license.ILicense;
import com.calmelio.ctm.license.ILicenseMgr;
import com.calmelio.ctm.license.errors.LicenseNotFoundException;

import standin.cs.CSStandIn;

/** The licence comes from the conference server: none before it answers, then its refusal (no options, no seats). */
public class LicenseMgrTest {

	private static int port;
	private static CSStandIn cs;

	@BeforeClass
	public static void start() throws Exception {
		// Only the port number is kept, so the portal's settings can point at it now and the CS
		// can be started on it later in the test.
		port = TestServer.freePort();
		TestServer.setting("servers", "cs", "localhost:" + port);
		TestServer.setting("serverpool", "timerinterval", "5000");
		TestServer.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
		// cs is still null if the test failed before starting it.
		if (null != cs) {
			cs.close();
		}
	}

	@Test
	public void licenceIsNotFoundThenTheConferenceServersRefusal() throws Exception {
		ILicenseMgr licenseMgr = (ILicenseMgr)ObjectFactory.getObject("licensemgr");
		try {
			licenseMgr.getLicense();
			fail("a licence without a conference server");
		}
		catch (LicenseNotFoundException e) {
			// expected: the CS has not answered yet
		}

		cs = new CSStandIn(port, null);
		ISettingsMgr settings = (ISettingsMgr)ObjectFactory.getObject("settingmgr");
		// The licence setting showhttps becoming true shows that the CS answer has been read,
		// which is why the test waits for it before calling getLicense again.
		TestServer.await("the CS licence", () -> settings.getPropertyAsBoolean("license", "showhttps", false));
		ILicense license = licenseMgr.getLicense();
		assertEquals(0, license.getH323Seats());
		assertEquals(0, license.getTURNSeats());
		assertEquals(0, license.listOptions().length);
		assertFalse(license.hasOption(ILicense.Option.H323));
		assertFalse(license.isNoMediaEncryptionLicense());
	}
}
