/*
 * Turns the text replies of a line-based command console into Java values. Each static method
 * takes one reply string, finds fixed labels with indexOf or splits the reply into lines with a
 * StringTokenizer on CR and LF, and fills a primitive, a string, a collection or one of the holder
 * classes declared at the end. The methods share no state and need no call order, and each reads
 * only its own argument. Most parsers return null or -1 when the reply is null or the label they
 * look for is absent. checkForErrors is the separate check that throws a CommandFailureException
 * when any reply line starts with ERROR.
 */
package com.calmelio.ctm.cs.telnet;

import com.calmelio.ctm.cs.telnet.errors.CommandFailureException;
import com.calmelio.ctm.net.NetAddress;
import com.calmelio.ctm.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static parsing methods and nested holder types with public fields; the class keeps no
 * static mutable state.
 */
public class TelnetResponses {
	/**
	 * Matched only at the start of a reply line by checkForErrors; ERROR appearing later inside a
	 * line does not count as a failure.
	 */
	public static final String ERROR = "ERROR";

	public static final void checkForErrors(List<String> responseList)
			throws CommandFailureException {
		// Lines are checked in list order and the first line starting with ERROR throws at once.
		// The exception receives the whole list rather than just that line, so the caller gets
		// every line of the reply. An empty list returns without error.
		Iterator<String> it = responseList.iterator();
		String response;

		while (it.hasNext()) {
			response = it.next();

			if (response.startsWith(ERROR)) {
				throw new CommandFailureException("CS command failed: "
						+ response, responseList);
			}
		}
	}

	public static final int maxParticipantsQuery(String sData) {
		// Returns the integer after "Max Participants: ", ending at the next tab or at the end of
		// the string, for example "Max Participants: 25\tx" gives 25. The result is -1 when the
		// input is null, empty or has no label.
		int iRet = -1;
		int ind, ind2;

		if (null != sData && sData.length() > 0) {
			final String s = "Max Participants: ";
			ind = sData.indexOf(s);
			if (ind >= 0) {
				// ind is moved past the label inside the call, so both the tab search and the
				// substring start at the first digit. A tab can only be found after the label, so
				// ind2 > 0 is the same as "a tab was found".
				ind2 = sData.indexOf((char) (9), ind += s.length());
				iRet = Integer.parseInt((ind2 > 0) ? sData
						.substring(ind, ind2) : sData.substring(ind));
			}
		}
		return iRet;
	}

	public static int maxSendQuery(String sData) {
		// The value runs from just after "max-send rate: " to the next space, so "max-send rate:
		// 384 kbps" gives 384. The result is -1 for null or empty input or a missing label.
		int iRet = -1;

		if (null != sData && sData.length() > 0) {
			final String s = "max-send rate: ";
			int ind, ind2;

			ind = sData.indexOf(s);
			if (ind >= 0) {
				ind2 = sData.indexOf(' ', ind += s.length());
				iRet = Integer.parseInt(sData.substring(ind, ind2));
			}
		}
		return iRet;
	}

	public static final int maxRecvQuery(String sData) {
		// Works like maxSendQuery, with the label "max-recv rate: " and the value ending at the
		// next space.
		int iRet = -1;

		if (null != sData && sData.length() > 0) {
			final String s = "max-recv rate: ";
			int ind, ind2;

			ind = sData.indexOf(s);
			if (ind >= 0) {
				ind2 = sData.indexOf(' ', ind += s.length());
				iRet = Integer.parseInt(sData.substring(ind, ind2));
			}
		}
		return iRet;
	}

	public static final int minSendQuery(String sData) {
		// Works like maxSendQuery, with the label "min-send rate: " and the value ending at the
		// next space.
		int iRet = -1;

		if (null != sData && sData.length() > 0) {
			final String s = "min-send rate: ";
			int ind, ind2;

			ind = sData.indexOf(s);
			if (ind >= 0) {
				ind2 = sData.indexOf(' ', ind += s.length());
				iRet = Integer.parseInt(sData.substring(ind, ind2));
			}
		}

		return iRet;
	}

	public static final int minRecvQuery(String sData) {
		// Works like maxSendQuery, with the label "min-recv rate: " and the value ending at the
		// next space.
		int iRet = -1;

		if (null != sData && sData.length() > 0) {
			final String s = "min-recv rate: ";
			int ind, ind2;

			ind = sData.indexOf(s);
			if (ind >= 0) {
				ind2 = sData.indexOf(' ', ind += s.length());
				iRet = Integer.parseInt(sData.substring(ind, ind2));
			}
		}
		return iRet;
	}

	public static final String motdQuery(String sData) {
		// Returns everything after the first "Motd:", trimmed, including any later lines of the
		// reply. Returns null for null or empty input or when the label is missing.
		String sRet = null;

		if (null != sData && sData.length() > 0) {
			final String s = "Motd:";
			int ind;

			ind = sData.indexOf(s);
			if (ind >= 0)
				sRet = sData.substring(ind + s.length()).trim();
		}
		return sRet;
	}

	public static final SipProxyInfo sipProxyQuery(String sData) {
		// Reads text shaped like "sip-proxy-server: <address> port: <n> -s <flag>". The address
		// runs up to "port:" or to the end of the string; the port and the strip flag are both
		// optional. Returns null when the label is missing or the address is blank. Otherwise port
		// stays 0 and stripTransportInfo stays false when those parts are absent.
		SipProxyInfo ret = null;

		if (null != sData) {
			final String SIPSERVER_PREFIX = "sip-proxy-server:";
			final String PORT_PREFIX = "port:";
			String sAddress;
			int ind, ind2;

			ind = sData.indexOf(SIPSERVER_PREFIX);
			if (ind >= 0) {
				ind += SIPSERVER_PREFIX.length();
				ind2 = sData.indexOf(PORT_PREFIX, ind);
				// "port:" is searched from just past the label, so a hit is always after position
				// 0 and ind2 > 0 means it was found.
				sAddress = (ind2 > 0) ? sData.substring(ind, ind2).trim()
						: sData.substring(ind).trim();
				if (null != sAddress && sAddress.length() > 0) {
					ret = new SipProxyInfo();
					ret.address = sAddress;
					if (ind2 > 0) {
						ind = ind2 + PORT_PREFIX.length();
						// The "-s" marker separates the port from a trailing flag word. For "port:
						// 5060 -s on" the port is 5060, and "on" goes to getBooleanFromString with
						// false as its default.
						final String STRIP_TP = "-s";
						ind2 = sData.indexOf(STRIP_TP, ind);
						if (ind2 > 0) {
							ret.port = Integer.parseInt(sData.substring(ind,
									ind2).trim());
							ret.stripTransportInfo = StringUtils
									.getBooleanFromString(
											sData.substring(
													ind2 + STRIP_TP.length())
													.trim(), false);
						} else {
							ret.port = Integer.parseInt(sData.substring(ind)
									.trim());
						}
					}
				}
			}
		}

		return ret;
	}

	public static final SipRegistrarInfo sipRegisterQuery(String sData) {
		// Returns null unless "enabled " appears in the reply. After it, the labels to:, domain:,
		// user: and passwd: are looked up in that order, each value running to the next space or
		// to the end. Each search starts where the previous label was found, so the labels are
		// read in that order. When a label is missing the cursor goes back to 0 and the next
		// search covers the whole reply; fields whose label is absent stay null.
		if (null != sData) {
			int ind, ind2;

			ind = sData.indexOf("enabled ");
			if (ind >= 0) {
				// 8 is the length of "enabled ", so the cursor starts just after that word.
				ind += 8;
				SipRegistrarInfo ret = new SipRegistrarInfo();

				final String SIPDOMAIN_PREFIX = "to:";
				ind = sData.indexOf(SIPDOMAIN_PREFIX, ind);
				if (ind > 0) {
					ind += SIPDOMAIN_PREFIX.length();
					ind2 = sData.indexOf(' ', ind);
					ret.sipDomain = (ind2 > 0) ? sData.substring(ind, ind2)
							: sData.substring(ind);
				} else
					ind = 0;

				final String DOMAIN_PREFIX = "domain:";
				ind = sData.indexOf(DOMAIN_PREFIX, ind);
				if (ind > 0) {
					ind += DOMAIN_PREFIX.length();
					ind2 = sData.indexOf(' ', ind);
					ret.authDomain = (ind2 > 0) ? sData.substring(ind, ind2)
							: sData.substring(ind);
				} else
					ind = 0;

				final String USERNAME_PREFIX = "user:";
				ind = sData.indexOf(USERNAME_PREFIX, ind);
				if (ind > 0) {
					ind += USERNAME_PREFIX.length();
					ind2 = sData.indexOf(' ', ind);
					ret.userName = (ind2 > 0) ? sData.substring(ind, ind2)
							: sData.substring(ind);
				} else
					ind = 0;

				final String PASSWD_PREFIX = "passwd:";
				ind = sData.indexOf(PASSWD_PREFIX, ind);
				if (ind > 0) {
					ind += PASSWD_PREFIX.length();
					ind2 = sData.indexOf(' ', ind);
					ret.password = (ind2 > 0) ? sData.substring(ind, ind2)
							: sData.substring(ind);
				}

				return ret;
			}
		}

		return null;
	}

