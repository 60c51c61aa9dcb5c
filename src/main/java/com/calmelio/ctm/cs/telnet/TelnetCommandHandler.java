/*
 * Runs batches of telnet commands over one connection and matches replies to batches purely by
 * order. sendCommands queues a null-filled list sized to the batch, sends the joined commands and
 * waits; internalRead reads replies one at a time into the oldest queued list and then notifies
 * its waiter. onConnect fetches server-info and checks version, licensed options and NICs.
 * onDisconnect wakes every waiter, whose unfilled slots then make sendCommands time out.
 */
package com.calmelio.ctm.cs.telnet;

import com.calmelio.ctm.cs.telnet.errors.CommandFailureException;
import com.calmelio.ctm.cs.telnet.errors.InsufficientLicenseException;
import com.calmelio.ctm.cs.telnet.errors.TelnetException;
import com.calmelio.ctm.cs.telnet.errors.UnsupportedVersionException;
import com.calmelio.ctm.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

public class TelnetCommandHandler extends TelnetCommunicate implements ITelnetCommandHandler {

	/*---------------------------------------------------------------------------------------------
	 * Public Interface
	 *-------------------------------------------------------------------------------------------*/
	public void setMinVersion(String sVersion) {
		// An empty string counts as null and turns the version check off.
		m_sMinVersion = null != sVersion && sVersion.length() > 0 ? sVersion : null;
	}

	public void setMinLicensedOptions(String sMinLicensedOptions) {
		if (null != sMinLicensedOptions && sMinLicensedOptions.length() > 0) {
			StringTokenizer tz = new StringTokenizer(sMinLicensedOptions, ",");
			// Comma-separated and trimmed, e.g. "A, B" gives [A, B]; an empty string turns the
			// license check off.
			m_MinLicensedOptions = new ArrayList<String>(tz.countTokens());
			while (tz.hasMoreTokens()) m_MinLicensedOptions.add(tz.nextToken().trim());
		}
		else m_MinLicensedOptions = null;
	}

	public String getVersion() {
		return m_sCurrVersion;
	}

	public TelnetResponses.LicenseInfo getLicense() {
		return m_CurrLicense;
	}

	public Collection<String> getNICs() {
		return m_Nics;
	}

	/*---------------------------------------------------------------------------------------------
	 * Implementation
	 *-------------------------------------------------------------------------------------------*/
	// Constants...
	private static final String TELNET_EVENT_PREFIX	= "telnet-ev";
	private static final String H323_EVENT_PREFIX	= "h323-ev";

	// Variables...
	protected ArrayList<List<String>> 	m_responseList = new ArrayList<List<String>>();
	protected long m_lLastCommandTS 	= 0L;
	
	private String m_sMinVersion;
	private String m_sCurrVersion;
	private TelnetResponses.LicenseInfo 	m_CurrLicense;
	private Collection<String> 				m_MinLicensedOptions;
	private Collection<String> 				m_Nics;

	// Methods...
	protected void internalRead() throws TelnetException {
		String s = null;
		int count = 0, size = 0;
		List<String> response = null;
		do {
			// A reply is read before the queue is checked, so with no batch waiting it is read and
			// discarded.
			s = readSingleResponse(); // synchronous read
			if (null == response) {
				synchronized (m_responseList) {
					if (m_responseList.size() > 0) {
						response = m_responseList.remove(0);
						size = response.size();
					}
					else return;
				}
			}
			// Slots fill in send order; the loop ends once all size slots of the batch hold a
			// reply.
			response.set(count++, s);
		} while (size > count);

		// notify needs the list's monitor, the same one the sender waits on.
		synchronized (response) {
			response.notify();
		}
	}

