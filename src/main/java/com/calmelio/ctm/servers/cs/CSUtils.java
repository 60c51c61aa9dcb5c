/*
 * Static helpers for the server-control code: they sort client type strings into groups, convert
 * codec names between two spellings, shorten conference names, and rewrite H.323 addresses into a
 * "TEL:" or "NAME:" form. They also build single-line XML event strings and map telnet-layer
 * exceptions onto ServerControlException subclasses. Every method is static and pure. The only
 * shared state is the constant codec strings, which the normalize and parse methods use as the two
 * ends of one mapping.
 */
package com.calmelio.ctm.servers.cs;

import com.calmelio.ctm.conference.Layout;
import com.calmelio.ctm.conference.MCUInfo;
import com.calmelio.ctm.cs.telnet.errors.AccessDeniedException;
import com.calmelio.ctm.cs.telnet.errors.CommandFailureException;
import com.calmelio.ctm.cs.telnet.errors.ConnectionException;
import com.calmelio.ctm.cs.telnet.errors.InsufficientLicenseException;
import com.calmelio.ctm.cs.telnet.errors.InvalidPasswordException;
import com.calmelio.ctm.cs.telnet.errors.TelnetException;
import com.calmelio.ctm.cs.telnet.errors.UnsupportedVersionException;
import com.calmelio.ctm.servers.errors.LicenseException;
import com.calmelio.ctm.servers.errors.ServerControlException;
import com.calmelio.ctm.servers.errors.ServerNotReachableException;
import com.calmelio.ctm.servers.errors.ServerNotRunningException;
import com.calmelio.ctm.servers.errors.ServerPasswordException;
import com.calmelio.ctm.servers.errors.ServerVersionException;
import com.calmelio.ctm.servers.errors.TLSException;
import com.calmelio.ctm.util.StringUtils;

import java.net.ConnectException;
import java.net.NoRouteToHostException;

import javax.net.ssl.SSLException;

/**
 * Cannot be subclassed or instantiated, so it serves only as a namespace for its static members.
 */
public final class CSUtils {

	// Audio codecs
	private static final String STR_711A_64K = "711A.64K";
	private static final String STR_711U_64K = "711U.64K";
	private static final String STR_7221_16K = "7221.16K";
	private static final String STR_7221_24K = "7221.24K";
	private static final String STR_7221_32K = "7221.32K";
	private static final String STR_729A = "729A";
	private static final String STR_SRN7_16K = "SRN7.16K";
	private static final String STR_SRN7_24K = "SRN7.24K";
	private static final String STR_SRN7_32K = "SRN7.32K";
	private static final String STR_ILBC_13K = "ILBC.13K";

	// Video codecs
	private static final String STR_263PLUS_SQCIF = "263+.SQCIF";
	private static final String STR_263PLUS_QCIF = "263+.QCIF";
	private static final String STR_263PLUS_CIF = "263+.CIF";
	private static final String STR_263PLUS_XGA = "263+.XGA";
	private static final String STR_RTVIDEO = "MRTV";

	/**
	 * Accepts every local type from isLocalMediaClient plus the peer and upstream types listed
	 * here. Matching is exact and case-sensitive, and null gives false. "UC_STREAMMEDIA_RECORD" is
	 * in neither list, so a streaming client is not counted as a media client.
	 */
	public static final boolean isMediaClient(String sType) {

		if (isLocalMediaClient(sType))
			return true;

		if ((null != sType) &&
			(sType.equals("UC_PEER_CLIENT") ||
		 	 sType.equals("UC_PEER_H323CLIENT") ||
			 sType.equals("UC_PEER_SIPCLIENT") ||
			 sType.equals("MC_PEER_CLIENT") ||
			 sType.equals("MC_PEER_H323CLIENT") ||
			 sType.equals("BCC_UPSTRM_CLIENT") ||
			 sType.equals("BCC_UPSTRM_H323CLIENT") ||
			 sType.equals("MC_UPSTRM_CLIENT")))
			return true;

		return false;
	}

