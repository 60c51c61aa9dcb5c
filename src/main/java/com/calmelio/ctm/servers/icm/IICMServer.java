/*
 * Adds the ICM edition and whether TLS is forced to the SCOPIA server view.
 */
package com.calmelio.ctm.servers.icm;

import com.calmelio.ctm.icm.ServerEdition;
import com.calmelio.ctm.servers.scopia.ISCOPIAServer;

public interface IICMServer extends ISCOPIAServer {

	ServerEdition getEdition();
	
	boolean getForceTLS();
}
