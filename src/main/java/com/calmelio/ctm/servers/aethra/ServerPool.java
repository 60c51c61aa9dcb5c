/*
 * Accepts only CS and SCOPIA servers and relays a license hash from a CS server to SCOPIA
 * controls. When a CS server connects, its hash is stored and set as the licenseHash property on a
 * SCOPIA control; SCOPIA servers added later get the stored hash right after registration.
 */
package com.calmelio.ctm.servers.aethra;

import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.cs.ICSControl;
import com.calmelio.ctm.servers.cs.ICSLicense;
import com.calmelio.ctm.servers.errors.ServerPoolException;
import com.calmelio.ctm.servers.notifications.ServerConnectedNotification;
import com.calmelio.ctm.util.BeanUtils;

import java.util.Iterator;
import java.util.logging.Level;

public class ServerPool
	extends com.calmelio.ctm.servers.sds.ServerPool {

	/**
	 * Zero means no CS hash is known yet; volatile so addServer sees the value written by onEvent.
	 */
	private volatile int m_iVegaLicenseHash;

	@Override
	public int addServer(IServer serverInfo)
		throws ServerPoolException {

		switch (serverInfo.getServerType()) {
			case CS:
				return super.addServer(serverInfo);
			case SCOPIA:
				int iServerID = super.addServer(serverInfo);
				// Skipped while zero, before any CS connection has supplied a hash.
				if (0 != m_iVegaLicenseHash) {
					IServer server = getServer(iServerID);
					if (null != server) {
						BeanUtils.setProperty(server.getServerControl(), "licenseHash", m_iVegaLicenseHash);
					}
				}
				return iServerID;
			default:
				throw new ServerPoolException("Unsupported server type: " + serverInfo.getClass().getName());
		}
	}

	@Override
	public void onEvent(ServerConnectedNotification notification) {
		super.onEvent(notification);
		try {
			if (notification.getServerType() == IServer.Type.CS) {
				ICSLicense license = ((ICSControl) notification.getServerControl()).getLicense();
				m_iVegaLicenseHash = license.getVegaLicenseHash();
				Iterator<IServer> iterator = listServers(IServer.Type.SCOPIA).iterator();
				// Only the first listed SCOPIA server receives the hash here.
				if (iterator.hasNext()) {
					IServer server = iterator.next();
					BeanUtils.setProperty(server.getServerControl(), "licenseHash", m_iVegaLicenseHash);
				}
			}
		} catch (Throwable e) {
			// Failures are logged, not thrown, so the base handling above still stands.
			LOGGER.log(Level.SEVERE, "Error while processing server connected event", e);
		}
	}
}