	/**
	 * Upon connection establishment, queries the MCU for its Version, License, and NICs properties
	 * 
	 * @throws TelnetException
	 *             if the server info cannot be retrieved or the server does not meet the required version or licensed options
	 */
	protected void onConnect() throws TelnetException {
		send("server-info\n");
		String s = readSingleResponse(); // server-info
		// An ERROR prefix or any null parse result fails the connect; fields are assigned in
		// order, so earlier ones may already be set when it throws.
		if (s.startsWith("ERROR") || null == (m_sCurrVersion = TelnetResponses.versionQuery(s)) || null ==
				(m_CurrLicense = TelnetResponses.licenseQuery(s)) || null == (m_Nics = TelnetResponses.serverInfoQuery(s)))
					throw new CommandFailureException("Error while retrieving server info from CS at " + m_host + ":" + m_port, s);

		// if necessary, validate version and licensed options
		if (null != m_sMinVersion && StringUtils.compareVersions(m_sCurrVersion, m_sMinVersion) < 0) throw new UnsupportedVersionException("Error while connecting to CS at " +
				m_host + ":" + m_port + " (Server version is: " + m_sCurrVersion + "; minimum required version is: " + m_sMinVersion + ")");

		// Every required option must appear; the first missing one throws.
		if (null != m_MinLicensedOptions) for (String option : m_MinLicensedOptions)
			if (!m_CurrLicense.options.contains(option)) throw new InsufficientLicenseException("Error while connecting to CS at " + m_host + ":" + m_port +
					" (Server does not have required licensed option: " + option + ")");
	}

	protected void onDisconnect() {
		synchronized (m_responseList) {
			int i = m_responseList.size();
			while (i > 0) {
				// Waiters are woken without replies, so their last slot stays null and they report
				// a timeout.
				List<String> response = m_responseList.remove(--i);
				synchronized (response) {
					response.notify();
				}
			}
		}
	}

/*---------------------------------------------------------------------------------
 * Command execution
 *-------------------------------------------------------------------------------*/

	public String sendCommand(String sCommand) throws TelnetException {
		if (null != sCommand) {
			ArrayList<String> array = new ArrayList<String>(1);
			array.add(sCommand);
			return (String) sendCommands(array).get(0);
		}
		else return null;
	}

	public List<String> sendCommands(List<String> commands) throws TelnetException {
		if (null != commands) {
			int count = 0;
			ArrayList<String> sent = new ArrayList<String>();
			StringBuilder sbCommands = new StringBuilder();
			String [] array = commands.toArray(new String[0]);
			for (int i = 0; i < array.length; i++) {
				String s = array[i];
				if (null != s) {
					// An event command anywhere aborts the whole batch before anything is sent.
					if (s.startsWith(TELNET_EVENT_PREFIX) || s.startsWith(H323_EVENT_PREFIX))
						throw new TelnetException("Event related commands are not supported by CommandHandler. Use event subscription mechanism instead");
					sent.add(s);
					// Null entries are skipped and not counted, so reply slots line up with
					// non-null commands only.
					if (!s.endsWith("\n")) s += '\n';
					sbCommands.append(s);
					count++;
				}
			}

			if (count > 0) {
				ArrayList<String> response = new ArrayList<String>(count);
				int i;
				for (i = 0; i < count; i++) response.add(null);
				// Holding the batch's lock before sending means internalRead cannot notify before
				// wait starts; queueing and sending under the list lock keeps queue order equal to
				// wire order.
				synchronized (response) {
					synchronized (m_responseList) {
						m_responseList.add(response);
						send(sbCommands.toString());
						m_lLastCommandTS = System.currentTimeMillis();
					}
					// An interrupt ends the wait early and clears the flag; the null check below
					// then decides the outcome.
					try{response.wait(m_timeout);}catch(InterruptedException ex){Thread.interrupted();}
				}
				// Only the last slot is checked, since internalRead fills slots in order and
				// notifies after the last.
				if (null == response.get(count - 1)) throw new TelnetException("Timed out while waiting for Conference Server response from " + m_host);
				m_lLastTS = System.currentTimeMillis();
				if (m_bDebug) {
					StringBuilder tmp = new StringBuilder();
					for (i = 0; i < count; i++) {
						// Remove empty lines for true debugging
						if (!sent.get(i).equals("\n") || 0 == m_iDebugExcludeCategories) {
							tmp.append(response.get(i));
							tmp.append("\n");
						}
					}
					if (tmp.length() > 0) dumpHeader(true, tmp.toString());
				}
				return response;
			}
			else return new ArrayList<String>(1);
		}
		else return null;
	}
}
