/*
 * Sends batches of non-event text commands over the connection handled by NIOTelnetCommunicate and
 * returns one response string per command. Once connected, afterConnect sends server-info and
 * stores the reported version, license and NIC list. It then checks the version and license
 * options against the minimums set earlier through setMinVersion and setMinLicensedOptions, so
 * those setters must be called before connecting to take effect. It also overrides the debug dump
 * hooks to skip bare-newline traffic when any exclusion category is set.
 */
package com.calmelio.ctm.cs.telnet;

import com.calmelio.ctm.cs.telnet.errors.CommandFailureException;
import com.calmelio.ctm.cs.telnet.errors.InsufficientLicenseException;
import com.calmelio.ctm.cs.telnet.errors.TelnetException;
import com.calmelio.ctm.cs.telnet.errors.UnsupportedVersionException;
import com.calmelio.ctm.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Use {@link NIOTelnetCommandHandler} for sending commands
 *
 * The main abstraction layer for all non-event related telnet communications is here
 */
public class NIOTelnetCommandHandler extends NIOTelnetCommunicate implements ITelnetCommandHandler {

	/**
	 * Null means no version check. setMinVersion stores null for both null and empty input.
	 */
	private String minVersion;
	
	/**
	 * Filled by afterConnect from the server-info response. It stays null until a connection has
	 * succeeded.
	 */
	private String currVersion;
	
	private TelnetResponses.LicenseInfo currLicense;

	/**
	 * Trimmed option names, or null to skip the license check.
	 */
	private Collection<String> minLicensedOptions;
	
	private Collection<String> nics;

	
	/* (non-Javadoc)
	 * @see com.calmelio.ctm.cs.telnet.ITelnetCommandHandler#setMinVersion(java.lang.String)
	 */
	@Override
	public void setMinVersion(String sVersion) {
		minVersion = null != sVersion && sVersion.length() > 0 ? sVersion : null;
	}
	
	/* (non-Javadoc)
	 * @see com.calmelio.ctm.cs.telnet.ITelnetCommandHandler#setMinLicensedOptions(java.lang.String)
	 */
	@Override
	public void setMinLicensedOptions(String sMinLicensedOptions) {
		if (null != sMinLicensedOptions && sMinLicensedOptions.length() > 0) {
			StringTokenizer tz = new StringTokenizer(sMinLicensedOptions, ",");
			// StringTokenizer drops empty fields, so "a,,b" gives two tokens, "a" and "b", and the
			// list is sized to match.
			minLicensedOptions = new ArrayList<String>(tz.countTokens());
			while (tz.hasMoreTokens())
				minLicensedOptions.add(tz.nextToken().trim());
		}
		else
			minLicensedOptions = null;
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.cs.telnet.ITelnetCommandHandler#getVersion()
	 */
	@Override
	public String getVersion() {
		return currVersion;
	}
	
	/* (non-Javadoc)
	 * @see com.calmelio.ctm.cs.telnet.ITelnetCommandHandler#getLicense()
	 */
	@Override
	public TelnetResponses.LicenseInfo getLicense() {
		return currLicense;
	}
	
	/* (non-Javadoc)
	 * @see com.calmelio.ctm.cs.telnet.ITelnetCommandHandler#getNICs()
	 */
	@Override
	public Collection<String> getNICs() {
		return nics;
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.cs.telnet.ITelnetCommandHandler#sendCommand(java.lang.String)
	 */
	@Override
	public String sendCommand(String command) throws TelnetException {
		if (null != command) {
			ArrayList<String> array = new ArrayList<String>(1);
			array.add(command);
			// A single command is wrapped in a one-element list and goes through the same batch
			// path, so it is rejected on the same event-command check.
			return sendCommands(array).get(0);
		}
		else
			return null;
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.cs.telnet.ITelnetCommandHandler#sendCommands(java.util.List)
	 */
	@Override
	public List<String> sendCommands(List<String> commands) throws TelnetException {
		// A null or empty list sends nothing and returns a new empty list.
		if (null != commands && !commands.isEmpty()) {
			StringBuilder cmds = new StringBuilder();
			String[] array = commands.toArray(new String[] {});
			for (int i = 0; i < array.length; i++) {
				String cmd = array[i];
				// The check runs while the batch is being built, before anything is written. One
				// event command therefore rejects the whole batch.
				if (cmd.startsWith("telnet-ev") || cmd.startsWith("h323-ev"))
					throw new TelnetException("Event related commands are not supported by CommandHandler. Use event subscription mechanism instead");
				// Every command ends with a newline, for example "status" becomes "status\n", so
				// the commands can be joined into one write.
				if (!cmd.endsWith("\n"))
					cmd += "\n";
				cmds.append(cmd);
			}
			// The parser is given the number of commands so that it expects that many responses
			// back. Arrays.asList returns a fixed-size list.
			String[] resp = writeAndRead(cmds.toString(), new ResponseParser(commands.size()));
			return Arrays.asList(resp);
		}
		else
			return new ArrayList<String>(1);
	}
	
	@Override
	protected void afterConnect() throws TelnetException {
		// The base connection setup runs first, so server-info is sent over an established link.
		super.afterConnect();
		
		// retrieve server version, license and NICs, then check them against the required minimums
		String[] response = doWriteAndRead("server-info\n", new ResponseParser(1), true);
		// The conditions are evaluated left to right and stop at the first failure. An ERROR reply
		// or any null parse throws, and the fields after the failing one are not assigned in this
		// pass.
		if (response[0].startsWith("ERROR") || (currVersion = TelnetResponses.versionQuery(response[0])) == null ||
			(currLicense = TelnetResponses.licenseQuery(response[0])) == null ||
			(nics = TelnetResponses.serverInfoQuery(response[0])) == null) 
		{
			throw new CommandFailureException("Error while retrieving server info from CS" + buildAddressTag(" at "), response[0]);
		}
		else if (null != minVersion && StringUtils.compareVersions(currVersion, minVersion) < 0) {
			throw new UnsupportedVersionException("Error while connecting to CS" + buildAddressTag(" at ") + " (Server version is: " +
				currVersion + "; minimum required version is: " + minVersion + ")");
		}
		else if (null != minLicensedOptions) {
			// The first required option that the license lacks throws, naming that option.
			for (String option: minLicensedOptions) {
				if (!currLicense.options.contains(option)) {
					throw new InsufficientLicenseException("Error while connecting to CS" + buildAddressTag(" at ") + " (Server does not have required licensed option: " +
						option + ")");
				}
			}
		}
	}
	
	@Override
	protected void dumpSentData(String data) {
		// When any exclusion category is set, a bare "\n" send is not dumped.
		if (debugExcludeCategories == 0 || !data.equals("\n"))
			super.dumpSentData(data);
	}
	
	@Override
	protected void dumpReceivedData(String[] data) {
		if (null != data) {
			// A single empty response is skipped under the same condition. A null array is never
			// dumped.
			if (debugExcludeCategories != 0 && data.length == 1 && data[0].length() == 0)
				return;
			super.dumpReceivedData(data);
		}
	}
}
