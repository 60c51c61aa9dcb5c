/*
 * Resolves and compares host addresses through the JDK's InetAddress and NetworkInterface lookups,
 * all in static methods. The compareAddresses overloads chain: the string pair resolves its first
 * name, the mixed form resolves its second, and each resolved pair reaches the InetAddress form,
 * where a local-host address also matches loopback. Comparison and isLocalIP failures are logged
 * and yield false.
 */
package com.calmelio.ctm.net;

import com.calmelio.ctm.util.DebugHelper;
import com.calmelio.ctm.util.StringUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.logging.Level;

/**
 * Static methods to operate on IP addresses.
 * 
 */

public final class NetUtils
{
	private NetUtils()
	{
	}

	public static final String getLocalFQDN()
	{
		// Stays null when the local host cannot be resolved, since the catch below leaves it
		// untouched.
		String fqdn = null;
		try
		{
			InetAddress addr = InetAddress.getLocalHost();
			if (addr != null)
			{
				fqdn = addr.getCanonicalHostName();
				// Falls back to the plain host name when the canonical lookup yields nothing;
				// either result is lower-cased.
				if (fqdn == null || fqdn.length() == 0)
				{
					fqdn = addr.getHostName();
				}
				if (fqdn != null)
				{
					fqdn = fqdn.toLowerCase();
				}
			}
		}
		catch(UnknownHostException ex)
		{
		}

		return fqdn;
	}

	public static final String[] getRemoteFQDN(String ip)
	{
		String[] fqdn;

		try
		{
			InetAddress[] addrs = InetAddress.getAllByName(ip);
			// One entry per resolved address, in lookup order; a failed lookup gives an empty
			// array rather than null.
			fqdn = new String[addrs.length];
			int i = 0;
			for (InetAddress addr : addrs)
			{
				fqdn[i++] = addr.getCanonicalHostName();
			}
		}
		catch(UnknownHostException ex)
		{
			fqdn = new String[0];
		}

		return fqdn;
	}

	public static final boolean compareAddresses(InetAddress address1, InetAddress address2)
	{
		// Compare IP addresses
		if (address1.equals(address2))
		{
			return true;
		}
		// if one of the addresses is local and the other is loopback interface of the system, we consider those addresses equal
		try
		{
			InetAddress local = InetAddress.getLocalHost();
			if (((address1.equals(local) && address2.isLoopbackAddress())) || ((address2.equals(local) && address1.isLoopbackAddress())))
			{
				return true;
			}
		}
		catch(UnknownHostException e)
		{
			DebugHelper.logger.log(Level.WARNING, "Cannot retrieve local host address", e);
		}
		return false;
	}

	public static final boolean compareAddresses(InetAddress address1, String address2)
	{
		try
		{
			// A name may resolve to several addresses; a match on any one of them is enough.
			for (InetAddress tmp : InetAddress.getAllByName(address2))
			{
				if (compareAddresses(address1, tmp))
				{
					return true;
				}
			}
		}
		catch(UnknownHostException e)
		{
			DebugHelper.logger.log(Level.WARNING, "Cannot resolve address string: " + address2, e);
		}
		return false;
	}

	public static final boolean compareAddresses(String address1, String address2)
	{
		// Identical text matches with no lookup, so two equal names that do not resolve still
		// compare as equal.
		if (address1.equals(address2))
		{
			return true;
		}

		try
		{
			for (InetAddress tmp : InetAddress.getAllByName(address1))
			{
				if (compareAddresses(tmp, address2))
				{
					return true;
				}
			}
		}
		catch(UnknownHostException e)
		{
			DebugHelper.logger.log(Level.WARNING, "Cannot resolve address string: " + address1, e);
		}
		return false;
	}

	public static final InetAddress[] getLocalAddressList() throws SocketException
	{
		ArrayList<InetAddress> list = new ArrayList<InetAddress>();

		Enumeration<NetworkInterface> nics = NetworkInterface.getNetworkInterfaces();
		while (nics.hasMoreElements())
		{
			NetworkInterface nic = nics.nextElement();
			// Only interfaces that are up count, and of their addresses only non-loopback IPv4
			// ones are kept.
			if (nic.isUp())
			{
				Enumeration<InetAddress> addresses = nic.getInetAddresses();
				while (addresses.hasMoreElements())
				{
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress())
					{
						if (address instanceof Inet4Address)
						{
							list.add(address);
						}
					}
				}
			}
		}

		return list.toArray(new InetAddress[0]);
	}

	public static final String[] getLocalIPList() throws SocketException
	{
		InetAddress[] addressList = getLocalAddressList();
		String[] ipList = new String[addressList.length];
		for (int i = 0; i < addressList.length; i++)
		{
			// Textual form of each address, in the same order as getLocalAddressList.
			ipList[i] = addressList[i].getHostAddress();
		}

		return ipList;
	}

	public static boolean isLocalIP(String sAddress)
	{
		try
		{
			String ip;
			if (StringUtils.isValidIP(sAddress))
			{
				ip = sAddress;
			}
			else
			{
				ip = InetAddress.getByName(sAddress).getHostAddress();
			}

			// Unlike getLocalAddressList, this scans every interface and address, including down,
			// loopback and IPv6 ones, and matches on address text.
			Enumeration<NetworkInterface> nics = NetworkInterface.getNetworkInterfaces();
			while (nics.hasMoreElements())
			{
				NetworkInterface nic = nics.nextElement();
				Enumeration<InetAddress> addresses = nic.getInetAddresses();

				while (addresses.hasMoreElements())
				{
					InetAddress address = addresses.nextElement();

					if (address.getHostAddress().equals(ip))
					{
						return true;
					}
				}
			}
		}
		catch(UnknownHostException e)
		{
			DebugHelper.logger.log(Level.SEVERE, "Cannot resolve host address", e);
		}
		catch(SocketException e)
		{
			DebugHelper.logger.log(Level.SEVERE, "Cannot obtain network interfaces", e);
		}
		return false;
	}
}
