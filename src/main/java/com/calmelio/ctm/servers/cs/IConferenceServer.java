package com.calmelio.ctm.servers.cs;

import com.calmelio.ctm.conference.IAlias;
import com.calmelio.ctm.net.RegistrationStatus;
import com.calmelio.ctm.servers.IServer;

/**
 * ConferenceServer returns a null license when the control query fails and an UNKNOWN registration
 * status when the server is not connected.
 */
public interface IConferenceServer extends IServer
{
    /** Returns license details reported by CS Server */
    ICSLicense getLicense();

    /** Returns virtual IP address that CS reports for NAT traversal */
    String getVirtualAddress();

    /** Returns H.323 gatekeeper registration status reported by CS Server */
    RegistrationStatus getGKRegistrationStatus();

    /** Returns the specified alias reported by CS Server */
    String getAlias(IAlias.Type type);

    /** Returns port range reserved for H.323 calls */
    int[] getH323PortsRange();

    /** Returns maximum number of ports for conferencing reported by CS Server */
    int getMaxPorts();

    /** Returns maximum number of UDP ports for conferencing allowed by CS Server */
    int getPortsLimit();

    /** Returns TRUE if TURN mode is enabled on this CS server, otherwise returns FALSE */
    boolean isTURNEnabled();
}
