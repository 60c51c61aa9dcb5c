/*
 * Marks a server as XMPP; it declares nothing beyond IServer.
 */
package com.calmelio.ctm.servers.xmpp;

import com.calmelio.ctm.servers.IServer;

public interface IXMPPServer extends IServer {

}
