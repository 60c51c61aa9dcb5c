/*
 * Extends the SDS license manager so the reported license also reflects the Scopia MCUs.
 * getLicense reads the license list and port count from the Scopia servers in the pool, reduces
 * the ports, and wraps them with the SDS license in a CombinedLicense. init registers for the MCU
 * license notifications. onEvent then rebuilds the license and refreshes the no-media-encryption
 * settings, which a Scopia server connecting also triggers.
 */
package com.calmelio.ctm.license.aethra;

import com.calmelio.ctm.aethra.License;
import com.calmelio.ctm.aethra.xmlapi.notifications.MCUXMLAPIDemoLicenseNotification;
import com.calmelio.ctm.aethra.xmlapi.notifications.MCUXMLAPILicenseNotification;
import com.calmelio.ctm.license.ILicense;
import com.calmelio.ctm.license.errors.LicenseException;
import com.calmelio.ctm.license.errors.LicenseNotFoundException;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.aethra.IMCUControl;
import com.calmelio.ctm.servers.notifications.ServerConnectedNotification;
import com.calmelio.ctm.util.DebugHelper;

public class LicenseMgr extends com.calmelio.ctm.license.sds.LicenseMgr
{
	
	@Override
	public void init()
	{
		super.init();
		m_EventMgr.addEventListener(this, MCUXMLAPILicenseNotification.class);
		m_EventMgr.addEventListener(this, MCUXMLAPIDemoLicenseNotification.class);
	}
	
	@Override
	public ILicense getLicense()
		throws LicenseException
	{
		License[] mcuLicenses = null;
		int ports = 0;
		try
		{
			// Each pass overwrites both values, so the last Scopia server listed wins; with no
			// Scopia servers the list stays null and the check below throws.
			for (IServer server : m_ServerPool.listServers(IServer.Type.SCOPIA))
			{
				IMCUControl mcu = (IMCUControl) server.getServerControl();
				mcuLicenses = mcu.getLicenseList();
				ports = mcu.getPorts();
			}
		}
		catch (Throwable t)
		{
			// Any failure, including a server whose control is not an IMCUControl, is reported as
			// license-not-found.
			throw new LicenseNotFoundException("Could not retrieve MCU license info", t);
		}
		
		if (mcuLicenses == null || mcuLicenses.length <= 0)
		{
			throw new LicenseException("No license option for desktop client conections");
		}
		
		if (ports > 0)
		{
			// Subtract 1 or 2 from the MCU's total number of ports.
			if (ports > 4)
			{
				ports -= 2;
			}
			else
			{
				ports--;
			}
		}
		else
		{
			throw new LicenseException("Could not retrieve MCU ports number");
		}
		
		// The SDS license is fetched only after the MCU data passed both checks.
		return new CombinedLicense(super.getLicense(), mcuLicenses, ports);
	}
	
	@Override
	public void onEvent(Object obj)
	{
		super.onEvent(obj);
		
		if (obj instanceof MCUXMLAPILicenseNotification || obj instanceof MCUXMLAPIDemoLicenseNotification)
		{
			processLicenseNotificationEvent();
		}
	}
	
	protected void onServerConnectedEvent(ServerConnectedNotification notification)
	{
		IServer.Type serverType = notification.getServerType();
		if (serverType == IServer.Type.SCOPIA)
		{
			updateNoMediaEncryptionLicenseSettings();
		}
	}
	
	private void processLicenseNotificationEvent()
	{
		try
		{
			// The result is discarded; if it throws, the settings update is skipped and the
			// failure is only logged.
			getLicense();
			updateNoMediaEncryptionLicenseSettings();
		}
		catch (Exception e)
		{
			DebugHelper.writeDebugMessage("LicenseMgr processLicenseNotificationEvent: failed getting new license");
		}
	}
	
	private class CombinedLicense implements ICombinedLicense
	{
		private final License[] mcuLicenses;
		private final ILicense sdsLicense;
		private final boolean demo;
		private final int seats;
		
		CombinedLicense(ILicense sdsLicense, License[] mcuLicenses, int ports)
		{
			this.sdsLicense = sdsLicense;
			this.mcuLicenses = mcuLicenses;
			// Seats are capped by both sources, e.g. 8 MCU ports and 20 SDS seats give 8.
			seats = Math.min(ports, sdsLicense.getH323Seats());
			// If ALL mcu licenses are demo we consider the combined license as DEMO.
			boolean dm = false;
			// Stops at the first non-demo license, so dm stays true only when every MCU license is
			// demo.
			for (License l : mcuLicenses)
			{
				dm = l.isDemo();
				if (dm == false)
				{
					break;
				}
			}
			demo = sdsLicense.isDemo() | dm;
		}
		
		
		@Override
		public int getDaysRemaining()
		{
			return sdsLicense.getDaysRemaining();
		}
		
		@Override
		public int getH323Seats()
		{
			return seats;
		}

		public int getStreamingSeats()
		{
			// The combined license never offers streaming seats.
			return 0;
		}
		
		public boolean isNoMediaEncryptionLicense()
		{
			// True as soon as any MCU license has media encryption that is not active.
			for (License l : mcuLicenses)
			{
				if(l.isMediaEncryption() && !l.isActive())
					return true;
			}
			
			return false;
		}
		
		@Override
		public int getTURNSeats()
		{
			return sdsLicense.getTURNSeats();
		}
		
		@Override
		public boolean hasOption(ILicense.Option option)
		{
			return sdsLicense.hasOption(option);
		}
		
		@Override
		public boolean isDemo()
		{
			return demo;
		}
		
		@Override
		public ILicense.Option[] listOptions()
		{
			return sdsLicense.listOptions();
		}
		
		@Override
		public License[] getMCULicenseList()
		{
			return mcuLicenses;
		}
	}
}
