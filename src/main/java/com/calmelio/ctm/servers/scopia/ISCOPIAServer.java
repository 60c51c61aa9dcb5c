/*
 * Marks servers of the SCOPIA type, adding nothing to IServer.
 */
package com.calmelio.ctm.servers.scopia;

import com.calmelio.ctm.servers.IServer;

public interface ISCOPIAServer extends IServer {
}
