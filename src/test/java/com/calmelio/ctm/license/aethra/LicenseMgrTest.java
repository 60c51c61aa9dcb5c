package com.calmelio.ctm.license.aethra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;
import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.license.ILicenseMgr;
import com.calmelio.ctm.license.errors.LicenseException;

import standin.aethra.AethraMCU;

/** The combined licence of the Aethra edition is refused when the MCU reports no licence. */
public class LicenseMgrTest {

	private static AethraMCU mcu;

	@BeforeClass
	public static void start() throws Exception {
		mcu = new AethraMCU(0, 10).start();
		TestServer.edition("aethra");
		TestServer.setting("servers", "scopia", "localhost:" + mcu.getPort());
		TestServer.setting("servers", "cs", null);
		TestServer.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
		mcu.stop();
	}

	@Test
	public void licenceIsRefusedWithoutAnMCULicence() throws Exception {
		ILicenseMgr licenseMgr = (ILicenseMgr) ObjectFactory.getObject("LicenseMgr");
		try {
			licenseMgr.getLicense();
			fail("licence without MCU licence");
		} catch (LicenseException e) {
			assertEquals(LicenseException.class, e.getClass());
			assertEquals("No license option for desktop client conections", e.getMessage());
		}
	}
}