	/**
	 * Exact, case-sensitive match against a fixed list of twelve type names; null or any other
	 * value returns false.
	 */
	public static final boolean isLocalMediaClient(String sType) {

		if ((null != sType) &&
			(sType.equals("UC_CLIENT") ||
		 	 sType.equals("UC_CUDATAONLYCLIENT") ||
			 sType.equals("UC_MOBILECLIENT") ||
			 sType.equals("UC_DATA_MOBILECLIENT") ||
			 sType.equals("UC_DATAONLYCLIENT") ||
			 sType.equals("UC_H323CLIENT") ||
			 sType.equals("UC_SIPCLIENT") ||
			 sType.equals("UC_PPSIPCLIENT") ||
			 sType.equals("UC_RTPCLIENT") ||
			 sType.equals("UC_RTPMCASTCLIENT") ||
			 sType.equals("MC_H323CLIENT") ||
			 sType.equals("MC_CLIENT")))
			return true;

		return false;
	}

	/**
	 * True only for the exact string "UC_STREAMMEDIA_RECORD"; null returns false.
	 */
	public static final boolean isStreamingClient(String sType) {

		if ((null != sType) && sType.equals("UC_STREAMMEDIA_RECORD"))
			return true;

		return false;
	}

	/**
	 * Maps the long codec spelling to the short constant form, for example "SIREN7.24K" becomes
	 * "SRN7.24K". parseAudioCodec reverses this mapping. Unlisted names and null are returned
	 * unchanged, and "ILBC.13K" maps to itself.
	 */
	public static final String normalizeAudioCodec(String sCodec) {
		if (null != sCodec) {
			if (sCodec.equals("G711A.64K"))
				return STR_711A_64K;
			if (sCodec.equals("G711U.64K"))
				return STR_711U_64K;
			if (sCodec.equals("G722.1.16K"))
				return STR_7221_16K;
			if (sCodec.equals("G722.1.24K"))
				return STR_7221_24K;
			if (sCodec.equals("G722.1.32K"))
				return STR_7221_32K;
			if (sCodec.equals("ILBC.13K"))
				return STR_ILBC_13K;
			if (sCodec.equals("G729A"))
				return STR_729A;
			if (sCodec.equals("SIREN7.16K"))
				return STR_SRN7_16K;
			if (sCodec.equals("SIREN7.24K"))
				return STR_SRN7_24K;
			if (sCodec.equals("SIREN7.32K"))
				return STR_SRN7_32K;
		}

		return sCodec;
	}

	/**
	 * Same scheme for video: "H263+.CIF" becomes "263+.CIF" and "RTVideo" becomes "MRTV". Anything
	 * else, including null, passes through unchanged.
	 */
	public static final String normalizeVideoCodec(String codec) {
		if (null != codec) {
			if (codec.equals("H263+.SQCIF"))
				return STR_263PLUS_SQCIF;
			if (codec.equals("H263+.QCIF"))
				return STR_263PLUS_QCIF;
			if (codec.equals("H263+.CIF"))
				return STR_263PLUS_CIF;
			if (codec.equals("H263+.XGA"))
				return STR_263PLUS_XGA;
			if (codec.equals("RTVideo"))
				return STR_RTVIDEO;
		}

		return codec;
	}

	/**
	 * Inverse of normalizeAudioCodec, so parseAudioCodec(normalizeAudioCodec(x)) gives back x for
	 * every listed name, for example "729A" returns to "G729A".
	 */
	public static final String parseAudioCodec(String sCodec) {
		if (null != sCodec) {
			if (sCodec.equals(STR_711A_64K))
				return "G711A.64K";
			if (sCodec.equals(STR_711U_64K))
				return "G711U.64K";
			if (sCodec.equals(STR_7221_16K))
				return "G722.1.16K";
			if (sCodec.equals(STR_7221_24K))
				return "G722.1.24K";
			if (sCodec.equals(STR_7221_32K))
				return "G722.1.32K";
			if (sCodec.equals(STR_ILBC_13K))
				return "ILBC.13K";
			if (sCodec.equals(STR_729A))
				return "G729A";
			if (sCodec.equals(STR_SRN7_16K))
				return "SIREN7.16K";
			if (sCodec.equals(STR_SRN7_24K))
				return "SIREN7.24K";
			if (sCodec.equals(STR_SRN7_32K))
				return "SIREN7.32K";
		}

		return sCodec;
	}

	/**
	 * Inverse of normalizeVideoCodec; unknown names and null are returned as given.
	 */
	public static final String parseVideoCodec(String codec) {
		if (null != codec) {
			if (codec.equals(STR_263PLUS_SQCIF))
				return "H263+.SQCIF";
			if (codec.equals(STR_263PLUS_QCIF))
				return "H263+.QCIF";
			if (codec.equals(STR_263PLUS_CIF))
				return "H263+.CIF";
			if (codec.equals(STR_263PLUS_XGA))
				return "H263+.XGA";
			if (codec.equals(STR_RTVIDEO))
				return "RTVideo";
		}

		return codec;
	}