	public static final String sipTransportQuery(String sResponse) {
		// Returns the trimmed text after "sip-transport:", which is 14 characters long, up to the
		// end of the reply, or null when the reply is null or the label is absent.
		if (null != sResponse) {
			int ind = sResponse.indexOf("sip-transport:");
			if (ind >= 0) {
				return sResponse.substring(ind + 14).trim();
			}
		}

		return null;
	}

	public static final List<SipStatus> sipQuery(String sResponse) {
		// Builds one SipStatus for each line shaped like "sip:<alias>@<host> <code> [message]".
		// For example, "sip:room1@host 200 OK now" gives alias room1, status 200 and msg "OK now".
		// Lines that do not start with sip:, have no '@', or have no space after the '@' are
		// skipped. The result is an empty list when nothing matches and null only for null input.
		if (null != sResponse) {
			ArrayList<SipStatus> ret = new ArrayList<SipStatus>();
			int ind, ind2;
			SipStatus sipStatus;

			StringTokenizer tz = new StringTokenizer(sResponse, "\r\n");
			while (tz.hasMoreTokens()) {
				String sToken = tz.nextToken().trim();
				if (sToken.startsWith("sip:")) {
					// The search starts at index 4 to step over the "sip:" prefix; the alias is
					// the text between that prefix and '@'.
					ind2 = sToken.indexOf('@', 4);
					if (ind2 > 0) {
						sipStatus = new SipStatus();
						sipStatus.alias = sToken.substring(4, ind2);
						// The host ends at the first space after '@'. The status code runs from
						// there to the next space, or to the end of the line when no message
						// follows.
						ind = sToken.indexOf(' ', ind2 + 1);
						if (ind > 0) {
							ind2 = sToken.indexOf(' ', ind + 1);
							if (ind2 < 0) {
								sipStatus.status = Integer.parseInt(sToken
										.substring(ind + 1));
							} else {
								sipStatus.status = Integer.parseInt(sToken
										.substring(ind + 1, ind2));
								sipStatus.msg = sToken.substring(ind2 + 1);
							}
							ret.add(sipStatus);
						}
					}
				}
			}
			return ret;
		}

		return null;
	}

	public static final LicenseInfo licenseQuery(String sLicense) {
		// Reads the license reply line by line, and each kind of line fills a different part of
		// LicenseInfo; lines of any other shape are ignored. The order of the else-if chain
		// matters: "Licensed Options: " must be tested before the broader "Licensed" prefix.
		// options is never returned as null, because an empty list is put in at the end when no
		// options line appeared.
		if (null != sLicense) {
			LicenseInfo license = new LicenseInfo();
			StringTokenizer lines = new StringTokenizer(sLicense, "\r\n");
			int start, end;
			while (lines.hasMoreTokens()) {
				String sLine = lines.nextToken();
				if (sLine.startsWith("Licensed Options: ")) {
					StringTokenizer tz = new StringTokenizer(
							sLine.substring(18), ",");
					license.options = new ArrayList<String>(
							tz.countTokens());
					while (tz.hasMoreTokens()) {
						String option = tz.nextToken().trim();
						if (option.endsWith(".")) {
							option = option
									.substring(0, option.length() - 1);
						}
						license.options.add(option);
					}
				} else if (sLine.startsWith("Demo")) {
					license.demo = true;
					// "expires in " is 11 characters long, and the day count is the word after it.
					// For example "Demo ... expires in 12 days" gives demoDaysLeft 12; without the
					// phrase only demo is set.
					start = sLine.indexOf("expires in ");
					if (start > 0) {
						start += 11;
						end = sLine.indexOf(' ', start);
						license.demoDaysLeft = Integer.parseInt(end < 0 ? sLine
								.substring(start) : sLine.substring(start,
								end));
					}
				} else if (sLine.startsWith("Licensed")) {
					// A "Licensed" line carries either two user counts or recording data. The
					// first users label is 16 characters long, and its value ends at the next
					// space.
					start = sLine.indexOf("CU-SeeMe users: ");
					if (start > 0) {
						start += 16;
						end = sLine.indexOf(' ', start);
						license.cuUsers = Integer.parseInt(end < 0 ? sLine
								.substring(start) : sLine.substring(start,
								end));
						// The H323 label is searched only after the first value. If no space
						// follows its number, the period ending the line is used instead, so "H323
						// users: 20." parses as 20.
						start = sLine.indexOf("H323 users: ", start);
						if (start > 0) {
							start += 12;
							end = sLine.indexOf(' ', start);
							if (end < 0) {
								end = sLine.indexOf('.', start);
							}
							license.h323Users = Integer
									.parseInt(end < 0 ? sLine
											.substring(start) : sLine
											.substring(start, end));
						}
					} else {
						// "Recording users:" is also 16 characters long. When "Demo" follows it,
						// the trimmed text between the two is the recording count and the demo
						// details come after "Demo"; otherwise the rest of the line is the count.
						start = sLine.indexOf("Recording users:");
						if (start > 0) {
							start += 16;
							end = sLine.indexOf("Demo", start);
							if (end > 0) {
								license.recordings = Integer
										.parseInt(sLine.substring(start, end)
												.trim());
								// demo license
								license.recordingDemo = true;
								// demoStart fixes one starting point, so "expires in " and
								// "duration " are each found from the Demo marker no matter which
								// comes first.
								final int demoStart = end;

								start = sLine.indexOf("expires in ",
										demoStart);
								if (start > 0) {
									start += 11;
									end = sLine.indexOf(' ', start);
									license.recordingDemoDaysLeft = Integer
											.parseInt(sLine.substring(start,
													end));
								}

								// "duration " is 9 characters long, and the recording demo
								// duration is the word after it, for example "duration 30 min"
								// gives 30.
								start = sLine.indexOf("duration ", demoStart);
								if (start > 0) {
									start += 9;
									end = sLine.indexOf(' ', start);
									license.recordingDemoDuration = Integer
											.parseInt(sLine.substring(start,
													end));
								}
							} else {
								license.recordings = Integer
										.parseInt(sLine.substring(start)
												.trim());
							}
						}
					}
				} else if (sLine.startsWith("Vega license")) {
					// "value:" is 6 characters long; the rest of the line, trimmed, is parsed as
					// vegaHash.
					start = sLine.indexOf("value:");
					if (start > 0) {
						start += 6;
						license.vegaHash = Integer.parseInt(sLine.substring(
								start).trim());
					}
				}
			}

			if (null == license.options) {
				license.options = new ArrayList<String>(0);
			}

			return license;
		}

		return null;
	}

	public static final String versionQuery(String sResponse) {
		if (null != sResponse) {
			StringTokenizer tz = new StringTokenizer(sResponse);
			while (tz.hasMoreTokens()) {
				final String token = tz.nextToken();
				// charAt(0) always has a character to read, because StringTokenizer never returns
				// empty tokens.
				if (Character.isDigit(token.charAt(0))) {
					StringTokenizer tzVersion = new StringTokenizer(token,
							".");
					if (tzVersion.countTokens() == 4) {
						return token;
					}
				}
			}
		}

		return null;
	}

	public static final int[] h323PortsQuery(String sResponse) {
		// Needs exactly two non-empty lines, each holding "set to: " followed by a number and one
		// final character that is dropped before parsing. For example "... set to: 3230." gives
		// 3230. Returns {low, high}, or null when the reply does not have two lines or either line
		// lacks the label.
		if (null != sResponse) {
			StringTokenizer tz = new StringTokenizer(sResponse, "\r\n");
			if (tz.countTokens() == 2) {
				final String SET_TO = "set to: ";
				String token;
				int ind;
				int[] ret = null;

				token = tz.nextToken();
				ind = token.indexOf(SET_TO);
				if (ind > 0) {
					int low = Integer.parseInt(token.substring(ind
							+ SET_TO.length(), token.length() - 1));
					token = tz.nextToken();
					ind = token.indexOf(SET_TO);
					if (ind > 0) {
						// 8 is the length of SET_TO, the same offset the first line gets from
						// SET_TO.length().
						int high = Integer.parseInt(token.substring(ind + 8,
								token.length() - 1));
						ret = new int[] { low, high };
					}
				}
				return ret;
			}
		}

		return null;
	}

