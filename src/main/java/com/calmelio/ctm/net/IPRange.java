package com.calmelio.ctm.net;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An IP address found in the public method will be converted to a 32-bit integer using the following formula.
 * <p>
 * ipVal = ((      A      * 16777216)
 * + (      B      * 65536)
 * + (      C      * 256)
 * + (      D)
 * </p>
 *
 * Where A, B, C and D are most significant byte to least significant byte.
 *
 */
public class IPRange
{
	private final String	m_sLowIP;
	private final String	m_sHighIP;
	private final long		m_lLowBound;
	private final long		m_lHighBound;
	private final long		m_lGap;
	
	public static long ip2dec(String ip)
	{
		long ret = -1;
		if (null != ip && ip.length() > 0)
		{
			try
			{
				// Octets missing at the end stay 0, so 10.1 gives 10*16777216 + 1*65536 =
				// 167837696.
				long[] n = new long[]{0, 0, 0, 0};
				int curr = 0;
				int next;
				final int max = ip.length();
				int count = 0;
				do
				{
					next = ip.indexOf(".", curr);
					if (next < 0)
					{
						// end of loop
						if (curr < max)
						{
							n[count] = Integer.parseInt(ip.substring(curr));
						}
						count = 4;
					}
					else
					{
						n[count] = Integer.parseInt(ip.substring(curr, next));
						curr = next + 1;
						++count;
					}
				} while (count < 4);
				
				ret = n[0] * 16777216 + n[1] * 65536 + n[2] * 256 + n[3];
				
			}
			catch(NumberFormatException ex)
			{
				try
				{
					// Any non-numeric part sends the input here: it is resolved as a host name and
					// its address text is converted instead. Only IPv4 addresses can be converted.
					InetAddress addr = InetAddress.getByName(ip);
					ret = (addr instanceof Inet4Address) ? ip2dec(addr.getHostAddress()) : -1;
				}
				catch(UnknownHostException ex1)
				{
					ret = -1;
				}
			}
		}
		return ret;
	}
	
	public IPRange(String sIP1, String sIP2)
	{
		long l1 = ip2dec(sIP1);
		long l2 = ip2dec(sIP2);
		
		// Bounds are ordered so that low <= high whatever the argument order. A lower bound that
		// failed to parse (-1) becomes 0, so the range starts at 0.0.0.0.
		if (l1 < l2)
		{
			if (l1 < 0)
			{
				l1 = 0;
			}
			m_sLowIP = sIP1;
			m_sHighIP = sIP2;
			m_lLowBound = l1;
			m_lHighBound = l2;
		}
		else
		{
			if (l2 < l1 && l2 < 0)
			{
				l2 = 0;
			}
			m_sLowIP = sIP2;
			m_sHighIP = sIP1;
			m_lLowBound = l2;
			m_lHighBound = l1;
		}
		m_lGap = m_lHighBound - m_lLowBound;
	}
	
	public long getGap()
	{
		return m_lGap;
	}
	
	public long getHighBound()
	{
		return m_lHighBound;
	}
	
	public String getHighIP()
	{
		return m_sHighIP;
	}
	
	public long getLowBound()
	{
		return m_lLowBound;
	}
	
	public String getLowIP()
	{
		return m_sLowIP;
	}
	
	/**
	 * Checks whether the IP lies within this range.
	 *
	 * @param sIP		String, IP address
	 */
	public boolean isInRange(String sIP)
	{
		// Null is never in range; both bounds are inclusive.
		if (null != sIP)
		{
    		long dec = ip2dec(sIP);
    		return (dec >= m_lLowBound && dec <= m_lHighBound);
		}
		return false;
	}
	
    @Override
	public String toString()
    {
    	return m_sLowIP + '-' + m_sHighIP;
    }
}
