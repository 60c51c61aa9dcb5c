/*
 * Admits a client call by checking that the caller may connect, registering the caller with call
 * control, and telling the chosen conference server to accept the caller's ticket. The managers
 * are injected once by the owning processor. The tunable values can change at runtime through the
 * setters, which take a write lock, while execute holds the read lock for a whole request. A
 * request first authenticates and picks a call type. It then checks licensing or guest access and,
 * except for plain point-to-point calls, dials in and verifies the meeting and its PIN. Next it
 * sends the web-admit command and saves or deletes the session. Finally it writes the ticket,
 * conference id, server address, bandwidth and MTU as XML nodes.
 */
package com.calmelio.ctm.admissioncenter.sds;

import com.calmelio.ctm.conference.CallType;
import com.calmelio.ctm.conference.IAlias;
import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.conference.Participant;
import com.calmelio.ctm.conference.errors.ConferenceLicenseExceededException;
import com.calmelio.ctm.conference.errors.PortsLimitException;
import com.calmelio.ctm.cs.telnet.TelnetCommands;
import com.calmelio.ctm.directory.DirectoryAgent;
import com.calmelio.ctm.directory.DirectoryManager;
import com.calmelio.ctm.directory.User;
import com.calmelio.ctm.httpapi.AbstractSessionCommand;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.XmlTags;
import com.calmelio.ctm.httpapi.errors.HttpAPIException;
import com.calmelio.ctm.httpapi.errors.InternalServerErrorException;
import com.calmelio.ctm.httpapi.errors.NotAuthenticatedException;
import com.calmelio.ctm.httpapi.errors.NotAuthorizedException;
import com.calmelio.ctm.httpapi.sds.Helper;
import com.calmelio.ctm.license.ILicense;
import com.calmelio.ctm.license.ILicenseMgr;
import com.calmelio.ctm.meetings.ICallControlMgr;
import com.calmelio.ctm.meetings.IMeeting;
import com.calmelio.ctm.meetings.IMeetingMgr;
import com.calmelio.ctm.meetings.errors.MeetingLockedException;
import com.calmelio.ctm.meetings.errors.MeetingNotFoundException;
import com.calmelio.ctm.net.IPRange;
import com.calmelio.ctm.servers.cs.ICSControl;
import com.calmelio.ctm.servers.cs.IConferenceServer;
import com.calmelio.ctm.servers.errors.CommandFailureException;
import com.calmelio.ctm.servers.sds.IServerPool;
import com.calmelio.ctm.util.DebugHelper;
import com.calmelio.ctm.util.StringUtils;