	/**
	 * Joins the normalized names with single spaces, for example {"G711U.64K","G729A"} gives
	 * "711U.64K 729A". An empty array gives "" and a null array gives null. A null entry is
	 * appended by StringBuilder as the text "null". A separator goes in only once the builder is
	 * non-empty, so {"", "G729A"} gives "729A" with no leading space.
	 */
	public static final String normalizeAudioCodecList(String[] codecs) {
		if (null != codecs) {
			StringBuilder sb = new StringBuilder();
			for (String sCodec : codecs) {
				if (sb.length() > 0)
					sb.append(" ");
				sb.append(normalizeAudioCodec(sCodec));
			}

			return sb.toString();
		}
		return null;
	}

	/**
	 * Video counterpart of normalizeAudioCodecList, with the same separator, empty-array and null
	 * behaviour.
	 */
	public static final String normalizeVideoCodecList(String[] codecs) {
		if (null != codecs) {
			StringBuilder sb = new StringBuilder();
			for (String sCodec : codecs) {
				if (sb.length() > 0)
					sb.append(" ");
				sb.append(normalizeVideoCodec(sCodec));
			}

			return sb.toString();
		}
		return null;
	}

	/**
	 * Normalizes the conference name to at most 50 characters.
	 * @param sName Name to normalize
	 * @return normalized
	 */
	public static final String normalizeConfName(String sName) {
		// The cut to 50 characters happens before stringStripper runs. The cap therefore applies
		// to the raw input, and whatever stringStripper then does to those 50 characters decides
		// the final length.
		if (null != sName) {
			if (sName.length() > 50)
				return StringUtils.stringStripper(sName.substring(0, 50));

			return StringUtils.stringStripper(sName);
		}
		return null;
	}

	/**
	 * Checks run in order: an IP or a "NAME:" prefix returns unchanged, then an uppercase "TEL:"
	 * anywhere, then the text before the first colon. For example "h323:room1" gives "NAME:room1".
	 * Lowercase "tel:123" misses the case-sensitive "TEL:" check and goes through the prefix
	 * branch, giving "TEL:" plus normalizeE164("123", true). Null input returns null.
	 */
	public static final String normalizeH323Address(String addr) {
		if (null != addr) {

			// Check if it's an IP or already a name
			if (StringUtils.isValidIP(addr) || addr.startsWith("NAME:"))
				return addr;

			int ind;
			// The "TEL:" match is case-sensitive and may sit anywhere in the string. Only the text
			// after it goes to normalizeE164, and that result is returned with a "TEL:" prefix.
			if ((ind = addr.indexOf("TEL:")) >= 0)
				return "TEL:" + StringUtils.normalizeE164(addr.substring(ind + "TEL:".length()), true);

			// Check if the prefix was given
			ind = addr.indexOf(':');

			// With no colon, the whole string is tried as E.164 with the false flag. A null result
			// from normalizeE164 means it is kept as a name, so "room1" becomes "NAME:room1" in
			// that case.
			if (ind < 0) {
				String sE164 = StringUtils.normalizeE164(addr, false);
				if (null != sE164)
					return "TEL:" + sE164;
				else
					return "NAME:" + addr;
			}

			// Splits at the first colon only, so "h323:a:b" gives prefix "h323" and body "a:b".
			String pref = addr.substring(0, ind);
			String body = addr.substring(ind + 1);

			// An empty body, such as "tel:", skips both prefix tables and falls through to the
			// final return, giving "NAME:tel:".
			if (body.length() > 0) {
				// accept also E.164
				if (pref.equalsIgnoreCase("tel") || pref.equalsIgnoreCase("phone") ||
					pref.equalsIgnoreCase("e164") || pref.equalsIgnoreCase("e.164"))
					return "TEL:" + StringUtils.normalizeE164(body, true);
				// accept also h.323
				if (pref.equalsIgnoreCase("name") || pref.equalsIgnoreCase("h323") ||
					pref.equalsIgnoreCase("h.323"))
					return "NAME:" + body;
			}

			// An unrecognized prefix is kept inside the name rather than dropped, so "sip:x"
			// becomes "NAME:sip:x".
			return "NAME:" + addr;
		}
		return null;
	}

