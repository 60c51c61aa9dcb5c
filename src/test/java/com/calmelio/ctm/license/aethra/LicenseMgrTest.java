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
import com.calmelio.ctm.servers.IServerControl;
import com.calmelio.ctm.servers.sds.IServerPool;

import standin.aethra.AethraMCU;
import standin.cs.CSStandIn;

/** The combined licence (CS and MCU) of the Aethra edition is refused: the MCU reports no licence. */
public class LicenseMgrTest {

	private static AethraMCU mcu;
	private static CSStandIn cs;

	@BeforeClass
	public static void start() throws Exception {
		mcu = new AethraMCU(0, 10).start();
		cs = new CSStandIn(0, null);
		TestServer.edition("aethra");
		TestServer.setting("servers", "scopia", "localhost:" + mcu.getPort());
		TestServer.setting("servers", "cs", "localhost:" + cs.getPort());
		TestServer.start();
		// the MCU control reports its licence refusal once it has asked the MCU
		IServerControl control = (IServerControl) ((IServerPool) ObjectFactory.getObject("ServerPool")).getConferenceControl();
		// The error is polled for because the control records it only after its query to the MCU,
		// which happens after start returns.
		TestServer.await("the MCU control's connection error", () -> null != control.getConnectionStatus().getConnectionError());
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
		mcu.stop();
		cs.close();
	}

	@Test
	public void licenceIsRefusedWithoutAnMCULicence() throws Exception {
		ILicenseMgr licenseMgr = (ILicenseMgr) ObjectFactory.getObject("LicenseMgr");
		try {
			licenseMgr.getLicense();
			fail("licence without MCU licence");
		} catch (LicenseException e) {
			// Comparing the exact class rejects any subclass of LicenseException, which the catch
			// clause would also accept.
			assertEquals(LicenseException.class, e.getClass());
			assertEquals("No license option for desktop client conections", e.getMessage());
		}
	}
}
