/*
 * Adds MCU operations to the SCOPIA control: reading licenses and port count, and starting or
 * ending a desktop conference, each throwing ServerControlException on failure.
 */
package com.calmelio.ctm.servers.aethra;

import com.calmelio.ctm.aethra.License;
import com.calmelio.ctm.servers.errors.ServerControlException;
import com.calmelio.ctm.servers.scopia.ISCOPIAControl;

public interface IMCUControl
	extends ISCOPIAControl {
	public License[] getLicenseList()
		throws ServerControlException;

	public void initDesktopConference()
		throws ServerControlException;

	public void terminateDesktopConference()
		throws ServerControlException;

	public int getPorts()
		throws ServerControlException;
}