	/**
	 * Builders for event messages, each a root element named xml whose event attribute names the
	 * event, with attribute values in single quotes. Where a builder takes no arguments, the
	 * result is a fixed string.
	 */
	public final static class HeraldMessages {

		public static final String enterWaitingRoom() {
			return "<xml event='EnterWaitingRoom'/>";
		}

		public static final String leaveWaitingRoom() {
			return "<xml event='LeaveWaitingRoom'/>";
		}

		/**
		 * sCUID must be non-null, since toUpperCase is called on it directly. The identifier is
		 * always written in upper case, so "ab12" becomes cuid='AB12'. The capacity of 70 is only
		 * the builder's starting size and grows as needed.
		 */
		public static final String lowerHand(String sCUID) {

			StringBuilder sb = new StringBuilder(70);

			sb.append("<xml event='LowerHand' cuid='");
			sb.append(sCUID.toUpperCase());
			sb.append("'/>");

			return sb.toString();
		}

		/**
		 * Each layout is written by addLayout with a null id, single quotes and no line separator,
		 * so the whole message stays on one line. A null array gives "<xml
		 * event='NewLayouts'></xml>".
		 */
		public static final String newLayouts(Layout[] layouts) {

			StringBuilder sb = new StringBuilder();

			sb.append("<xml event='NewLayouts'>");

			if (null != layouts) {
				for (Layout layout : layouts) {
					addLayout(sb, null, layout, '\'', "");
				}
			}

			sb.append("</xml>");

			return sb.toString();
		}

		public static final String raiseHand(String sCUID) {

			StringBuilder sb = new StringBuilder(70);

			sb.append("<xml event='RaiseHand' cuid='");
			sb.append(sCUID.toUpperCase());
			sb.append("'/>");

			return sb.toString();
		}

		/**
		 * Get recording finished message
		 * @param sReason - optional error state in case recording finished due to an error
		 * @return message
		 */
		public static final String recordingFinished(String sReason) {
			// The reason attribute appears only for a non-null reason, and its value is passed
			// through StringUtils.xmlAttribute.
			return sReason == null ?
				"<xml event='RecordingFinished'/>" :
				"<xml event='RecordingFinished' reason='" + StringUtils.xmlAttribute(sReason) + "'/>";
		}

		/**
		 * Get recording started message
		 * @param sRecordingID - recording ID
		 * @return message
		 */
		public static final String recordingStarted(String sRecordingID) {

			StringBuilder sb = new StringBuilder();

			sb.append("<xml event='RecordingStarted' id='");
			sb.append(sRecordingID);
			sb.append("'/>");

			return sb.toString();
		}

		public static final String streamingDisabled() {
			return "<xml event='StreamingDisabled'/>";
		}

		public static final String streamingEnabled() {
			return "<xml event='StreamingEnabled'/>";
		}

		public static final String streamingStarted() {
			return "<xml event='StreamingStarted'/>";
		}

		public static final String streamingStopped() {
			return "<xml event='StreamingStopped'/>";
		}

		public static final String lectureModeAvailable() {
			return "<xml event='LectureModeAvailable'/>";
		}

		public static final String lectureModeNotAvailable() {
			return "<xml event='LectureModeNotAvailable'/>";
		}

		public static final String newLecturer(String sCUID) {

			StringBuilder sb = new StringBuilder(72);

			sb.append("<xml event='NewLecturer' cuid='");
			sb.append(sCUID.toUpperCase());
			sb.append("'/>");

			return sb.toString();
		}

		/**
		 * Same pattern as recordingFinished: no reason attribute when reason is null, otherwise
		 * the value is passed through StringUtils.xmlAttribute.
		 */
		public static final String lecturerUnset(String reason) {
			if (null != reason) {

				StringBuilder sb = new StringBuilder(48);

				sb.append("<xml event='LecturerUnset' reason='");
				sb.append(StringUtils.xmlAttribute(reason));
				sb.append("'/>");

				return sb.toString();
			}

			return "<xml event='LecturerUnset'/>";
		}

		public static final String dragAndDropAvailable() {
			return "<xml event='DragAndDropAvailable'/>";
		}

		public static final String dragAndDropNotAvailable() {
			return "<xml event='DragAndDropNotAvailable'/>";
		}

