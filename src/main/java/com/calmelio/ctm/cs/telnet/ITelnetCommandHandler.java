package com.calmelio.ctm.cs.telnet;

import com.calmelio.ctm.cs.telnet.errors.TelnetException;

import java.util.Collection;
import java.util.List;

/**
 * A CS Telnet client for sending non-event commands
 */
public interface ITelnetCommandHandler extends ITelnetCommunicate {
	/**
	 * Set the minimum required server version. Ensure at connect time that the server version is equal or later
	 * than this. If not, throw an exception 
	 * @param sVersion the minimum version allowed (may be null to disable the feature)
	 */
	public abstract void setMinVersion(String sVersion);
	
	/**
	 * Set the minimum licensed options required at the server. Ensure at connect time that the current
	 * license contains all the given options
	 * @param sMinLicensedOptions comma-separated list of required options (may be null to disable the feature)
	 */
	public abstract void setMinLicensedOptions(String sMinLicensedOptions);

	/**
	 * Get the current server version
	 * @return the current server version
	 */
	public abstract String getVersion();

	/**
	 * Get the current server license
	 * @return the current server license
	 */
	public abstract TelnetResponses.LicenseInfo getLicense();

	/**
	 * Get a collection of the server network interface addresses
	 * @return a collection of all possible server IPs
	 */
	public abstract Collection<String> getNICs();

	/**
	 * Send a command and get its response.
	 * Automatically add a "\n" if no command end is given
	 * Warning: event related commands are not supported with this method
	 * @param command the command
	 *  
	 * @return the command response
	 * @throws TelnetException
	 */
	public abstract String sendCommand(String command) throws TelnetException;

	/**
	 * Send several commands and get the response for all of them.
	 * Warning: event related commands are not supported with this method
	 * @param commands the commands
	 *  
	 * @return the command's response
	 * @throws TelnetException
	 */
	public abstract List<String> sendCommands(List<String> commands)
			throws TelnetException;
}