import java.util.Collection;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TicketRequestCommand extends AbstractSessionCommand {

	/**
	 * Guards the runtime-tunable fields below; the manager references set by the plain setters are
	 * not covered by it.
	 */
	private final ReadWriteLock lock;
	/**
	 * The same array instance is returned on each call to getPublicErrorCodes.
	 */
	private final int[] publicErrorCodes;

	private ICallControlMgr callControlMgr;
	private DirectoryManager directoryMgr;
	private ILicenseMgr licenseMgr;
	private IMeetingMgr meetingMgr;
	private IServerPool serverPool;
	private boolean isLoginRequired;
	private boolean isMobileLoginRequired;
	private boolean isRedirectEnabled;
	private boolean useConnectTimeFromRequest;
	/**
	 * Minutes passed to the server as connect time; setConnectTime clamps it to zero or more.
	 */
	private int callLifeTime;
	/**
	 * Ticket validity in minutes sent to the server; 4 is both the initial value and the fallback
	 * for non-positive input.
	 */
	private int ticketLifeTime = 4;
	/**
	 * Zero means no MTU node is written to the response.
	 */
	private int mtuSize;
	/**
	 * Marks where a participant PIN starts inside the meeting number; see the parsing in execute.
	 */
	private String pinDelimiter = "***";
	private String vpnPublicAddress;
	/**
	 * Null until setVPNRanges receives a collection; a null value disables the VPN address
	 * substitution.
	 */
	private IPRange[] vpnRanges;

	public TicketRequestCommand() {
		super();
		this.lock = new ReentrantReadWriteLock();
		// Numeric codes returned as given; their meanings are defined outside this class.
		this.publicErrorCodes = new int[] { 907, 1060, 1070, 1100, 1101, 3000, 3005, 4012, 4010, 5036, 3003, 5013, 5028, 5029,
				5031, 5040, 5048, 5051, 5055, 5083, 5100, 5107, 5110, 5111, 5112, 5113, 5114, 5120, 5121, 5125, 5128,
				5129, 5131, 5132, 5133, 5152, 5153, 5200, 5201, 15002 };
	}

	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params, StringBuilder sb)
			throws Exception {
		// The read lock is held for the whole request, so a setter waits for requests in progress,
		// and each request sees a single consistent configuration.
		Lock readLock = this.lock.readLock();
		readLock.lock();
		try {
			boolean bMobile = Helper.isMobileRequest(req);

			String sRemoteAddress = req.getRemoteAddr();
			String sOrgID = auth.getOrganizationID();
			String sUserID = null;
			String sUserName = null;
			if (auth.isValidUser()) {
				sUserID = auth.getUserID();
				sUserName = auth.getDisplayName(req.getLocales());
			} else {
				// The general login flag rejects any unauthenticated caller; the mobile flag
				// rejects only unauthenticated callers from mobile devices.
				if (this.isLoginRequired) {
					DebugHelper.writeDebugMessage("Admission Center rejected request from " + sRemoteAddress
							+ " - user is not authenticated as required by Admission Center config");
					throw new NotAuthenticatedException("User login is required");
				}
				if (bMobile && this.isMobileLoginRequired) {
					DebugHelper.writeDebugMessage("Admission Center rejected request from " + sRemoteAddress
							+ " - mobile guests are not allowed by Admission Center config");
					throw new NotAuthenticatedException("User login is required in order to connect to a meeting from mobile device");
				}
			}

			// The ticket parameter is required and must not be empty; the hostname parameter is
			// optional and defaults to null.
			String sCUID = params.getNotEmptyStringParameter("ticket");
			String sDomain = params.getNotEmptyStringParameter("hostname", null);

			Participant caller = new Participant();
			caller.setIP(sRemoteAddress);
			caller.setCUID(sCUID);
			caller.setProtocol("CUWEB");
			if (null != sUserID) {
				caller.setUserID(sUserID);
			}
			if (null == sUserName) {
				// If the session supplied no display name, the 'userid' request parameter is used
				// as the caller's name, when present.
				sUserName = params.getStringParameter("userid", null);
			}
			if (null != sUserName) {
				caller.setName(sUserName);
			}

			// These session attributes carry one-shot values for the call; they are cleared after
			// a successful admit to a meeting.
			String sE164 = (String) auth.getAttribute(IAlias.Type.E164.toString());
			if (null != sE164) {
				caller.setDialString(sE164);
			}

			Boolean bValue = (Boolean) auth.getAttribute("UPDATEWAITINGROOM");
			if (null != bValue) {
				caller.setProperty("UPDATEWAITINGROOM", String.valueOf(bValue));
			}

			bValue = (Boolean) auth.getAttribute("UPDATELECTUREMODE");
			if (null != bValue) {
				caller.setProperty("UPDATELECTUREMODE", String.valueOf(bValue));
			}

			CallType callType;
			String sMeetingID;
			boolean bHosted = params.getBoolParameter("hosted", true);
			boolean bMultipoint = params.getBoolParameter("multipoint", true);
			boolean bCheckUserLicense;
			// Hosted and multipoint both default to true, so a request with neither parameter
			// becomes an MCU call. Multipoint calls never need a user license. Unhosted
			// point-to-point calls have no meeting and always need one.
			if (bMultipoint) {
				callType = bHosted ? CallType.MCU : CallType.MCU_CLIENT_ROUTED_MEDIA;
				sMeetingID = params.getStringParameter("confid");
				bCheckUserLicense = false;
			} else {
				if (bHosted) {
					callType = CallType.P2P_TURN;
					sMeetingID = params.getStringParameter("confid");
					ILicense license = this.licenseMgr.getLicense();
					// Example: a license with 10 TURN seats and 0 H.323 seats lets hosted
					// point-to-point callers connect without a user license; any H.323 seats, or
					// no TURN seats, bring the check back.
					if (license.getTURNSeats() > 0 && 0 == license.getH323Seats()) {
						bCheckUserLicense = false;
					} else {
						bCheckUserLicense = true;
					}
				} else {
					callType = CallType.P2P;
					sMeetingID = null;
					bCheckUserLicense = true;
				}
			}

			DebugHelper.writeDebugMessage("Admission Center received request from " + sRemoteAddress + ". User ID: " + sUserID
					+ "; Name: " + sUserName + "; CUID: " + sCUID + "; Call Type: " + callType + "; Meeting ID: " + sMeetingID
					+ "; Dial String: " + sE164 + "; Organization: " + sOrgID);

			// The user is looked up only for an authenticated caller; for a guest it stays null,
			// which drives the guest-access branch below.
			DirectoryAgent directory = this.directoryMgr.getDirectoryAgent(sOrgID);
			User user = null;
			if (null != sUserID) {
				user = directory.getUser(sUserID);
			}
			// When a user license is needed, an anonymous caller gets a not-authenticated error
			// and a user whose login is not allowed gets a not-authorized error. Without that
			// need, a guest passes only if the organization's global settings allow guests.
			if (bCheckUserLicense) {
				if (null == user) {
					DebugHelper.writeDebugMessage("Admission Center rejected request from " + sRemoteAddress
							+ " - user is not authenticated while Pro license is required for requested call type");
					throw new NotAuthenticatedException("User login is required");
				}
				if (!user.getAllowLogin()) {
					DebugHelper.writeDebugMessage("Admission Center rejected request from " + sRemoteAddress
							+ " - user does not have Pro license as required for requested call type");
					throw new NotAuthorizedException("User is not authorized to access requested functionality");
				}
			} else if (null == user && !directory.getGlobalSettings().getAllowGuestsAccessMeeting()) {
				DebugHelper.writeDebugMessage("Admission Center rejected request from " + sRemoteAddress + " - guest access is not allowed");
				throw new NotAuthenticatedException("Guest access is not allowed");
			}

			// A bandwidth limit set on the user takes precedence; otherwise the organization-wide
			// value is used, and a null result leaves out the MAXBANDWIDTH node.
			String sMaxBW = null;
			if (null != user) {
				sMaxBW = user.getMaxBandwidth();
			}
			if (null == sMaxBW) {
				sMaxBW = directory.getGlobalSettings().getMaxBandwidth();
			}

			// user alias sent to the CS, in the format of:
			// [DesktopClient|MobileClient]:<userid>@<organization>
			String sClientType = bMobile ? "MobileClient" : "DesktopClient";
			caller.setType(sClientType);
			// Example: an authenticated mobile caller u1 in organization org1 yields
			// MobileClient:u1@org1, and a desktop guest with no organization alias yields
			// DesktopClient.
			StringBuilder sbUserAlias = new StringBuilder(sClientType);
			if (null != sUserID) {
				sbUserAlias.append(":");
				sbUserAlias.append(sUserID);
			}
			String sOrganization = auth.getOrganizationAlias();
			if (null != sOrganization) {
				caller.setOrganization(sOrganization);
				sbUserAlias.append("@");
				sbUserAlias.append(sOrganization);
			}

			int iConfID;
			String sServer;
			// Unhosted point-to-point calls skip dial-in, meeting checks and session changes, and
			// report conference id 0 with no server address.
			if (callType == CallType.P2P) {
				iConfID = 0;
				sServer = null;
			} else {
				IParticipant updated;

				// Both branches dial in the same way. With redirect enabled, capacity and license
				// failures become error 5028 so that the client can retry elsewhere, while other
				// failures propagate as thrown.
				if (!this.isRedirectEnabled) {
					updated = this.callControlMgr.dialInRequest(sMeetingID, caller, callType);
				} else {
					try {
						updated = this.callControlMgr.dialInRequest(sMeetingID, caller, callType);
					} catch (ConferenceLicenseExceededException e) {
						throw new HttpAPIException(
								5028,
								"Server is at full capacity. If possible, client should re-try call using redundancy information from login meeting response");
					} catch (PortsLimitException e) {
						throw new HttpAPIException(
								5028,
								"Server is at full capacity. If possible, client should re-try call using redundancy information from login meeting response");
					}
				}

				iConfID = updated.getConferenceID();
				sServer = updated.getServerAddress();

				// The server chosen by call control must be known to the pool, because its control
				// channel is needed to send the admit command.
				IConferenceServer server = (IConferenceServer) this.serverPool.getServer(updated.getServerID());
				if (null == server) {
					DebugHelper.writeDebugMessage("Admission Center rejected request from " + sRemoteAddress
							+ " due to internal error (no CS control)");
					throw new InternalServerErrorException("Could not obtain CS control for Conference Server at " + sServer);
				}
				ICSControl csControl = (ICSControl) server.getServerControl();

				IMeeting meeting = null;
				// TURN calls skip the meeting lookup, so meeting stays null and the session
				// attributes below are left unchanged.
				if (CallType.P2P_TURN != callType) {
					meeting = this.meetingMgr.getMeeting(sMeetingID);
					if (null == meeting) {
						// If the lookup by the requested ID fails, for instance because the ID
						// carries a PIN suffix, the meeting is found by the conference id returned
						// from dial-in.
						meeting = this.meetingMgr.getMeetingByConfID(iConfID);
					}
					if (null == meeting) {
						DebugHelper.writeDebugMessage("Admission Center rejected request from " + sRemoteAddress
								+ " - no meeting with specified ID");
						throw new MeetingNotFoundException("No meeting with specified ID: " + sMeetingID);
					}
					// A password-protected meeting admits the caller if the session is already
					// logged into it; otherwise a valid participant PIN embedded in the meeting
					// number is required.
					if (meeting.isPasswordProtected()) {
						String sNormalizedMeetingID = meeting.getID();
						if (!auth.isValidMeeting(sNormalizedMeetingID)) {
							String sPIN = null;

							// not logged into the meeting yet: the meeting number may carry the participant PIN
							// (meeting id + pin delimiter + participant PIN)
							if (null != sMeetingID) {
								// The lookahead splits only before the first '*' or '#' and keeps
								// that character. For example, 12345***6789# becomes 12345 and
								// ***6789#.
								String[] split = sMeetingID.split("(?=[*#])", 2);
								if (split.length > 1) {
									String sExtra = split[1];
									// With the default delimiter, ***6789# gives index 0 and the
									// remainder 6789#. The next split then drops everything from
									// the next '*' or '#', which leaves the PIN 6789.
									int ind = sExtra.indexOf(this.pinDelimiter);
									if (ind >= 0) {
										sPIN = sExtra.substring(ind + this.pinDelimiter.length());
										sPIN = sPIN.split("(?=[*#])", 2)[0];
									}
								}
							}

							if (null == sPIN) {
								DebugHelper.writeDebugMessage("Admission Center rejected request from " + sRemoteAddress
										+ " - user is not logged into password protected meeting");
								throw new HttpAPIException(3005, "Meeting " + sMeetingID
										+ " is password protected. In order to connect, you must be logged in to this meeting first");
							} else if (!meeting.isParticipantPIN(sPIN.toCharArray())) {
								DebugHelper.writeDebugMessage("Admission Center rejected request from " + sRemoteAddress
										+ " - wrong PIN was used for password protected meeting");
								throw new HttpAPIException(3005, "Invalid meeting PIN");
							}

							// A correct PIN logs the session into the meeting under its normalized
							// ID, so later requests in that session skip the PIN check.
							auth.setMeeting(sNormalizedMeetingID, false);
						}
					}
				}

				// The request's connect_time is used only when enabled, and it defaults to the
				// configured call lifetime when absent.
				int iConnectTime = this.useConnectTimeFromRequest ? params.getIntParameter("connect_time", this.callLifeTime)
						: this.callLifeTime;
				String sCmd = TelnetCommands.webAdmitAddCmd(iConfID, sCUID, this.ticketLifeTime, sDomain, caller.getDialInString(),
						sbUserAlias.toString(), iConnectTime);

				try {
					csControl.sendCommand(sCmd);
				} catch (CommandFailureException e) {
					String sMsg = e.getMessage();
					// Only a failure whose message mentions a locked conference is turned into a
					// meeting-locked error; any other failure is rethrown unchanged.
					if (null != sMsg && sMsg.indexOf("Conference is locked") >= 0) {
						DebugHelper.writeDebugMessage("Admission Center rejected request from " + sRemoteAddress
								+ " - meeting is locked by moderator");
						throw new MeetingLockedException("Meeting " + sMeetingID + " is locked");
					}

					DebugHelper.writeDebugMessage("Admission Center rejected request from " + sRemoteAddress
							+ " due to internal error (web-admit failed)");
					throw e;
				}

				// The one-shot attributes are cleared only after the server accepted the ticket,
				// so a failed admit leaves them in the session for a retry.
				if (null != meeting) {
					auth.setAttribute(IAlias.Type.E164.toString(), null);
					auth.setAttribute("UPDATEWAITINGROOM", null);
					auth.setAttribute("UPDATELECTUREMODE", null);
					if (CallType.MCU == callType) {
						// The CUID is kept in the session only for hosted MCU calls, stored in
						// lower case.
						auth.setAttribute("CUID", sCUID.toLowerCase());
					} else {
						auth.setAttribute("CUID", null);
					}
				}

				// A session left with no attributes is deleted rather than stored.
				if (auth.isEmpty()) {
					DebugHelper.writeDebugMessage("Admission Center processed request from " + sRemoteAddress
							+ ". Deleting empty HTTP session.");
					deleteSession(req);
				} else {
					updateSession(req, auth);
				}
			}

			// if the remote IP is within the VPN ranges, return the VPN public address
			if (null != this.vpnPublicAddress && null != this.vpnRanges && StringUtils.isValidIP(sRemoteAddress)) {
				// Requires a VPN address, a configured range list and a remote address that is a
				// valid IP. The first range that contains the remote address replaces the server
				// address, even for point-to-point calls that had none.
				for (IPRange range : this.vpnRanges) {
					if (range.isInRange(sRemoteAddress)) {
						DebugHelper.writeDebugMessage("Admission Center detected VPN range for remote IP: " + sRemoteAddress
								+ ". Replacing CS address with public VPN address: " + this.vpnPublicAddress);
						sServer = this.vpnPublicAddress;
						break;
					}
				}
			}

			XmlTags.addTextNode(sb, "TICKET", sCUID);
			XmlTags.addTextNode(sb, "CONFID", iConfID);
			// For unhosted point-to-point calls outside the VPN ranges, sServer is still null
			// here.
			XmlTags.addTextNode(sb, "MPCS", sServer);
			if (null != sMaxBW) {
				XmlTags.addTextNode(sb, "MAXBANDWIDTH", sMaxBW);
			}

			// The value is copied once, so the node and the log line report the same number.
			int mtuint = this.mtuSize;
			if (mtuint > 0) {
				XmlTags.addTextNode(sb, "MTU", String.valueOf(mtuint));
			}

			DebugHelper.writeDebugMessage("Admission Center confirmed request from " + sRemoteAddress + ". Ticket: " + sCUID + "; CS: "
					+ sServer + "; ConfID: " + iConfID + "; MaxBW: " + sMaxBW + "; MTU: " + mtuint);
		} finally {
			// Released in finally so a rejected request, which exits by exception, does not block
			// the setters.
			readLock.unlock();
		}
	}

	@Override
	public int[] getPublicErrorCodes() {
		return this.publicErrorCodes;
	}

	public void setCallControlMgr(ICallControlMgr callControlMgr) {
		this.callControlMgr = callControlMgr;
	}

	public void setDirectoryMgr(DirectoryManager directoryMgr) {
		this.directoryMgr = directoryMgr;
	}

	public void setLicenseMgr(ILicenseMgr licenseMgr) {
		this.licenseMgr = licenseMgr;
	}

	public void setMeetingMgr(IMeetingMgr meetingMgr) {
		this.meetingMgr = meetingMgr;
	}

	public void setServerPool(IServerPool serverPool) {
		this.serverPool = serverPool;
	}

	/**
	 * Non-positive values become 0.
	 */
	public void setConnectTime(int minutes) {
		Lock writeLock = this.lock.writeLock();
		writeLock.lock();
		try {
			this.callLifeTime = minutes > 0 ? minutes : 0;
		} finally {
			writeLock.unlock();
		}
	}

	public void setConnectTimeFromReq(boolean useConnectTimeFromRequest) {
		Lock writeLock = this.lock.writeLock();
		writeLock.lock();
		try {
			this.useConnectTimeFromRequest = useConnectTimeFromRequest;
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * Non-positive values become 0, which turns off the MTU node in responses.
	 */
	public void setMTUSize(int mtuSize) {
		Lock writeLock = this.lock.writeLock();
		writeLock.lock();
		try {
			this.mtuSize = mtuSize > 0 ? mtuSize : 0;
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * Null restores the default delimiter instead of being stored.
	 */
	public void setPINDelimiter(String pinDelimiter) {
		Lock writeLock = this.lock.writeLock();
		writeLock.lock();
		try {
			this.pinDelimiter = null != pinDelimiter ? pinDelimiter : "***";
		} finally {
			writeLock.unlock();
		}
	}

	public void setRedirectEnabled(boolean isRedirectEnabled) {
		Lock writeLock = this.lock.writeLock();
		writeLock.lock();
		try {
			this.isRedirectEnabled = isRedirectEnabled;
		} finally {
			writeLock.unlock();
		}
	}

	public void setRequireLogin(boolean isLoginRequired) {
		Lock writeLock = this.lock.writeLock();
		writeLock.lock();
		try {
			this.isLoginRequired = isLoginRequired;
		} finally {
			writeLock.unlock();
		}
	}

	public void setRequireMobileLogin(boolean isMobileLoginRequired) {
		Lock writeLock = this.lock.writeLock();
		writeLock.lock();
		try {
			this.isMobileLoginRequired = isMobileLoginRequired;
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * Non-positive values fall back to the default of 4 minutes.
	 */
	public void setValidTime(int minutes) {
		Lock writeLock = this.lock.writeLock();
		writeLock.lock();
		try {
			this.ticketLifeTime = minutes > 0 ? minutes : 4;
		} finally {
			writeLock.unlock();
		}
	}

	public void setVPNPublicAddress(String address) {
		Lock writeLock = this.lock.writeLock();
		writeLock.lock();
		try {
			this.vpnPublicAddress = address;
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * Each entry is split at its first hyphen into a start and end address, trimmed. The array is
	 * built outside the lock and then swapped in, so requests see either the old ranges or the
	 * complete new ones. A null collection clears the ranges.
	 */
	public void setVPNRanges(Collection<String> ranges) {
		IPRange[] tmp = null;

		if (null != ranges) {
			tmp = new IPRange[ranges.size()];
			int ind, i = 0;
			for (String s : ranges) {
				ind = s.indexOf("-");
				tmp[i] = new IPRange(s.substring(0, ind).trim(), s.substring(++ind).trim());
				i++;
			}
		}

		Lock writeLock = this.lock.writeLock();
		writeLock.lock();
		try {
			this.vpnRanges = tmp;
		} finally {
			writeLock.unlock();
		}
	}
}