		/**
		 * The geometry number is written in decimal, for example layoutid='L1' geometry='4'.
		 */
		public static final String currentGeometryChanged(String sLayoutID, int geometry) {

			StringBuilder sb = new StringBuilder(96);

			sb.append("<xml event='CurrentGeometryChanged' layoutid='");
			sb.append(sLayoutID);
			sb.append("' geometry='");
			sb.append(String.valueOf(geometry));
			sb.append("'/>");

			return sb.toString();
		}

		public static final String currentLayoutChanged(String sLayoutID) {

			StringBuilder sb = new StringBuilder(72);

			sb.append("<xml event='CurrentLayoutChanged' layoutid='");
			sb.append(sLayoutID);
			sb.append("'/>");

			return sb.toString();
		}

		public static final String dynamicModeChanged(String sLayoutID, Layout.DynamicMode mode) {

			StringBuilder sb = new StringBuilder(96);

			sb.append("<xml event='DynamicModeChanged' layoutid='");
			sb.append(sLayoutID);
			sb.append("' dynamic='");
			sb.append(buildDynamicModeString(mode));
			sb.append("'/>");

			return sb.toString();
		}

		public static final String noSelfSeeModeChanged(String sLayoutID, Layout.NoSelfSeeMode mode) {
			StringBuilder sb = new StringBuilder(96);

			sb.append("<xml event='NoSelfSeeModeChanged' layoutid='");
			sb.append(sLayoutID);
			sb.append("' noselfsee='");
			sb.append(buildNoSelfSeeModeString(mode));
			sb.append("'/>");

			return sb.toString();
		}

		public static final String frameTitleStateChanged(String sLayoutID, Layout.FrameTitleState state) {
			StringBuilder sb = new StringBuilder(96);

			sb.append("<xml event='FrameTitleStateChanged' layoutid='");
			sb.append(sLayoutID);
			sb.append("' title='");
			sb.append(buildFrameTitleStateString(state));
			sb.append("'/>");

			return sb.toString();
		}

		/**
		 * Appends one layout element to the caller's builder. The quote character lets callers
		 * choose ' or " for attribute values, and sLineSep goes after every element, including
		 * each geometry child. layout and its three mode values must be non-null, because the
		 * role's toString and the switch statements in the mode helpers dereference them.
		 */
		public static final void addLayout(StringBuilder sb, String sLID, Layout layout, char quote, String sLineSep) {

			sb.append("<layout id=");
			sb.append(quote);

			Layout.VideoRole videoRole = layout.getVideoRole();

			// Only when no id is supplied does the role decide the id: a Personal layout is
			// written as "personal" and any other uses layout.getID(). An explicit sLID always
			// wins.
			if (null == sLID) {
				// Special handling for the personal video
				sb.append(Layout.VideoRole.Personal == videoRole ? "personal" : layout.getID());
			} else
				sb.append(sLID);
			sb.append(quote);

			sb.append(" name=");
			sb.append(quote);
			sb.append(videoRole.toString());
			sb.append(quote);

			sb.append(" dynamic=");
			sb.append(quote);
			sb.append(buildDynamicModeString(layout.getDynamicMode()));
			sb.append(quote);

			sb.append(" noselfsee=");
			sb.append(quote);
			sb.append(buildNoSelfSeeModeString(layout.getNoSelfSeeMode()));
			sb.append(quote);

			sb.append(" title=");
			sb.append(quote);
			sb.append(buildFrameTitleStateString(layout.getFrameTitleState()));
			sb.append(quote);

			// Zero or a negative value leaves the currentgeometry attribute out entirely.
			int geometry = layout.getCurrentVideoGeometry();
			if (geometry > 0) {
				sb.append(" currentgeometry=");
				sb.append(quote);
				sb.append(String.valueOf(geometry));
				sb.append(quote);
			}

			int[] geometries = layout.getAvailableVideoGeometries();
			// With geometries {1,4} and quote ' the element becomes "...><geometry
			// type='1'/><geometry type='4'/></layout>". A null or empty array closes it as "/>"
			// instead.
			if (null != geometries && geometries.length > 0) {

				sb.append(">");
				sb.append(sLineSep);

				for (int i = 0; i < geometries.length; i++) {

					sb.append("<geometry type=");
					sb.append(quote);
					sb.append(String.valueOf(geometries[i]));
					sb.append(quote);
					sb.append("/>");
					sb.append(sLineSep);
				}

				sb.append("</layout>");
				sb.append(sLineSep);
			} else {
				sb.append("/>");
				sb.append(sLineSep);
			}
		}

