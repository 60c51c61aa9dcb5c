package com.calmelio.ctm.servers.cs;

import com.calmelio.ctm.conference.IAlias;
import com.calmelio.ctm.net.NetAddress;
import com.calmelio.ctm.net.RegistrationStatus;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.IServerControl;
import com.calmelio.ctm.servers.Server;
import com.calmelio.ctm.servers.errors.ServerControlException;
import com.calmelio.ctm.servers.gk.IGatekeeper;
import com.calmelio.ctm.servers.xmpp.IXMPPServer;

import java.net.UnknownHostException;
import java.util.Collection;

/**
 * Conference Server settings. Every setter below casts getServerConfig() to CSConfig, so a
 * CSConfig must be installed before any of them is called.
 */
public class ConferenceServer extends Server implements IConferenceServer
{
	public static final int DEFAULT_PORT = 7641;
	private static final int DEFAULT_MAX_PORTS = 400;

    private String m_sVirtualAddress;
    private int m_iMaxPorts = DEFAULT_MAX_PORTS;
    private int m_iPortsLimit = -1;
    private boolean m_bTURNEnabled = true;

	/**
	 * Creates ConferenceServer instance with explicitly specified public and private addresses
	 *
	 * @param publicaddress the public interface IP address and port
	 * @param privateAddress the private interface IP address and port
	 */
    public ConferenceServer(NetAddress publicaddress, NetAddress privateAddress)
    {
        super(publicaddress, privateAddress);
        // Must stay a CSConfig: the H.323, alias, gatekeeper and XMPP setters all cast to it.
        setServerConfig(new CSConfig());
    }

	/**
     * Creates ConferenceServer instance with the specified public network address
     *
     * @param sAddress public network address
     * @see com.calmelio.ctm.net.NetAddress
     */
    public ConferenceServer(String sAddress)
    {
        // Only a public address is set here, and DEFAULT_PORT is passed to parseAddressString.
        super(parseAddressString(sAddress, DEFAULT_PORT), null);
        setServerConfig(new CSConfig());
    }

    /** Creates ConferenceServer instance as an exact copy of the specified one */
    public ConferenceServer(IConferenceServer server)
    {
        // Only the four fields below are copied here.
        super(server);

        m_sVirtualAddress = server.getVirtualAddress();
        m_iMaxPorts = server.getMaxPorts();
        m_iPortsLimit = server.getPortsLimit();
        m_bTURNEnabled = server.isTURNEnabled();
    }

    /** {@inheritDoc} */
    @Override
    public IServer.Type getServerType()
    {
        return IServer.Type.CS;
    }

    /** Sets port range to be used by H.323 protocol */
    public void setH323PortsRange(int[] h323PortsRange)
    {
    	// A null range skips every check and is passed on to the config as is.
    	if (null != h323PortsRange)
    	{
    	    if (h323PortsRange.length != 2)
    	        throw new IllegalArgumentException("Invalid port range: array size is not 2");
    	    
    	    // Together with the 100-port rule, the start can be at most 65435. The smallest
    	    // accepted range is [2326, 2426]; [2326, 2425] is rejected.
    	    if (h323PortsRange[0] < 2326 || h323PortsRange[1] > 65535)
    	        throw new IllegalArgumentException("Invalid port range: should be between 2326 and 65535");
    	    
    	    if (h323PortsRange[1] < h323PortsRange[0] + 100)
    	        throw new IllegalArgumentException("Invalid port range: should be at least 100 ports in a range");
    	}

    	((CSConfig) getServerConfig()).setH323PortsRange(h323PortsRange);
    }

    /** Sets self alias to be used by H.323 protocol */
    public void setAlias(IAlias.Type type, String sValue)
    {
    	((CSConfig) getServerConfig()).setAlias(type, sValue);
    }

    /** Configures Conference Server to register with the specified gatekeeper */
    public void setGatekeeper(IGatekeeper gatekeeper)
    {
    	((CSConfig) getServerConfig()).setGatekeeper(gatekeeper);
        // Must follow setGatekeeper: updateGKRegNIC reads the gatekeeper back from the config.
        updateGKRegNIC();
    }

    /** Configures Conference Server to register with the specified XMPP server */
    public void setXMPPServer(IXMPPServer server)
    {
    	((CSConfig) getServerConfig()).setXMPPServer(server);
    }

    /** Configures Conference Server to be able to allocate specified number of ports for conferencing */
    public void setMaxPorts(int iMaxPorts)
    {
        // Zero or negative input resets the value to 400 instead of being stored.
        m_iMaxPorts = (iMaxPorts > 0) ? iMaxPorts : DEFAULT_MAX_PORTS;
    }

