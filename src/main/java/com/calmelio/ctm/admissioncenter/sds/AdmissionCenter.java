/*
 * Exposes the admission-center HTTP API as a command processor that maps two command names to
 * handlers and translates errors through the shared error-code map. When settings are initialized,
 * it looks up the managers in the object factory and gives them to the ticket command. It then
 * copies the current admission-center settings, plus three keys from other sections, into that
 * command. It listens for later changes so they reach the same command.
 */
package com.calmelio.ctm.admissioncenter.sds;

import com.calmelio.ctm.core.settings.ISettingsMgr;
import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.directory.DirectoryManager;
import com.calmelio.ctm.httpapi.AbstractCommandProcessor;
import com.calmelio.ctm.httpapi.errors.ErrorCodeMap;
import com.calmelio.ctm.license.ILicenseMgr;
import com.calmelio.ctm.meetings.ICallControlMgr;
import com.calmelio.ctm.meetings.IMeetingMgr;
import com.calmelio.ctm.servers.sds.IServerPool;
import com.calmelio.ctm.util.BeanUtils;
import com.calmelio.ctm.util.DebugHelper;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.logging.Level;

public class AdmissionCenter extends AbstractCommandProcessor {

	private static final long serialVersionUID = 3L;

	/**
	 * One instance serves every ticket request and also receives every settings update, so
	 * configuration set here is what requests read.
	 */
	private final TicketRequestCommand ticketRequestCommand = new TicketRequestCommand();

	public AdmissionCenter() {
		super();
	}

	@Override
	public void onSettingsChange(String section, String name, String value) {
		super.onSettingsChange(section, name, value);
		// After the base class handles a change, the change is applied by name to the ticket
		// command, whichever registered section it came from.
		BeanUtils.setProperty(this.ticketRequestCommand, name, value, true);
	}

	@Override
	protected int findErrorCode(Throwable error) {
		return ErrorCodeMap.findErrorCode(error);
	}

	@Override
	protected void initializeCommandMap() {
		// The capacity of 2 with a load factor of 1 fits the two entries without the map resizing.
		this.commands = new HashMap<>(2, 1f);
		this.commands.put("ticketrequest", this.ticketRequestCommand);
		this.commands.put("version", new VersionCommand());
	}

	@Override
	protected void initSettings(ISettingsMgr settings) {
		super.initSettings(settings);
		try {
			// The managers must be set before any ticket request runs, because execute uses them
			// without null checks.
			this.ticketRequestCommand.setCallControlMgr((ICallControlMgr) ObjectFactory.getObject("callcontrolmgr"));
			this.ticketRequestCommand.setDirectoryMgr((DirectoryManager) ObjectFactory.getObject("directorymgr"));
			this.ticketRequestCommand.setLicenseMgr((ILicenseMgr) ObjectFactory.getObject("licensemgr"));
			this.ticketRequestCommand.setMeetingMgr((IMeetingMgr) ObjectFactory.getObject("meetingmgr"));
			this.ticketRequestCommand.setServerPool((IServerPool) ObjectFactory.getObject("serverpool"));

			// The listener is registered before the current values are read, so a change made
			// between the two steps is still delivered.
			settings.addSettingsChangeListener(this, "admission center");
			Enumeration<String> e = settings.propertyNames("admission center");
			while (e.hasMoreElements()) {
				String name = (String) e.nextElement();
				String value = settings.getProperty("admission center", name, null);
				if (null != value) {
					BeanUtils.setProperty(this.ticketRequestCommand, name, value, true);
				}
			}

			// These three keys live in other sections, so each is registered and read one at a
			// time rather than by enumerating the section.
			settings.addSettingsChangeListener(this, "confroom", "mtusize");
			String value = settings.getProperty("confroom", "mtusize", null);
			if (null != value) {
				BeanUtils.setProperty(this.ticketRequestCommand, "mtusize", value, true);
			}
			settings.addSettingsChangeListener(this, "settings", "pindelimiter");
			value = settings.getProperty("settings", "pindelimiter", null);
			if (null != value) {
				BeanUtils.setProperty(this.ticketRequestCommand, "pindelimiter", value, true);
			}

			settings.addSettingsChangeListener(this, "redundancy", "redirectenabled");
			value = settings.getProperty("redundancy", "redirectenabled", null);
			if (null != value) {
				BeanUtils.setProperty(this.ticketRequestCommand, "redirectenabled", value, true);
			}

		} catch (Throwable e) {
			// A failure at any step skips the steps after it and is only logged, so the processor
			// keeps running with a partly configured ticket command.
			DebugHelper.logger.log(Level.SEVERE, "Error during settings initialization", e);
		}
	}
}