		/**
		 * Only Off maps to "false"; every other mode constant gives "true". A null mode throws
		 * NullPointerException from the switch.
		 */
		private static final String buildDynamicModeString(Layout.DynamicMode mode) {
			switch (mode) {
				case Off:
					return "false";
				default:
					return "true";
			}
		}

		/**
		 * ON gives "true" and OFF gives "false". Any other constant falls to "none", which is also
		 * what buildNoSelfSeeModeString does.
		 */
		private static final String buildFrameTitleStateString(Layout.FrameTitleState state) {
			switch (state) {
				case ON:
					return "true";
				case OFF:
					return "false";
				default:
					return "none";
			}
		}

		/**
		 * Same three-way mapping as buildFrameTitleStateString; a null mode throws
		 * NullPointerException from the switch.
		 */
		private static final String buildNoSelfSeeModeString(Layout.NoSelfSeeMode mode) {

			switch (mode) {
				case ON:
					return "true";
				case OFF:
					return "false";
				default:
					return "none";
			}
		}

		/**
		 * Session slider message
		 * @param id command id
		 * @return message
		 */
		public static final String sliderSessionStarted(String id) {
			return "<xml event='SliderSessionStarted' id='" + id + "'/>";
		}

		/**
		 * Session slider message
		 * @param id command id
		 * @return message
		 */
		public static final String sliderSessionStopped(String id) {
			return "<xml event='SliderSessionStopped' id='" + id + "'/>";
		}

		/**
		 * Message of slider updated
		 * @param id command id
		 * @param count current slide
		 * @return message
		 */
		public static final String sliderSessionUpdated(String id, int count) {
			return "<xml event='SliderSessionUpdated' id='" + id + "' count='" + count + "'/>";
		}

		/**
		 * Message of web sharing
		 * @param id command id
		 * @param url to create
		 * @param cuid for sharing
		 * @return message
		 */
		public static final String webSharingSessionStarted(String id, String url, String cuid) {
			// cuid must be non-null and is upper-cased. Only url is passed through
			// StringUtils.xmlAttribute. webSharingSessionUpdated builds the same shape under a
			// different event name.
			return "<xml event='WebSharingSessionStarted' id='" + id + "' url='" + StringUtils.xmlAttribute(url) + "' cuid='"
			+ cuid.toUpperCase() + "'/>";
		}

		/**
		 * Message of web sharing
		 * @param id command id
		 * @return message
		 */
		public static final String webSharingSessionStopped(String id) {
			return "<xml event='WebSharingSessionStopped' id='" + id + "'/>";
		}
		/**
		 * Message of web sharing update
		 * @param id command id
		 * @param url to update
		 * @param cuid for sharing
		 * @return message
		 */
		public static final String webSharingSessionUpdated(String id, String url, String cuid) {
			return "<xml event='WebSharingSessionUpdated' id='" + id + "' url='" + StringUtils.xmlAttribute(url) + "' cuid='"
				+ cuid.toUpperCase() + "'/>";
		}

		/**
		 * Notification about MCU
		 * @param mcuInfo MCU description
		 * @return message
		 */
		public static final String mcuInfo(MCUInfo mcuInfo) {
			// The builder starts with the unterminated root tag. buildMCUInfoAttributes begins
			// each attribute with a space, and "/>" closes the tag afterwards.
			StringBuilder sb = new StringBuilder("<xml event='MCUInfo'");

			buildMCUInfoAttributes(mcuInfo, sb);

			sb.append("/>");

			return sb.toString();
		}

		/**
		 * Callback notification
		 * @param address connected address
		 * @param cuid client id
		 * @return message
		 */
		public static final String callBackConnected(String address, String cuid) {
			// cuid must be non-null because it is upper-cased; address is appended as given.
			return "<xml event='CallBackConnected' address='" + address + "' cuid='" + cuid.toUpperCase() + "'/>";
		}

		/**
		 * MCU list notification
		 * @param mcuList MCU descriptions
		 * @return message
		 */
		public static final String mcuList(MCUInfo[] mcuList) {
			// mcuList must be non-null, since the enhanced for loop dereferences it. An empty
			// array gives "<xml event='MCUList'></xml>". Each entry becomes an MCUInfo child
			// element sharing the attribute builder with mcuInfo.
			StringBuilder sb = new StringBuilder("<xml event='MCUList'>");

			for (MCUInfo mcuInfo : mcuList) {
				sb.append("<MCUInfo");
				buildMCUInfoAttributes(mcuInfo, sb);
				sb.append("/>");
			}

			sb.append("</xml>");

			return sb.toString();
		}