	/**
	 * Parses output to gkep-status command.
	 * 
	 * @param sResponse
	 * @return null if sResponse is null
	 */
	public static final List<GatekeeperStatus> gkepStatusQuery(String sResponse) {
		// Each recognised header line creates a new GatekeeperStatus and adds it to the list right
		// away. Any later line that matches no header belongs to the most recent entry: it may set
		// status or epID, and it is always appended to msg after a newline. Lines that come before
		// the first header are dropped.
		if (null != sResponse) {
			ArrayList<GatekeeperStatus> ret = new ArrayList<GatekeeperStatus>(2);
			GatekeeperStatus gkStatus = null;
			StringTokenizer lines = new StringTokenizer(sResponse, "\r\n");

			while (lines.hasMoreTokens()) {
				String sLine = lines.nextToken().trim();
				if (sLine.startsWith("Currently registered")) {
					// For a "Currently registered ... at <address>." line, the address is
					// everything after " at " minus one trailing period, and the status is fixed
					// to "Confirmed".
					int ind = sLine.indexOf(" at ");
					if (ind > 0) {
						gkStatus = new GatekeeperStatus();
						gkStatus.address = sLine.substring(ind + 4).trim();
						if (gkStatus.address.endsWith(".")) {
							gkStatus.address = gkStatus.address.substring(0,
									gkStatus.address.length() - 1);
						}
						gkStatus.status = "Confirmed";
						gkStatus.msg = sLine;
						ret.add(gkStatus);
					}
				} else if (sLine
						.startsWith("Conference Server registration status")) {
					int ind = sLine.indexOf(" at ");
					if (ind > 0) {
						ind += 4;
						int ind2 = sLine.indexOf(':', ind);
						if (ind2 > 0) {
							gkStatus = new GatekeeperStatus();
							gkStatus.address = sLine.substring(ind, ind2)
									.trim();
							gkStatus.status = sLine.substring(ind2 + 1).trim();
							if (gkStatus.status.endsWith(".")) {
								gkStatus.status = gkStatus.status.substring(0,
										gkStatus.status.length() - 1);
							}
							gkStatus.msg = sLine;
							ret.add(gkStatus);
						}
					}
				} else if (sLine.startsWith("No longer registered")) {
					int ind = sLine.indexOf(" at ");
					if (ind > 0) {
						gkStatus = new GatekeeperStatus();
						gkStatus.address = sLine.substring(ind + 4).trim();
						if (gkStatus.address.endsWith(".")) {
							gkStatus.address = gkStatus.address.substring(0,
									gkStatus.address.length() - 1);
						}
						gkStatus.status = "Not registered";
						gkStatus.msg = sLine;
						ret.add(gkStatus);
					}
				} else if (sLine.endsWith("rejected.")) {
					// 9 is the length of "rejected.", so the address is the text between " at "
					// and that closing word.
					int ind = sLine.indexOf(" at ");
					if (ind > 0) {
						gkStatus = new GatekeeperStatus();
						gkStatus.address = sLine.substring(ind + 4,
								sLine.length() - 9).trim();
						gkStatus.status = "Not registered";
						gkStatus.msg = sLine;
						ret.add(gkStatus);
					}
				} else if (sLine.startsWith("RAS Address:")) {
					// "RAS Address:" is 12 characters long. An entry started here keeps a null
					// status until a following "Register status:" line (16 characters) sets it.
					gkStatus = new GatekeeperStatus();
					gkStatus.address = sLine.substring(12).trim();
					gkStatus.msg = sLine;
					ret.add(gkStatus);
				} else if (null != gkStatus) {
					if (sLine.startsWith("Register status:")) {
						gkStatus.status = sLine.substring(16).trim();
					} else if (sLine.startsWith("Assigned Endpoint ID:")) {
						// 21 is the length of "Assigned Endpoint ID:".
						gkStatus.epID = sLine.substring(21).trim();
					}
					gkStatus.msg += "\n";
					gkStatus.msg += sLine;
				}
			}

			return ret;
		}

		return null;
	}

	public static final String gkepH323iddefaultsQuery(String sResponse) {
		// Hands the reply to parseGkepDefaults with the H.323 id label, so the result is "on" or
		// "off" plus any trailing text, or null.
		return parseGkepDefaults(sResponse, "gkep-h323iddefaults: ");
	}

	public static String gkepE164defaultsQuery(String sResponse) {
		// Hands the reply to parseGkepDefaults with the E.164 label, so the result is "on" or
		// "off" plus any trailing text, or null.
		return parseGkepDefaults(sResponse, "gkep-e164defaults: ");
	}

	/**
	 * Parses response to [e164 default] or [h323 id default] command, these
	 * responses store prefixed and suffix information.
	 * 
	 * @param sResponse
	 * @param prefix
	 *            response prefix
	 * @return "on"/"off" followed by the rest of the line, or null
	 */
	private static String parseGkepDefaults(String sResponse, String prefix) {
		// Looks for the first line that contains the prefix and whose next word is exactly
		// "enable" or "disable", and maps that word to "on" or "off" followed by the trimmed rest
		// of the line. For example "gkep-e164defaults: enable prefix 9" gives "on prefix 9". A
		// line with any other word is skipped and the search goes on to later lines.
		if (null != sResponse) {
			StringTokenizer tz = new StringTokenizer(sResponse, "\r\n");
			while (tz.hasMoreTokens()) {
				final String sToken = tz.nextToken();
				int ind = sToken.indexOf(prefix);
				if (ind >= 0) {
					String sValue, sRest;
					ind += prefix.length();
					int ind2 = sToken.indexOf(' ', ind);
					if (ind2 < 0) {
						sValue = sToken.substring(ind);
						sRest = "";
					} else {
						sValue = sToken.substring(ind, ind2);
						sRest = sToken.substring(ind2).trim();
					}
					if (sValue.equals("disable")) {
						return (sRest.length() > 0) ? "off " + sRest : "off";
					} else if (sValue.equals("enable")) {
						return (sRest.length() > 0) ? "on " + sRest : "on";
					}
				}
			}
		}

		return null;
	}

	public static final Boolean switchCusmVideoQuery(String sResponse) {
		// The value is the text between the first colon and the next newline, or the end of the
		// reply, trimmed. "Enabled" gives TRUE and "Disabled" gives FALSE, compared
		// case-sensitively. Any other text, no colon, a colon at position 0 or null input gives
		// null.
		if (null != sResponse) {
			int ind = sResponse.indexOf(':');
			if (ind > 0) {
				// ++ind steps past the colon before the newline search, so the substring starts
				// right after it.
				int ind2 = sResponse.indexOf('\n', ++ind);
				final String sRet = (ind2 > 0) ? sResponse.substring(ind, ind2)
						.trim() : sResponse.substring(ind).trim();
				if (sRet.equals("Disabled")) {
					return Boolean.FALSE;
				} else if (sRet.equals("Enabled")) {
					return Boolean.TRUE;
				} else {
					return null;
				}
			}
		}

		return null;
	}

	public static final int setVswitchIntervalQuery(String sResponse) {
		// Returns the number between the first colon and the next capital 'S', trimmed, for
		// example "Interval: 5 Seconds" gives 5. The result is -1 for null input, no colon, or no
		// 'S' after the colon.
		int iRet = -1;

		if (null != sResponse) {
			int ind = sResponse.indexOf(':');
			if (ind > 0) {
				int ind2 = sResponse.indexOf('S', ++ind);
				if (ind2 > 0)
					iRet = Integer.parseInt(sResponse.substring(ind, ind2)
							.trim());
			}
		}

		return iRet;
	}

	public static final Integer callepQuery(String sResponse) {
		if (null != sResponse) {
			// Uses the last "Id:" in the reply and skips one more character after it (ind + 4), so
			// "Call Id: 42" gives 42. The remaining text must be only the digits, because
			// Integer.valueOf throws NumberFormatException for anything else.
			int ind = sResponse.lastIndexOf("Id:");
			if (ind > -1) {
				String sID = sResponse.substring(ind + 4);
				return Integer.valueOf(sID);
			}
		}
		return null;
	}

	public static final String h323BwQuery(String sResponse) {
		// Reads the value the same way as switchCusmVideoQuery. Enabled and Disabled become "on"
		// and "off"; any other value is returned lower-cased, so "Rate: 768K" gives "768k".
		if (null != sResponse) {
			int ind = sResponse.indexOf(':');
			if (ind > 0) {
				int ind2 = sResponse.indexOf('\n', ++ind);
				final String sRet = (ind2 > 0) ? sResponse.substring(ind, ind2)
						.trim() : sResponse.substring(ind).trim();
				if (sRet.equals("Disabled")) {
					return "off";
				} else if (sRet.equals("Enabled")) {
					return "on";
				} else {
					return sRet.toLowerCase();
				}
			}
		}

		return null;
	}

	/**
	 * 
	 * @param sResponse
	 *            (Enabled|Disabled)\r\n
	 * @return TRUE|FALSE
	 */
	public static final Boolean h323DefaultConfQuery(String sResponse) {
		// Reads the value between the colon and the line end and passes it to
		// getBooleanFromString. If that call throws, null is returned instead of the exception.
		if (null != sResponse) {
			int ind = sResponse.indexOf(':');
			if (ind > 0) {
				int ind2 = sResponse.indexOf('\n', ++ind);
				final String sRet = (ind2 > 0) ? sResponse.substring(ind, ind2)
						.trim() : sResponse.substring(ind).trim();
				try {
					return StringUtils.getBooleanFromString(sRet) ? Boolean.TRUE
							: Boolean.FALSE;
				} catch (Throwable e) {
					return null;
				}
			}
		}

		return null;
	}

