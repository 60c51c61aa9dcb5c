/*
 * Builds SDP session text for a stream from an IStreamMedia. The origin line uses the source
 * address or the local host. A multicast destination may get a TTL suffix, taken from settings
 * when the webcast servlet is on the call stack and otherwise from the stream info. The flag
 * selects either one content-video media line on the data port, or an audio line plus an optional
 * video line chosen by substring matches on the codec names. Unsupported or null codecs end the
 * call with IllegalArgumentException.
 */
package com.calmelio.ctm.streaming;

import com.calmelio.ctm.core.settings.ISettingsMgr;
import com.calmelio.ctm.core.tools.ObjectFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The StreamingHelper class contains helper methods for streaming.
 */
public final class StreamingHelper {
	/**
	 * Private constructor; only the static method is used.
	 */
	private StreamingHelper() {};

	/**
	 * Generates an SDP video stream file.
	 *  
	 * @param streamingInfo contains the streaming details and parameters.
	 * @return the SDP content.
	 */
	public final static String generateSDP(IStreamMedia streamingInfo, boolean contentVideo) {
		final StringBuilder sb = new StringBuilder();

		sb.append("v=0\r\n");
		sb.append("o=ConfServer IN IP4 ");
		// If the local host lookup also fails, sAddress stays null and StringBuilder appends the
		// text "null".
		String sAddress = streamingInfo.getSourceAddress();
		if (null == sAddress) {
			try {
				sAddress = InetAddress.getLocalHost().getHostAddress();
			}
			catch (UnknownHostException e) {
				//ignore
			}
		}
		sb.append(sAddress);
		sb.append("\r\n"); // protocol version and origin IP address
		sb.append("s=SDS_Meeting\r\n"); // session name
		sb.append("i=Conference webcast\r\n"); // session description
		
		sAddress = streamingInfo.getAddress();
    	try {
			// getByName may do a DNS lookup for a host name; an unresolved name is ignored and the
			// address is written without a TTL.
			if (InetAddress.getByName(sAddress).isMulticastAddress()) {
				//Add Multicast TTL
				boolean bServlet = false;
				// Walks the current thread's stack and checks whether any frame belongs to the
				// webcast StreamingServlet class, which decides where the TTL comes from.
				for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
					if (e.getClassName().equals("com.calmelio.ctm.httpapi.webcast.StreamingServlet")) {
						bServlet = true;
						break;
					}
				}
				String sTTL = null;
				if (bServlet) {
					//get multicast TTL from config properties
						try {
							ISettingsMgr settingsMgr = (ISettingsMgr) ObjectFactory.getObject("SettingMgr");
							// The setting's string is used as-is, without the greater-than-zero
							// check applied to the stream-info value.
							sTTL = settingsMgr.getProperty("streamingmgr","qtmulticastttl","0");
						}
						catch (Exception e) {
							// sTTL stays null here, so no TTL suffix is written.
							Logger.getLogger(StreamingHelper.class.getPackage().getName()).log(Level.SEVERE, "Could not retrieve qtmulticastttl property, using multicast TTL from stream info", e);
						}
				}
				else {
					//get multicast TTL from stream info
					int iTTL = streamingInfo.getMulticastTTL();
					// A TTL of 0 or less adds no suffix.
					if (iTTL > 0) {
						sTTL = String.valueOf(iTTL);
					}
				}
				if (null != sTTL) {
					sAddress += '/' + sTTL;
				}
			}
		} catch (UnknownHostException e) {
			//ignore
		}
		sb.append("c=IN IP4 "); // connection data
		sb.append(sAddress);
		sb.append("\r\n");

        // Content video writes only this video line; audio, video and format parameters are
        // written only in the else branch.
        if (contentVideo) {
            sb.append("m=video ");
            sb.append(streamingInfo.getDataPort());
			String sCodec = streamingInfo.getDataCodec();
			if (null == sCodec) {
				throw new IllegalArgumentException("Unsupported content codec: " + sCodec);
			}
			else if (sCodec.indexOf("263+") >= 0) {
				sb.append(" RTP/AVP 102\r\n");
				sb.append("a=rtpmap:102 "  + "X-com-calmelio-streaming-v3" + "\r\n");
			}
			else if (sCodec.indexOf("264") >= 0) {
				sb.append(" RTP/AVP 104\r\n");
				sb.append("a=rtpmap:104 x-com-calmelio-h264\r\n");
			}
			else {
				throw new IllegalArgumentException("Unsupported content codec: " + sCodec);				
			}
        }
		else {
			sb.append("m=audio ");
			sb.append(streamingInfo.getAudioPort()); // audio stream port
			boolean mpeg4 = false;
			String sCodec = streamingInfo.getAudioCodec();
			if (null == sCodec) {
				throw new IllegalArgumentException("Unsupported audio codec: " + sCodec);
			}
			// AAC sets mpeg4, which later switches H.264 video to payload type 96 with the
			// standard H264 mapping instead of 104 with the custom name.
			if (sCodec.indexOf("AAC") >= 0) {
				mpeg4 = true;
				sb.append(" RTP/AVP 96\r\n");
				sb.append("b=AS:96\r\n");
				sb.append("a=rtpmap:96 mpeg4-generic/32000/1\r\n"); // MPEG-4 Generic audio/32khz/mono
				sb.append("a=fmtp:96 streamtype=5;profile-level-id=15;mode=AAC-hbr;objecttype=2;sizelength=13;indexlength=3;indexdeltalength=3;config=1288\r\n");
			}
			else if (sCodec.indexOf("711") >= 0) {
				sb.append(" RTP/AVP 0\r\n"); // ULAW audio
			}
			else {
				throw new IllegalArgumentException("Unsupported audio codec: " + sCodec);
			}
			// A null video codec is allowed here and gives an audio-only session.
			sCodec = streamingInfo.getVideoCodec();
			if (null != sCodec) {
				sb.append("m=video ");
				sb.append(streamingInfo.getVideoPort()); // video stream port
				if (sCodec.indexOf("264") >= 0) {
					if (mpeg4) {
						sb.append(" RTP/AVP 96\r\n");
						sb.append("b=AS:512\r\n");
						sb.append("a=rtpmap:96 H264/90000\r\n");
						sb.append("a=fmtp:96 profile-level-id=428014\r\n");
						sb.append("a=sendrecv\r\n");
					}
					else {
						sb.append(" RTP/AVP 104\r\n");
						sb.append("a=rtpmap:104 x-com-calmelio-h264\r\n");
					}
				}
				else if (sCodec.indexOf("263") >= 0) {
					sb.append(" RTP/AVP 102\r\n");
					// A plain "263" maps to H263-1998; a name containing "263+" gets the custom
					// mapping.
					if (sCodec.indexOf("263+") < 0) {
						sb.append("a=rtpmap:102 " + "H263-1998" + "\r\n");
					}
					else {
						sb.append("a=rtpmap:102 " + "X-com-calmelio-streaming-v3" + "\r\n");
					}
				}
				else if (sCodec.indexOf("261") >= 0) {
					// H.261 uses static payload type 31, so no rtpmap line is written.
					sb.append(" RTP/AVP 31\r\n"); // H.261
				}
				else {
					throw new IllegalArgumentException("Unsupported video codec: " + sCodec);
				}
			}
			// Appended after the media lines, so it applies to the last media section written.
			final String sVideoStreamFormatParameters = streamingInfo.getVideoStreamFormatParameters();
			if (null != sVideoStreamFormatParameters) {
				sb.append("a=");
				sb.append(sVideoStreamFormatParameters);
				sb.append("\r\n");
			}
		}
		return sb.toString();
	}
}