		/**
		 * Each attribute is written only when its value is non-null, so an MCUInfo with every
		 * field null adds nothing. Of the four values, only name goes through
		 * StringUtils.xmlAttribute.
		 */
		private static final void buildMCUInfoAttributes(MCUInfo mcuInfo, StringBuilder sb) {

			String address = mcuInfo.getAddress();
			if (null != address) {
				sb.append(" address='");
				sb.append(address);
				sb.append("'");
			}

			String name = mcuInfo.getName();
			// A null or empty name falls back to the address. A name of "" with address "a1" is
			// therefore written as name='a1', and the element has no name attribute only when both
			// are missing.
			if (null == name || name.isEmpty())
				name = address;

			if (null != name) {
				sb.append(" name='");
				sb.append(StringUtils.xmlAttribute(name));
				sb.append("'");
			}

			MCUInfo.MCUType t = mcuInfo.getType();
			if (null != t) {
				sb.append(" type='");
				// The type constant's toString is lowercased, so a constant printing as "ABC" is
				// written as type='abc'.
				sb.append(t.toString().toLowerCase());
				sb.append("'");
			}

			String version = mcuInfo.getVersion();
			if (null != version) {
				sb.append(" version='");
				sb.append(version);
				sb.append("'");
			}
		}
	}

	/**
	 * The checks run in order and the first matching type decides the result, with the
	 * TelnetException branch after the specific types. The imports bind the telnet exception
	 * names, so server-side classes with the same simple names must be written fully qualified.
	 * The original throwable is kept as the cause in every branch except the one that returns a
	 * ServerControlException cause directly.
	 */
	static final ServerControlException translateTelnetError(Throwable e) {

		if (e instanceof AccessDeniedException)
			return new com.calmelio.ctm.servers.errors.AccessDeniedException(e.getMessage(), e);

		if (e instanceof CommandFailureException)
			return new com.calmelio.ctm.servers.errors.CommandFailureException(((CommandFailureException) e).getFirstError(), e.getMessage(), e);

		// Only the immediate cause is inspected. A connection failure with no cause, or with any
		// cause other than the two socket exceptions, becomes a generic server-side
		// ConnectionException.
		if (e instanceof ConnectionException) {

			Throwable cause = e.getCause();

			if (null != cause) {
				if (cause instanceof NoRouteToHostException)
					return new ServerNotReachableException(e.getMessage(), e);

				if (cause instanceof ConnectException) {
					String sMsg = e.getMessage();
					// The "Timed out" test reads the wrapper's message, not the cause's. A refused
					// connection whose message starts that way counts as unreachable, and any
					// other refused connection means the server is treated as not running.
					if (null != sMsg && sMsg.startsWith("Timed out"))
						return new ServerNotReachableException(sMsg, e);

					return new ServerNotRunningException(sMsg, e);
				}
			}

			return new com.calmelio.ctm.servers.errors.ConnectionException(e.getMessage(), e);
		}

		if (e instanceof InsufficientLicenseException)
			return new LicenseException(e.getMessage(), e);

		if (e instanceof InvalidPasswordException)
			return new ServerPasswordException(e.getMessage(), e);

		if (e instanceof UnsupportedVersionException)
			return new ServerVersionException(e.getMessage(), e);

		// Reached only when none of the specific types matched. An SSLException cause becomes a
		// TLSException. Any other cause, or none, falls through to the generic wrapper.
		if (e instanceof TelnetException) {
			Throwable cause = e.getCause();
			if (null != cause) {
				if (cause instanceof SSLException)
					return new TLSException(e.getMessage(), e);
				// The cause is returned itself rather than wrapped, so the caller receives the
				// same exception object that the telnet layer carried.
				if (cause instanceof ServerControlException)
					return (ServerControlException) cause;
			}
		}

		// Any unmatched throwable, including non-telnet ones, ends here; e's message is copied and
		// e is kept as the cause.
		return new ServerControlException(e.getMessage(), e);
	}

	/**
	 * Private so that the class is never instantiated; all access goes through its static members.
	 */
	private CSUtils() {
	}

}
