package com.calmelio.ctm.servers.gk;

import com.calmelio.ctm.servers.IServer;

/**
 * Gatekeeper interface
 */
public interface IGatekeeper extends IServer {

}