    /** Configures Conference Server to be able to allocate no more than specified number of ports for conferencing */
    public void setPortsLimit(int iPorts)
    {
    	// Any value is stored without checks; until this is called it stays -1.
    	m_iPortsLimit = iPorts;
    }

    /** Enables or disables Conference Server's Relay Mode */
    public void setTURNEnabled(boolean bEnabled)
    {
    	m_bTURNEnabled = bEnabled;
    }

    /** {@inheritDoc} */
    @Override
    public void setPublicAddress(NetAddress address)
    {
        super.setPublicAddress(address);

        // Runs after super so the NIC is taken from the new address.
        updateGKRegNIC();
    }

    /** {@inheritDoc} */
    @Override
    public void setPrivateAddress(NetAddress address)
    {
        super.setPrivateAddress(address);

        updateGKRegNIC();
    }

    /** Sets virtual address to be used as a mask in NAT traversal */
    public void setVirtualAddress(String sAddress)
    {
    	 // An empty string is stored as null, so the getter never returns "".
    	 m_sVirtualAddress = (null != sAddress && sAddress.length() > 0) ? sAddress : null;
    }

    /** {@inheritDoc} */
    @Override
    public ICSLicense getLicense()
    {
    	try
    	{
    		return ((ICSControl) getServerControl()).getLicense();
    	}
    	catch (ServerControlException ex)
    	{
    		// Any control failure is reported as a null license rather than thrown.
    		return null;
    	}
    }

    /** {@inheritDoc} */
    @Override
    public String getVirtualAddress()
    {
        return m_sVirtualAddress;
    }

    /** {@inheritDoc} */
    @Override
    public RegistrationStatus getGKRegistrationStatus()
    {
    	// There are three outcomes: NOTREGISTERED when no gatekeeper is set, the server's answer
    	// when connected, and UNKNOWN when not connected or the query fails.
    	IGatekeeper gk = ((ICSConfig) getServerConfig()).getGatekeeper();
    	if (null != gk)
    	{
    		IServerControl control = getServerControl();
        	if (control.getConnectionStatus().isConnected())
        	{
        		try
				{
	    	    	return ((ICSControl) control).getRegistrationStatus(gk);
				}
	    		catch (ServerControlException error)
				{
					// status falls back to UNKNOWN below
				}
        	}

        	return new RegistrationStatus(RegistrationStatus.Status.UNKNOWN);
    	}

    	return new RegistrationStatus(RegistrationStatus.Status.NOTREGISTERED,
    			"Conference Server is not configured with H.323 gatekeeper");
    }

    /** {@inheritDoc} */
    @Override
    public String getAlias(IAlias.Type type)
    {
    	Collection<IAlias> aliases = ((ICSConfig) getServerConfig()).getAliasList();
    	if (null != aliases)
    	{
    		// The first alias of the requested type wins. The result is null when the list is null
    		// or nothing matches.
    		for (IAlias alias : aliases)
    		{
    			if (alias.getAliasType().equals(type))
    				return alias.getValue();
    		}
    	}

        return null;
    }

    /** {@inheritDoc} */
    @Override
    public int[] getH323PortsRange()
    {
    	return ((ICSConfig) getServerConfig()).getH323PortsRange();
    }

    /** {@inheritDoc} */
    @Override
    public int getMaxPorts()
    {
        return m_iMaxPorts;
    }

    /** {@inheritDoc} */
    @Override
    public int getPortsLimit()
    {
    	return m_iPortsLimit;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isTURNEnabled()
    {
    	return m_bTURNEnabled;
    }

    /** Sets the NIC used for gatekeeper registration: the private address if present, otherwise the public one */
    private void updateGKRegNIC()
    {
    	CSConfig config = (CSConfig) getServerConfig();
    	IGatekeeper gatekeeper = config.getGatekeeper();
    	if (null != gatekeeper)
    	{
            // The private address is preferred, so setting either address can change the
            // registration NIC.
            NetAddress address = getPrivateAddress();
            if (null == address)
            {
                address = getPublicAddress();
            }
            
            try
			{
            	config.setGKRegNIC(address.getIP());
			}
            catch (UnknownHostException e)
			{
                // An unresolvable address surfaces as an unchecked exception from the address and
                // gatekeeper setters.
                throw new RuntimeException("Could not resolve Conference Server address: " + e.getMessage(), e);
			}
    	}
    	else
    	{
    		// With no gatekeeper the NIC is cleared, so a stale NIC never outlives its gatekeeper.
    		config.setGKRegNIC(null);
    	}
    }
}
