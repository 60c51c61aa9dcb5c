/*
 * Read-only view of Conference Server settings: the H.323 port range, extra commands, aliases, the
 * gatekeeper, the NIC used for gatekeeper registration and the XMPP server; ConferenceServer reads
 * aliases, port range and gatekeeper through it.
 */
package com.calmelio.ctm.servers.cs;

import com.calmelio.ctm.conference.IAlias;
import com.calmelio.ctm.servers.IServerConfig;
import com.calmelio.ctm.servers.gk.IGatekeeper;
import com.calmelio.ctm.servers.xmpp.IXMPPServer;

import java.util.Collection;

public interface ICSConfig extends IServerConfig
{
    int[] getH323PortsRange();
    
    public Collection<String> getExtraCommands();

	public Collection<IAlias> getAliasList();

	public IGatekeeper getGatekeeper();

    public String getGKRegNIC();

	public IXMPPServer getXMPPServer();
}
