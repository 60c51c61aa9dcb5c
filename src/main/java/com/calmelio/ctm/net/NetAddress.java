package com.calmelio.ctm.net;

import com.calmelio.ctm.util.StringUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Representation of a network address (host and port).
 * 
 */

public class NetAddress
{
	private String m_sHost;
	private int m_iPort;
	
	/**
	 * A positive port wins and sHost is kept as given, with empty becoming null. Otherwise the
	 * port may follow a single colon: host:5060 gives host and 5060, while an IPv6 literal such
	 * as fe80::1 stays the host. A bad or negative port becomes 0.
	 */
	public NetAddress(String sHost, int iPort)
	{
		if (iPort > 0)
		{
    		m_sHost = (null != sHost && sHost.length() > 0) ? sHost : null;
    		m_iPort = iPort;
		}
		else if (null != sHost && sHost.length() > 0)
		{
			int ind = sHost.indexOf(':');
			// A leading colon (ind 0) is not treated as a separator; the whole string stays the
			// host with port 0.
			if (ind > 0 && ind == sHost.lastIndexOf(':'))
			{
				m_sHost = sHost.substring(0, ind);
				try
				{
					ind++; // ++ to move index to the next char
					m_iPort = Integer.parseInt(sHost.substring(ind));
					if (m_iPort < 0)
					{
						m_iPort = 0;
					}
				}
				catch (NumberFormatException ex)
				{
					m_iPort = 0;
				}
			}
			else
			{
				// just address without port
				m_sHost = sHost;
                m_iPort = 0;
            }
		}
		else
		{
			m_sHost = null;
			m_iPort = 0;
		}
	}
	
	public NetAddress(String sHost)
	{
		this(sHost, 0);
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (null == obj)
		{
			return false;
		}
		
		try
        {
			// An argument that is not a NetAddress fails this cast, and the method returns false.
			NetAddress address = (NetAddress)obj;
			if (m_iPort != address.getPort())
			{
				return false;
			}
			
			if (false != StringUtils.compare(m_sHost, address.getHost()) )
			{
				return true;
			}
		}
		catch (ClassCastException ex)
		{
			// silently ignored
		}
		return false;
	}
	
    @Override
    public int hashCode()
    {
	    // Uses the same two fields that equals compares; a null host contributes 0.
	    int hash = 1;
	    // append host
	    hash = hash * 31 + (null == m_sHost ? 0 : m_sHost.hashCode());
	    // append port
	    hash = hash * 31 + m_iPort;
	    
	    return hash;
    }
	
	public String getHost()
	{
		return m_sHost;
	}
	
	/**
	 * Returns the host unchanged when it is already an IP, otherwise the result of its DNS lookup;
	 * null when there is no host.
	 */
	public String getIP() throws UnknownHostException
	{
		String sIP = null;
		if (null != m_sHost)
		{
    		if (StringUtils.isValidIP(m_sHost))
    		{
    			sIP = m_sHost;
    		}
    		else
    		{
    			sIP = InetAddress.getByName(m_sHost).getHostAddress();
    		}
		}
		return sIP;
	}
	
	public InetAddress getNetAddress() throws UnknownHostException	{
		if (null != m_sHost)
		{
    		return InetAddress.getByName(m_sHost);
		}
		return null;
	}
	
	public int getPort()
	{
		return m_iPort;
	}
	
    @Override
    public String toString()
    {
    	// The host is lowercased here, and port 0 is omitted.
    	if (null != m_sHost)
    	{
    		StringBuilder sb = new StringBuilder(m_sHost.toLowerCase());
    		if (m_iPort > 0)
    		{
    			sb.append(":");
    			sb.append(String.valueOf(m_iPort));
    		}
    		return sb.toString();
    	}
    	return "";// without a host the port is not shown either
    }
}