	public static final Collection<String> serverInfoQuery(String sResponse) {
		// Collects addresses from the part of the reply after the first "Network Info: ", whose 14
		// characters are skipped. For each later line, the text after its last colon is split on
		// commas, and every trimmed piece is added. The result is null when the reply is null or
		// the label is missing or sits at position 0.
		ArrayList<String> nics = null;

		if (null != sResponse) {
			int ind = sResponse.indexOf("Network Info: ");
			if (ind > 0) {
				nics = new ArrayList<String>(2);
				final int INDENT = 14;
				StringTokenizer tz = new StringTokenizer(sResponse
						.substring(ind + INDENT), "\r\n");
				while (tz.hasMoreTokens()) {
					String sToken = tz.nextToken();
					ind = sToken.lastIndexOf(':');
					if (ind > 0) {
						sToken = sToken.substring(ind + 1).trim();
						if (sToken.length() > 0) {
							ind = sToken.indexOf(',');
							if (ind > 0) {
								nics.add(sToken.substring(0, ind).trim());
								ind++;
								int next = sToken.indexOf(',', ind);
								while (next > 0) {
									nics.add(sToken.substring(ind, next)
											.trim());
									ind = next + 1;
									next = sToken.indexOf(',', ind);
								}
								if (ind < sToken.length()) {
									nics.add(sToken.substring(ind).trim());
								}
							} else {
								nics.add(sToken);
							}
						}
					}
				}
				if (nics.contains("0.0.0.0")) {
					nics.remove("0.0.0.0");
				}
			}
		}

		return nics;
	}

	public static final String certinfoQuery(String sResp) {
		// Returns the PEM block from the BEGIN marker through the end of the END marker, with both
		// markers included. Returns null when either marker is missing or the reply is null.
		if (null != sResp) {
			int start, end;

			start = sResp.indexOf("-----BEGIN CERTIFICATE-----");
			if (start >= 0) {
				end = sResp.indexOf("-----END CERTIFICATE-----");
				if (end > 0) {
					return sResp.substring(start, end
							+ "-----END CERTIFICATE-----".length());
				}
			}
		}

		return null;
	}

	/**
	 * Parses conf-custom response -- key = "value" sequence
	 * 
	 * @param sResponse
	 * @return map of keys to values
	 */
	public static final Map<String, String> confCustomQuery(String sResponse) {
		// The map is created before the null check, so the caller always gets a map, and it is
		// empty for null input or when no line matches. For each line with a double quote after
		// position 0, the key is the trimmed text before the first quote and the value is the text
		// up to the next quote. Lines without a closing quote are skipped, and a repeated key
		// keeps its last value. For example title "Room A" maps title to Room A.
		Map<String, String> ret = new HashMap<String, String>(4);

		if (null != sResponse) {
			StringTokenizer tz = new StringTokenizer(sResponse, "\r\n");
			while (tz.hasMoreTokens()) {
				final String sLine = tz.nextToken();
				int start = sLine.indexOf('"');
				if (start > 0) {
					final String sKey = sLine.substring(0, start).trim();
					int end = sLine.indexOf('"', ++start);
					if (end > 0) {
						final String sValue = (end > 0) ? sLine.substring(
								start, end) : sLine.substring(start);
						ret.put(sKey, sValue);
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Parse alt-gatekeeper to list of gatekeeper NetAddresses
	 * 
	 * @param sData
	 * @return list of addresses, or null if sData is null
	 */
	public static final List<NetAddress> altGatekeeperQuery(String sData) {
		ArrayList<NetAddress> ret = null;

		if (null != sData) {
			ret = new ArrayList<NetAddress>(2);
			NetAddress na;
			int ind;
			StringTokenizer tz = new StringTokenizer(sData, "\r\n");
			while (tz.hasMoreTokens()) {
				String sToken = tz.nextToken();
				ind = sToken.indexOf(':');
				if (ind > 0) {
					sToken = sToken.substring(++ind).trim();
					if (sToken.length() > 0) {
						ind = sToken.indexOf(':');
						if (ind > 0) {
							na = new NetAddress(sToken.substring(0, ind),
									Integer.parseInt(sToken.substring(++ind)));
						} else {
							na = new NetAddress(sToken);
						}
						ret.add(na);
					}
				}
			}
		}

		return ret;
	}

	/**
	 * @param sData
	 * @return GatekeeperInfo or null if sData is not parseable for example in
	 *         case of gatekeeper disabled
	 */
	public static GatekeeperInfo gatekeeperQuery(String sData) {
		// gkInfo stays null until a line containing "enabled" after its first character creates
		// it. A "disabled" line seen before that stops the loop, and null is returned. Once gkInfo
		// exists, the labelled lines fill its fields, and the enabled/disabled tests are no longer
		// applied.
		GatekeeperInfo gkInfo = null;

		if (null != sData && sData.length() > 0) {
			StringTokenizer tzLines = new StringTokenizer(sData, "\r\n");
			while (tzLines.hasMoreTokens()) {
				String sToken = tzLines.nextToken().trim();
				if (null != gkInfo) {
					// A later line containing "local" anywhere after its first character sets
					// local, and that line is not checked for the other labels.
					if (sToken.indexOf("local") > 0) {
						gkInfo.local = true;
					} else if (sToken.startsWith("IP:")) {
						gkInfo.address = sToken.substring(3).trim();
					} else if (sToken.startsWith("Port:")) {
						gkInfo.port = Integer.parseInt(sToken.substring(5)
								.trim());
					} else if (sToken.startsWith("Specified GkId:")) {
						// 15 is the length of "Specified GkId:"; "IP:", "Port:" and "Interface:"
						// are cut at 3, 5 and 10 characters.
						gkInfo.gkid = sToken.substring(15).trim();
					} else if (sToken.startsWith("Interface:")) {
						gkInfo.nic = sToken.substring(10).trim();
					}
				} else if (sToken.indexOf("enabled") > 0) {
					gkInfo = new GatekeeperInfo();
				} else if (sToken.indexOf("disabled") > 0) {
					break;
				}
			}
		}

		return gkInfo;
	}

	/**
	 * Parse response to gatekeeper-list command. Return expected elements
	 * (addresses) of type List<NetAddress>.
	 * 
	 * @param sData
	 * @return list of addresses (NetAddress)
	 */
	public static final List<NetAddress> gatekeeperListQuery(String sData) {
		ArrayList<NetAddress> ret = null;

		if (null != sData) {
			ret = new ArrayList<NetAddress>(2);
			StringTokenizer tz = new StringTokenizer(sData, "\r\n");
			String sIP = null;
			while (tz.hasMoreTokens()) {
				String sToken = tz.nextToken().trim();
				if (sToken.startsWith("IP:")) {
					sIP = sToken.substring(3).trim();
				} else if (sToken.startsWith("Port:")) {
					if (null != sIP) {
						ret.add(new NetAddress(sIP, Integer.parseInt(sToken
								.substring(5).trim())));
						sIP = null;
					}
				} else {
					sIP = null;
				}
			}
		}

		return ret;
	}

	/**
	 * Parses <code>crash-report</code>'s response
	 * 
	 * @param sResp
	 * @return crash report settings, or null if not parseable
	 */
	public static final CrashReportInfo crashReportQuery(String sResp) {
		// Splits the reply on spaces and tabs and needs at least three words, returning null
		// otherwise. The first word is ignored, the second is stored as serverURL, and the third
		// is passed to getBooleanFromString for autoSend; any further words are ignored.
		if (null != sResp) {
			StringTokenizer tz = new StringTokenizer(sResp, " \t");
			if (tz.countTokens() < 3) {
				return null;
			}
			CrashReportInfo info = new CrashReportInfo();
			tz.nextToken(); // skip the first token
			info.serverURL = tz.nextToken();
			info.autoSend = StringUtils.getBooleanFromString(tz.nextToken());

			return info;
		}
		return null;
	}

	/**
	 * Parses conference list response; each line holds id and attributes up to
	 * the closing ')' followed by the conference name.
	 * 
	 * @param sResponse
	 * @return list of ConfInfo objects or null if sResponse is null
	 */
	public static final List<ConfInfo> confQuery(String sResponse) {
		// For each line with ')' after position 0, the part up to and including ')' is split on
		// whitespace. Its first word is the id, its second word the attributes, and the trimmed
		// text after ')' is the name. For example "12 (LV) Weekly" gives id 12, attributes "(LV)"
		// and name Weekly. Lines without ')' are skipped.
		if (null != sResponse) {
			StringTokenizer lines = new StringTokenizer(sResponse, "\r\n");
			int count = lines.countTokens();
			ArrayList<ConfInfo> ret = new ArrayList<ConfInfo>(count);
			// The line count is taken once before the loop, so the loop reads exactly that many
			// lines.
			for (int i = 0; i < count; i++) {
				final String sLine = lines.nextToken().trim();
				int ind = sLine.indexOf(')');
				if (ind > 0) {
					final ConfInfo confInfo = new ConfInfo();
					StringTokenizer tokens = new StringTokenizer(sLine
							.substring(0, ++ind), " \t");
					confInfo.id = tokens.nextToken();
					confInfo.attributes = tokens.nextToken();
					confInfo.name = sLine.substring(ind).trim();
					ret.add(confInfo);
				}
			}
			return ret;
		}

		return null;
	}

	/**
	 * Collects the first word of each line as conference id.
	 * 
	 * @param sResp
	 * @return list of conference ids
	 */
	public static final List<String> confIDListQuery(String sResp) {
		// sResp must not be null, because the StringTokenizer constructor throws
		// NullPointerException for a null string. Each trimmed line gives the text before its
		// first space, and a line with a single word gives nothing.
		List<String> list = new ArrayList<String>();
		StringTokenizer tz = new StringTokenizer(sResp, "\r\n");
		while (tz.hasMoreTokens()) {
			final String sLine = tz.nextToken().trim();
			int idx = sLine.indexOf(' ');
			if (idx > 0) {
				list.add(sLine.substring(0, idx));
			}
		}
		return list;
	}

	/**
	 * Parses who response.
	 * 
	 * @param bUnicode
	 *            if true parser assumes that names are hexdump of UTF-16
	 * @return list of ParticipantInfo objects or null if sResponse is null
	 */
	public static final List<ParticipantInfo> whoQuery(String sResponse,
			boolean bUnicode) {
		// Expects lines shaped like "<type> [<confID>] <attributes> <label:> <name> @<ip>
		// [TEL:x|NAME:x|CUID:x]". Lines that lack '[' after position 0, a closing ']' or a later
		// '@' are skipped. Null input gives null; otherwise the list may be empty.
		if (null != sResponse) {
			final ArrayList<ParticipantInfo> ret = new ArrayList<ParticipantInfo>();
			// Both builders are created once and emptied for each line, so text from one
			// participant never carries over to the next.
			StringBuilder sbName = null;
			StringBuilder sbAttr = null;
			int ind, ind2;
			StringTokenizer tzLines = new StringTokenizer(sResponse, "\r\n");
			while (tzLines.hasMoreTokens()) {
				final String sLine = tzLines.nextToken().trim();
				ind = sLine.indexOf('[');
				if (ind > 0) {
					final String sType = sLine.substring(0, ind).trim();

					ind2 = sLine.indexOf(']', ++ind);
					if (ind2 > 0) {
						final String sConfID = sLine.substring(ind, ind2);

						ind = sLine.indexOf('@', ++ind2);
						if (ind > 0) {
							// The third argument, true, makes the tokenizer return the spaces and
							// tabs as well, so the name keeps its inner whitespace. The attribute
							// loop skips these separator tokens itself.
							StringTokenizer tz = new StringTokenizer(sLine
									.substring(ind2, ind), " \t", true);
							String sToken;
							// Attributes
							if (null == sbAttr) {
								sbAttr = new StringBuilder();
							} else {
								sbAttr.delete(0, sbAttr.length());
							}
							while (tz.hasMoreTokens()) {
								sToken = tz.nextToken();
								// Attribute words are joined without separators until the first
								// token with a colon after its first character, which is consumed
								// and dropped. For "LV Name: Room 5 @", the attributes become LV
								// and the name becomes the remaining tokens, "Room 5 ", including
								// the space before '@'.
								if (sToken.length() == 1
										&& (" ".equals(sToken) || "\t"
												.equals(sToken))) {
									continue;
								} else if (sToken.indexOf(':') > 0) {
									// Attributes stop
									break;
								} else {
									sbAttr.append(sToken);
								}
							}
							// Participant Name
							if (null == sbName) {
								sbName = new StringBuilder();
							} else {
								sbName.delete(0, sbName.length());
							}
							while (tz.hasMoreTokens()) {
								sToken = tz.nextToken();
								if (sbName.length() == 0
										&& sToken.length() == 1
										&& (" ".equals(sToken) || "\t"
												.equals(sToken))) {
									// do not append initial separators (SPACE,
									// TAB)
									continue;
								}
								sbName.append(sToken);
							}
							// CUID, Alias, IP
							tz = new StringTokenizer(sLine.substring(++ind),
									" \t", false);
							if (tz.hasMoreTokens()) {
								String sIP, sAddress, sCUID;
								sAddress = sCUID = null;
								sIP = tz.nextToken();
								while (tz.hasMoreTokens()) {
									sToken = tz.nextToken();
									if (sToken.startsWith("TEL:")) {
										sAddress = sToken.substring(4);
									} else if (sToken.startsWith("NAME:")) {
										sAddress = sToken.substring(5);
									} else if (sToken.startsWith("CUID:")) {
										sCUID = sToken.substring(5);
									}
								}
								final ParticipantInfo participant = new ParticipantInfo();
								participant.type = sType;
								participant.cuid = sCUID;
								participant.confID = sConfID;
								participant.ip = sIP;
								participant.callingAddress = sAddress;
								// In unicode mode the name text holds hex digits of UTF-16LE
								// bytes, which are decoded back into a string. UTF-16LE is a
								// charset every Java platform must support.
								if (bUnicode) {
									try {
										participant.name = new String(StringUtils
												.hexStringToBytes(sbName
														.toString()),
												"UTF-16LE");
									} catch (UnsupportedEncodingException e) {
										participant.name = sbName.toString();
									}
								} else {
									participant.name = sbName.toString();
								}
								participant.attributes = sbAttr.toString();

								ret.add(participant);
							}
						}
					}
				}
			}

			return ret;
		}

		return null;
	}

	/**
	 * <code>gkep-rlist</code> response parser
	 * 
	 * @param sResponse
	 * @return list of endpoints, or null if sResponse is null
	 */
	public static final List<EndpointInfo> gkRlistQuery(String sResponse) {
		// Each "Endpoint:" line starts a new EndpointInfo, and the labelled lines after it fill
		// that entry. When the next "Endpoint:" line arrives, the collected aliases are attached
		// and the entry is added to the list. Lines before the first endpoint are ignored. Null
		// input gives null.
		if (null != sResponse) {
			ArrayList<EndpointInfo> ret = new ArrayList<EndpointInfo>();
			ArrayList<AliasInfo> aliases = new ArrayList<AliasInfo>(2);
			EndpointInfo ep = null;
			AliasInfo alias;
			StringTokenizer lines = new StringTokenizer(sResponse, "\r\n");

			while (lines.hasMoreTokens()) {
				String sLine = lines.nextToken().trim();
				if (sLine.startsWith("Endpoint:")) {
					if (null != ep) {
						// The aliases buffer is shared by all endpoints: it is copied into a new
						// array and then cleared. An endpoint with no alias lines keeps aliases as
						// null, not an empty array.
						if (!aliases.isEmpty()) {
							ep.aliases = aliases.toArray(new AliasInfo[0]);
							aliases.clear();
						}
						ret.add(ep);
					}
					ep = new EndpointInfo();
					ep.id = sLine.substring(9).trim();
				} else if (null != ep) {
					if (sLine.startsWith("Signal Addr:")) {
						ep.signalAddress = sLine.substring(12).trim();
					} else if (sLine.startsWith("RAS Addr:")) {
						ep.rasAddress = sLine.substring(9).trim();
					} else if (sLine.startsWith("Type:")) {
						ep.type = sLine.substring(5).trim();
					} else if (sLine.startsWith("E164")) {
						alias = new AliasInfo();
						alias.type = "E164";
						alias.value = sLine.substring(4).trim();
						aliases.add(alias);
					} else if (sLine.startsWith("H323ID")) {
						alias = new AliasInfo();
						alias.type = "H323ID";
						alias.value = sLine.substring(6).trim();
						aliases.add(alias);
					}
				}
			}
			// The last endpoint has no following "Endpoint:" line to trigger the flush, so it is
			// attached and added here.
			if (null != ep) {
				if (!aliases.isEmpty()) {
					ep.aliases = aliases.toArray(new AliasInfo[0]);
				}
				ret.add(ep);
			}
			return ret;
		}

		return null;
	}

	public static final Boolean cusmClientCallInQuery(String sResponse) {
		if (null != sResponse) {
			// Reads the value between the first colon and the line end and passes it to
			// getBooleanFromString; if that call throws, null is returned.
			int ind = sResponse.indexOf(':');
			if (ind > 0) {
				int ind2 = sResponse.indexOf('\n', ++ind);
				final String sRet = (ind2 > 0) ? sResponse.substring(ind, ind2)
						.trim() : sResponse.substring(ind).trim();
				try {
					return StringUtils.getBooleanFromString(sRet) ? Boolean.TRUE
							: Boolean.FALSE;
				} catch (Throwable e) {
					return null;
				}
			}
		}

		return null;
	}

	/**
	 * <code>forward-rtp</code> response parser. Some values may not be reported
	 * correctly! (e.g. port numbers for media types not in the stream)
	 * 
	 * @param sResponse
	 * @return stream infos, or null if sResponse is null
	 */
	public static final StreamMediaInfo[] forwardRtpQuery(String sResponse) {
		// Splits the reply on commas as well as line breaks, so every comma-separated field is
		// handled on its own. A "StreamMedia" token starts a new record. The record joins the
		// result only when its "conf" token is seen, so a record without one is never returned.
		// Fields that come after "conf" still change the object already added. A token that
		// isValidIP accepts becomes serverAddress.
		if (null != sResponse) {
			ArrayList<StreamMediaInfo> ret = new ArrayList<StreamMediaInfo>();
			StringTokenizer tz = new StringTokenizer(sResponse, ",\r\n");
			StreamMediaInfo streamMediaInfo = null;
			while (tz.hasMoreTokens()) {
				String sToken = tz.nextToken().trim();
				if (sToken.startsWith("StreamMedia")) {
					streamMediaInfo = new StreamMediaInfo();
				} else if (null != streamMediaInfo) {
					if (sToken.startsWith("conf")) {
						// "conf" is 4 characters long. The other offsets match their labels: the
						// audio and video port labels are 10 characters, the content port label
						// 12, the audio and video codec labels 11, and the content codec label 13.
						streamMediaInfo.confID = Integer.parseInt(sToken
								.substring(4).trim());
						ret.add(streamMediaInfo);
					} else if (sToken.startsWith("Audio port")) {
						streamMediaInfo.audioPort = Integer.parseInt(sToken
								.substring(10).trim());
					} else if (sToken.startsWith("Video port")) {
						streamMediaInfo.videoPort = Integer.parseInt(sToken
								.substring(10).trim());
					} else if (sToken.startsWith("Content port")) {
						streamMediaInfo.contentPort = Integer.parseInt(sToken
								.substring(12).trim());
					} else if (sToken.startsWith("Audio codec")) {
						streamMediaInfo.audioCodec = sToken.substring(11)
								.trim();
					} else if (sToken.startsWith("Video codec")) {
						streamMediaInfo.videoCodec = sToken.substring(11)
								.trim();
					} else if (sToken.startsWith("Content codec")) {
						streamMediaInfo.contentCodec = sToken.substring(13)
								.trim();
					} else if (StringUtils.isValidIP(sToken)) {
						streamMediaInfo.serverAddress = sToken;
					}
				}
			}

			return ret.toArray(new StreamMediaInfo[0]);
		}

		return null;
	}

	/**
	 * Parses 'gkep-alias' response
	 * 
	 * @param sData
	 * @return E164 and H323ID aliases, or null if sData is null or empty
	 */
	public static AliasInfo[] gkepAliasQuery(String sData) {
		// Each line containing "E164", which is checked first, or "H323ID" becomes one alias
		// holding the trimmed text after the marker; other lines are skipped. A non-empty reply
		// made only of line breaks has no tokens, so an empty array is returned. Null or empty
		// input gives null.
		if (null != sData && sData.length() > 0) {
			StringTokenizer tzLines = new StringTokenizer(sData, "\r\n");
			int iCount = tzLines.countTokens();
			if (iCount > 0) {
				ArrayList<AliasInfo> ret = new ArrayList<AliasInfo>(iCount);
				for (int i = 0; i < iCount; i++) {
					String sLine = tzLines.nextToken();

					int ind;
					AliasInfo alias = new AliasInfo();

					if ((ind = sLine.indexOf("E164")) >= 0) {
						alias.type = "E164";
						alias.value = sLine.substring(ind + 4).trim();
					} else if ((ind = sLine.indexOf("H323ID")) >= 0) {
						alias.type = "H323ID";
						alias.value = sLine.substring(ind + 6).trim();
					} else {
						continue;
					}

					ret.add(alias);
				}
				return ret.toArray(new AliasInfo[0]);
			}
			return new AliasInfo[0];
		}

		return null;
	}

	/**
	 * Parses 'sip-alias' response
	 * 
	 * @param sResponse
	 * @param iConfID
	 *            conference id, negative for server wide aliases
	 * @return SIP aliases, or null if the target section is not found
	 */
	public static AliasInfo[] sipAliasQuery(String sResponse, int iConfID) {
		// Finds the section header, "ServerWide:" for a negative id or "ConfId:<n>" otherwise.
		// Every later trimmed line becomes a SIP alias until the next "ConfId:" line or the end of
		// the reply. Returns null when the header is not found.
		if (null != sResponse) {
			String sTarget;

			if (iConfID < 0) {
				sTarget = "ServerWide:";
			} else {
				sTarget = "ConfId:" + iConfID;
			}

			int ind = sResponse.indexOf(sTarget);
			// For a conference id, a match followed by another digit belongs to a longer id, so
			// ConfId:1 inside ConfId:12 is passed over and the search moves to the next match.
			while (iConfID >= 0 && ind >= 0
					&& ind + sTarget.length() < sResponse.length()
					&& Character.isDigit(sResponse.charAt(ind + sTarget.length()))) {
				ind = sResponse.indexOf(sTarget, ind + 1);
			}
			if (ind >= 0) {
				ArrayList<AliasInfo> ret = new ArrayList<AliasInfo>();
				StringTokenizer tz = new StringTokenizer(sResponse
						.substring(ind + sTarget.length()), "\r\n");
				while (tz.hasMoreTokens()) {
					final String sToken = tz.nextToken().trim();
					if (sToken.startsWith("ConfId:")) {
						break;
					}
					final AliasInfo alias = new AliasInfo();
					alias.type = "SIP";
					alias.value = sToken;
					ret.add(alias);
				}
				return ret.toArray(new AliasInfo[0]);
			}
		}

		return null;
	}

	public static Boolean minVideoSendQuery(String sResponse) {
		// Scans the whitespace-separated words for "default:" and maps the word after it:
		// "disable" gives FALSE and "enable" gives TRUE. Any other word stops the scan with null.
		// If "default:" is the last word, the loop simply ends and null is returned.
		if (null != sResponse) {
			StringTokenizer tz = new StringTokenizer(sResponse, " \t\n");
			String sToken;

			while (tz.hasMoreTokens()) {
				sToken = tz.nextToken();
				if (sToken.equals("default:")) {
					if (tz.hasMoreTokens()) {
						sToken = tz.nextToken();
						if (sToken.equals("disable")) {
							return Boolean.FALSE;
						} else if (sToken.equals("enable")) {
							return Boolean.TRUE;
						} else {
							break;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Parses response to set media-directory command.
	 * @param response Command response. Response is expected in the following format:
	 * 
	 * Max Disk Space: XXMB\r\n
	 * Path: PATH\r\n 
	 * 
	 * The first line holds the max disk space, the second line the path after the colon.
	 * @return media directory info, or null if response is null
	 */
	public static MediaDirectoryInfo setMediaDirectoryQuery(String response) {
		// From the first line, the number between the first colon and "MB" becomes maxDiskSpace,
		// and text that is not a number gives 0. From the second line, everything after the first
		// colon is the directory. For example "Max Disk Space: 500MB" and "Path: D:\media" give
		// 500 and "D:\media". A missing line leaves its field at 0 or null.
		MediaDirectoryInfo result = null;
		
		if (response != null) {
			MediaDirectoryInfo mediaDir = new MediaDirectoryInfo();
			
			StringTokenizer tz = new StringTokenizer(response, "\r\n");
			
			if (tz.hasMoreTokens()) {
				String line = tz.nextToken();
				
				int startIndex = line.indexOf(':');
				int endIndex = line.indexOf("MB", startIndex);
 
				line = line.substring(startIndex + 1, endIndex).trim();
				
				try {
					mediaDir.maxDiskSpace = Integer.parseInt(line);
				} catch (NumberFormatException e) {
					mediaDir.maxDiskSpace = 0;
				}
			}
			
			
			if (tz.hasMoreTokens()) {
				String line = tz.nextToken();
				
				int index = line.indexOf(':');
				if (index != -1) {
					String s = line.substring(index + 1).trim();
					mediaDir.mediaDirectory = s;
				}
			}
			
			result = mediaDir;
		}
		
		return result;
	}

	/**
	 * Parses response to set media-max-duration command.
	 * @param response Command response. Response is expected in the following format:
	 * 
	 * max duration: XX minutes\r\n 
	 * 
	 * @return max duration in minutes, or 0
	 */
	public static final int setMediaMaxDurationQuery(String response) {
		// The reply must start with "max duration:". The number between the colon and "minutes" is
		// returned, so "max duration: 90 minutes" gives 90. Any other reply, or a value that is
		// not a number, gives 0.
		int result = 0;
		
		if (response != null && response.startsWith("max duration:")) {
 
			int startIndex = response.indexOf(':') + 1;
			int endIndex = response.indexOf("minutes");
			
			String tmp = response.substring(startIndex, endIndex).trim();
			
			try {
				result = Integer.parseInt(tmp);
			} catch (NumberFormatException e) {
				result = 0;
			}
		}
		
		
		return result;
	}
	
	/**
	 * Parses response to get-media-info command. 
	 * @param response Command response. Response is expected in the following format:
	 * 
	 * Free media space: XXbytes
	 * Max: XXMB, Used: XXbytes
	 * #Recordings: XX, Max: XX
	 * 
	 * The prefix of each value does not matter. We just search for the colon. Everything after the colon will be parsed for a number. 
	 */
	public static final MediaInfo getMediaInfoQuery(String response) {
		// Needs exactly three non-empty lines; otherwise the result is null. Line one gives the
		// free bytes. Line two is split at its first comma into the max size in MB and the used
		// bytes. Line three is split into the current count (before the comma) and the max count
		// (after it). Each part goes through parseDriveSpaceFromResponse, so a part that cannot be
		// parsed becomes -1 and a line without a comma leaves both of its fields at 0.
		MediaInfo result = null;
		
		if (response == null) {
			result = null;
			
		} else {
			StringTokenizer tz = new StringTokenizer(response, "\r\n");

			if (tz.countTokens() != 3) {
				result = null;
			} else {
				int index;
				MediaInfo mediaInfo = new MediaInfo();
				
				String freeBytesLine = tz.nextToken();
				mediaInfo.freeMediaSpaceBytes = parseDriveSpaceFromResponse(freeBytesLine);
				
				String maxAndUsedSpaceLine = tz.nextToken();
				index = maxAndUsedSpaceLine.indexOf(',');
				if(index != -1) {
					String maxSize = maxAndUsedSpaceLine.substring(0, index);
					String usedSpace = maxAndUsedSpaceLine.substring(index+1);
					mediaInfo.maxRecordingSpaceMB = parseDriveSpaceFromResponse(maxSize);
					mediaInfo.usedMediaSpaceBytes = parseDriveSpaceFromResponse(usedSpace);
				}
				
				String maxAndCurrentRecordingsLine = tz.nextToken();
				index = maxAndCurrentRecordingsLine.indexOf(',');
				if(index != -1) {
					String maxRecordings = maxAndCurrentRecordingsLine.substring(index+1);
					String currentRecordings = maxAndCurrentRecordingsLine.substring(0, index);
					// For "#Recordings: 4, Max: 20", the part after the comma gives max 20 and the
					// part before it gives current 4; the cast narrows the long to an int.
					mediaInfo.maxNumberRecordings = (int)parseDriveSpaceFromResponse(maxRecordings);
					mediaInfo.currentNumberRecordings = (int)parseDriveSpaceFromResponse(currentRecordings);
				}
				
				result = mediaInfo;
			}
		}
		
		return result;
	}
	
	/**
	 * Parses the text after the first colon, stopping at the first 'M', else the first 'B', else
	 * the first 'b', else the end of the string. " Max: 2048MB" stops at 'M' and gives 2048. "
	 * Used: 1024bytes" has no 'M' or 'B', stops at 'b' and gives 1024. The result is -1 for null
	 * input, no colon, or text that is not a number.
	 */
	private static final long parseDriveSpaceFromResponse(String response) {
		long result = -1;
		
		if (response == null) {
			// do nothing
		} else {
			int startIndex = response.indexOf(':');
			
			if (startIndex == -1) {
				
			} else {
				// MB or bytes follows the number so first try to find MB
				int endIndex = response.indexOf('M', startIndex);
				
				if (endIndex == -1){
					// maybe the size was reported in bytes instead
					endIndex = response.indexOf('B', startIndex);
				}
				
				if (endIndex == -1){
					endIndex = response.indexOf('b', startIndex);
				}
				
				if (endIndex == -1) {
					// none of the suffixes found so just assume the string
					// finishing with numbers
					endIndex = response.length();
				}
				
				try {
					result = Long.parseLong(response.substring(startIndex + 1, endIndex).trim());
				} catch (NumberFormatException e) {
					result = -1;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Parses response to listmediadir
	 * Each line is returned as one entry
	 */
	public static final String[] listMediaDirectoryQuery(String response) {
		// Null input gives an empty array, not null. Otherwise each non-empty line, without its
		// line break, becomes one element in order.
		String[] result = null;
		
		if (response == null) {
			result = new String[0];
		} else {
			StringTokenizer tz = new StringTokenizer(response, "\r\n");
			
			int numTokens = tz.countTokens();
			
			result = new String[numTokens];
			int index = 0;
			
			while (index < numTokens) {
				result[index] = tz.nextToken();
				
				index++;
			}
		}
		
		return result;
	}
	
	/**
	 * Parses the output of a getmediainfo on a movie
	 */
	public static final MediaMovieInfo getMediaMovieInfoQuery(String sResponse) {
		// The first line is ignored and the second is matched against the pattern. Groups 1 and 2
		// are the name and the size, 3 the audio codec, 4 and 5 the video codec and size, 6 and 7
		// the content codec and size, 8 to 10 the hours, minutes and seconds, and 11 the status
		// word. Any exception thrown in the body makes the method return null.
		try {
			// Second line of the response holds the fields:
			//NAME SIZE A(MEDIATYPE) V(MEDIATYPE WIDTHxHEIGHT) C(MEDIATYPE WIDTHxHEIGHT) Duration(format=1h20m20s) STATUS

			 
			if (sResponse == null) {
				return null;
			}
			
			StringTokenizer tz = new StringTokenizer(sResponse ,"\r\n");
			
			// first line is ignored
			if (!tz.hasMoreTokens()) {
				return null;				
			}
			
			tz.nextToken();
			
			if (!tz.hasMoreTokens()) {
				return null;				
			}
			
			String fields = tz.nextToken();
			
			Pattern p = Pattern.compile("^(\\d+-\\d+\\-\\d+)\\s+(\\d+)\\s+(?:A\\((\\S+)\\)\\s*)?(?:V\\((\\S+)\\s+(\\S+)\\)\\s*)?(?:C\\((\\S+)\\s+(\\S+)\\)\\s*)?\\s+(\\d+)h(\\d+)m(\\d+)s\\s+(\\w+)\\s+$");
			Matcher matcher = p.matcher(fields);
			
			// When the line does not match, the first group call throws IllegalStateException, and
			// the outer catch turns it into null.
			matcher.find();
						
			if (matcher.groupCount() != 11) {
				return null;
			} 
			
			MediaMovieInfo movieInfo = new MediaMovieInfo();

			String field;

			movieInfo.name = matcher.group(1);
			
			movieInfo.size = Long.parseLong(matcher.group(2));

			// The set starts empty, and one media type is added for each optional A, V or C part
			// the line contains.
			movieInfo.mediaType = EnumSet.noneOf(MovieMediaType.class);
			
			field = matcher.group(3);
			if (field != null) {
				// There is an audio field
				movieInfo.mediaType.add(MovieMediaType.AUDIO);
				// An "Unknown" codec is replaced by a fixed default, and each media kind has its
				// own default codec and its own default size.
				movieInfo.audioCodec = "Unknown".equals(field) ? "711U" : field;
			} 

			field = matcher.group(4);
			if (field != null) {
				// There is a video field
				movieInfo.mediaType.add(MovieMediaType.VIDEO);
				movieInfo.videoCodec = "Unknown".equals(field) ? "H264" : field;
				
				String size = matcher.group(5);

				if ("Unknown".equals(size)) {
					movieInfo.videoWidth = 352;
					movieInfo.videoHeight = 288;
				} else {
					// The size is read as "WxH", so "640x480" gives width 640 and height 480. A
					// size without 'x', or with parts that are not numbers, falls back to the
					// default size.
					int index = size.indexOf('x');
					if (index == -1) {
						movieInfo.videoWidth = 352;
						movieInfo.videoHeight = 288;
					} else {
						String width = size.substring(0, index);
						String height = size.substring(index + 1);
						try {
							movieInfo.videoWidth = Integer.parseInt(width);
							movieInfo.videoHeight = Integer.parseInt(height);
						} catch (NumberFormatException e) {
							movieInfo.videoWidth = 352;
							movieInfo.videoHeight = 288;
						}
					}
				}
			} 

			field = matcher.group(6);
			if (field != null) {
				// There is a content field
				movieInfo.mediaType.add(MovieMediaType.CONTENT);
				movieInfo.contentCodec = "Unknown".equals(field) ? "263+" : field;
				
				String size = matcher.group(7);
				
				if ("Unknown".equals(size)) {
					movieInfo.contentWidth = 1024;
					movieInfo.contentHeight = 768;
				} else {
					int index = size.indexOf('x');
					if (index == -1) {
						movieInfo.contentWidth = 1024;
						movieInfo.contentHeight = 768;					
					} else {
						String width = size.substring(0, index);
						String height = size.substring(index + 1);
						try {
							movieInfo.contentWidth = Integer.parseInt(width);
							movieInfo.contentHeight = Integer.parseInt(height);
							
							// A content size with zero width or height drops content: contentCodec
							// becomes null and CONTENT is removed from the set, while the zero
							// dimensions stay in the fields.
							if (movieInfo.contentWidth == 0 || movieInfo.contentHeight == 0) {
								// If unknown dimensions then remove the content media type
								movieInfo.contentCodec = null;
								movieInfo.mediaType.remove(MovieMediaType.CONTENT);
							}
						} catch (NumberFormatException e) {
							movieInfo.contentWidth = 1024;
							movieInfo.contentHeight = 768;
						}
					}
				}
			} 
			
			String hours = matcher.group(8);
			String minutes = matcher.group(9);
			String seconds = matcher.group(10);
			
			try {
				int h = Integer.parseInt(hours);
				int m = Integer.parseInt(minutes);
				int s = Integer.parseInt(seconds);
				
				// For example 1h20m20s gives 1*3600 + 20*60 + 20 = 4820 seconds.
				movieInfo.durationInSeconds = h*60*60+m*60+s;				
			} catch (NumberFormatException e) {
				movieInfo.durationInSeconds = 0;
			}
			
			// The status is COMPLETE only when the word equals "complete", ignoring case; any
			// other word gives RECORDING.
			if (MovieStatus.COMPLETE.toString().equalsIgnoreCase(matcher.group(11))) {
				movieInfo.status = MovieStatus.COMPLETE;
			} else {
				movieInfo.status = MovieStatus.RECORDING;
			}
			
			return movieInfo;

			
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Parses xmpp-forward-host command response.
	 * @param sData 
	 * @return XMPPForwardHostInfo or null if sData is not parseable
	 */
	public static XMPPForwardHostInfo xmppForwardHostQuery(String sData) {
		// The first line is passed to getBooleanFromString for enabled. An optional second line
		// "... forwarding to host:port." gives the address and port, and an optional third line
		// "Interface: nic." gives nic. Any exception during parsing is logged at SEVERE and null
		// is returned.
		if (null != sData && sData.length() > 0) {
			StringTokenizer lines = new StringTokenizer(sData, "\r\n");
			
			if (lines.countTokens() > 0) {
				try {
					final XMPPForwardHostInfo xmppInfo = new XMPPForwardHostInfo();
					String line = lines.nextToken().trim();
					xmppInfo.enabled = StringUtils.getBooleanFromString(line);
					if (lines.hasMoreTokens()) {
						line = lines.nextToken().trim();
						final String pref = "forwarding to";
						int start = line.indexOf(pref);
						if (start >= 0) {
							start += pref.length();
							int end = line.endsWith(".") ? line.length() - 1 : line.length();
							int next = line.indexOf(':', start);
							if (next > 0) {
								xmppInfo.address = line.substring(start, next).trim();
								String port = line.substring(next + 1, end).trim();
								// An empty port string after the colon leaves port at 0 instead of
								// parsing it.
								if (port.length() > 0) {
									xmppInfo.port = Integer.parseInt(port);
								}
							} else {
								xmppInfo.address = line.substring(start, end).trim();
							}
						}
						if (lines.hasMoreTokens()) {
							line = lines.nextToken().trim();
							final String pref1 = "Interface:";
							start = line.indexOf(pref1);
							if (start >= 0) {
								start += pref1.length();
								int end = line.endsWith(".") ? line.length() - 1 : line.length();
								xmppInfo.nic = line.substring(start, end).trim();
							}
						}
					}

					return xmppInfo;
				} catch (Exception e) {
					Logger.getLogger(TelnetResponses.class.getPackage().getName())
						  .log(Level.SEVERE, "Error while parsing response of xmpp-forward-host command", e);
				}
			}
		}

		return null;
	}
	
	public static final String logEventQuery(String sResponse) {
		// Returns the text inside the first parentheses on the first line, or from '(' to the end
		// of that line when no ')' follows. Returns null for null or empty input or when there is
		// no '(' after position 0.
		if (null != sResponse && sResponse.length() > 0) {
			StringTokenizer lines = new StringTokenizer(sResponse, "\r\n");
			if (lines.hasMoreTokens()) {
				final String line = lines.nextToken().trim();
				int ind = line.indexOf('(');
				// ind++ tests the original index and then steps past '(', so a '(' at position 0
				// is rejected.
				if (ind++ > 0) {
					int end = line.indexOf(')', ind);
					try {
						return end > 0 ? line.substring(ind, end) : line.substring(ind);
					} catch (Throwable e) {
						Logger.getLogger(TelnetResponses.class.getPackage().getName())
							  .log(Level.SEVERE, "Error while parsing response of log-event command", e);
					}
				}
			}
		}

		return null;
	}

	/*********************** Class elements follow ****************************/

	public static final class ConfInfo {
		/** String Id of the conference */
		public String id;
		/**
		 * Filled by confQuery from the trimmed text after ')'.
		 */
		public String name;
		/** String of attributes, L - locked, V - vid trans, A - aud trn, C - clamped */
		public String attributes;
	}
	
	/**
	 * Filled by whoQuery; cuid and callingAddress stay null when their labels are missing from the
	 * line.
	 */
	public static final class ParticipantInfo {
		/** participant type */
		public String type;
		/** participant's alias */
		public String cuid;
		/** conference id */
		public String confID;
		/** participant's IP address */
		public String ip;
		/** calling address of the participant */
		public String callingAddress;
		/** participant's name */
		public String name;
		/** String of attributes, same as ConfInfo attributes */
		public String attributes;
	}

	/**
	 * Filled by licenseQuery; counts stay 0 and flags stay false when their lines are missing, and
	 * options is always set by that parser.
	 */
	public static final class LicenseInfo {
		public int cuUsers;
		public int h323Users;
		/**
		 * Licensed options as reported
		 */
		public Collection<String> options;
		public boolean demo;
		public int demoDaysLeft;
		public int recordings;
		public boolean recordingDemo;
		public int recordingDemoDaysLeft;
		public int recordingDemoDuration;
		public int vegaHash;
	}
	
	/**
	 * Gatekeeper info class, all the available data is collected here
	 */
	public static final class GatekeeperInfo {
		/**
		 * An instance exists only when gatekeeperQuery saw an "enabled" line; fields whose lines
		 * are missing keep false, null or 0.
		 */
		public boolean local;
		public String address;
		public int port;
		public String gkid;
		public String nic;
	}
	
	/**
	 * Built by gkepStatusQuery; status can stay null for an entry started by "RAS Address:" with
	 * no "Register status:" line.
	 */
	public static final class GatekeeperStatus {
		public String address;
		public String status;
		public String epID;
		/**
		 * Message is array of lines separated by '\n'
		 */
		public String msg;
	}
	
	/**
	 * Built by sipProxyQuery; port is 0 when the reply has no "port:" part.
	 */
	public static final class SipProxyInfo {
		public String address;
		public int port;
		public boolean stripTransportInfo;
	}

	public static final class SipRegistrarInfo {
		public String sipDomain;
		public String authDomain;
		public String userName;
		public String password;
	}

	/**
	 * One entry per "sip:" line from sipQuery; msg is null when the line ends after the status
	 * code.
	 */
	public static final class SipStatus {
		public String alias;
		public int status;
		public String msg;
	}

	/**
	 * Built by crashReportQuery from the second and third words of the reply.
	 */
	public static final class CrashReportInfo {
		public String serverURL;
		public boolean autoSend;

		public @Override
		String toString() {
			// Renders the same two settings back as a URL followed by on or off, for example "u
			// on" when autoSend is true.
			return serverURL + (autoSend ? " on" : " off");
		}
	}

	/**
	 * Built by forwardRtpQuery; ports stay 0 and codecs stay null for fields the reply did not
	 * include.
	 */
	public static final class StreamMediaInfo {
		/** conference id */
		public int confID;
		public String serverAddress;
		public int audioPort;
		public int videoPort;
		public int contentPort;
		public String audioCodec;
		public String videoCodec;
		public String contentCodec;
	}

	/**
	 * In this parser the type is always one of E164, H323ID or SIP.
	 */
	public static final class AliasInfo {
		/** Alias type, e.g. H323ID */
		public String type;
		/** Alias value */
		public String value;
	}

	/**
	 * Built by gkRlistQuery; aliases stays null for an endpoint with no alias lines.
	 */
	public static final class EndpointInfo {
		/** Endpoint id */
		public String id;
		/** Endpoint type */
		public String type;
		/** Signal address */
		public String signalAddress;
		/** RAS address */
		public String rasAddress;
		/** aliases registered for this endpoint */
		public AliasInfo[] aliases;
	}
	
	/**
	 * Built by setMediaDirectoryQuery; maxDiskSpace is 0 when the value was not a number.
	 */
	public static final class MediaDirectoryInfo {
		  public String mediaDirectory;
		  public int maxDiskSpace;
	 }
	
	/**
	 * maxRecordingSpaceMB is in megabytes and the other two sizes in bytes; a value that could not
	 * be parsed is -1.
	 */
	public static final class MediaInfo {
		public long freeMediaSpaceBytes;
		public long maxRecordingSpaceMB;
		public long usedMediaSpaceBytes;
		
		public int maxNumberRecordings;
		public int currentNumberRecordings;
	}

	public static enum MovieMediaType {
		AUDIO, VIDEO, CONTENT;
	}

	public static enum MovieStatus {
		COMPLETE,
		RECORDING;
	}
	
	/**
	 * Built by getMediaMovieInfoQuery; the codec and dimension fields apply only when the matching
	 * media type is in mediaType.
	 */
	public static final class MediaMovieInfo {
		public String name;
		
		public long size;
		
		public EnumSet<MovieMediaType> mediaType;
		
		public long durationInSeconds;
		
		public MovieStatus status;
		
		// Only valid for video
		public int videoHeight;
		public int videoWidth;
		
		// Only valid for content
		public int contentHeight;
		public int contentWidth;
		
		public String audioCodec;
		
		public String videoCodec;
		
		public String contentCodec;
		
		/**
		 * Whole hours by integer division, for example 4820 / 3600 = 1.
		 */
		public int getDurationHours() {
			return (int)(durationInSeconds / 3600);
		}

		/**
		 * Minutes left after the whole hours, for example (4820 - 3600) / 60 = 20.
		 */
		public int getDurationMinutes() {
			return (int)((durationInSeconds - (getDurationHours() * 3600)) / 60);
		}
		
		/**
		 * Seconds left after whole hours and minutes, for example 4820 - 3600 - 1200 = 20.
		 */
		public int getDurationSeconds() {
			return (int)(durationInSeconds - (getDurationHours() * 3600) - (getDurationMinutes() * 60));
		}
	}

	/**
	 * Built by xmppForwardHostQuery; address and nic stay null and port stays 0 when their lines
	 * are missing.
	 */
	public static final class XMPPForwardHostInfo {
		public boolean enabled;
		public String address;
		public int port;
		public String nic;
	}
}
