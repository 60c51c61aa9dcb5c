/*
 * Serves a generated QuickTime .mov file for a meeting's stream, chosen by the file name in the
 * request path. doService normalizes the path, accepts only names the container maps to
 * video/quicktime that end in ".mov", and strips the extension to get the meeting ID for the
 * streaming manager lookup. It then picks multicast SDP text or the stored stream URLs, sizes
 * video and content, generates the movie bytes and hands them to sendResourceToOutput. POST is
 * refused, and OPTIONS lists only GET.
 */
package com.calmelio.ctm.httpapi.webcast;

import com.calmelio.ctm.httpapi.AbstractServlet;
import com.calmelio.ctm.httpapi.errors.HttpAPIException;
import com.calmelio.ctm.httpapi.sds.Helper;
import com.calmelio.ctm.meetings.IMeeting;
import com.calmelio.ctm.net.IPRange;
import com.calmelio.ctm.streaming.IStreamMedia;
import com.calmelio.ctm.streaming.IStreamingLicense;
import com.calmelio.ctm.streaming.StreamingHelper;
import com.calmelio.ctm.streaming.sds.IStreamingMgr;
import com.calmelio.ctm.util.FileUtils;
import com.calmelio.ctm.util.MovieMediaGenerator;
import com.calmelio.ctm.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StreamingServlet extends AbstractServlet {

	private static final long serialVersionUID = 7055755318312819268L;

	@Override
	protected void doOptions( HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // OPTIONS answers with an empty body advertising only GET and OPTIONS, matching the 405
        // that doPost sends.
        resp.setHeader("Allow", "GET, OPTIONS");
        resp.setContentLength(0);
        resp.flushBuffer();
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "HTTP method POST is not supported by this URL");
	}
	
	@Override
	protected void doService( HttpServletRequest req, HttpServletResponse resp) throws HttpAPIException, ServletException, IOException {
        String sPathInfo = FileUtils.normalizePath(req.getPathInfo());
        try {
        	sPathInfo = sPathInfo.substring(1, sPathInfo.length()); // remove the starting slash '/'
        	// Only the last path segment is used: with '/' as separator, "rooms/123.mov" gives ind
        	// 5 and sFile "123.mov", while a path without a separator is taken whole.
        	int ind = sPathInfo.lastIndexOf(File.separatorChar);
        	String sFile = ind > 0 ? sPathInfo.substring(ind + 1) : sPathInfo;
        	String sMimeType = getServletContext().getMimeType(sFile);
        	// A non-QuickTime type and a QuickTime name not ending in ".mov" both get 415, so only
        	// ".mov" names go on.
        	if (null != sMimeType && sMimeType.equals("video/quicktime")) {
        		if (!sFile.endsWith(".mov")) {
		           	resp.sendError( HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE, sPathInfo);
		           	return;
        		}
        	} else {
	           	resp.sendError( HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE, sPathInfo);
	           	return;
        	}
       		// Drops the four characters of ".mov", so "123.mov" yields the meeting ID "123".
       		String sMeetingID = sFile.substring(0, sFile.length() - 4);
           	IStreamingMgr streamingMgr = Helper.Tools.getStreamingMgr();
           	IStreamMedia streamingInfo = streamingMgr.getStreamingInfo(sMeetingID);
           	if (null != streamingInfo) {
           		byte[] bytes;
				boolean bMulticast = false;
				IPRange[] ranges = streamingMgr.getMulticastCapableIPRanges();
				IStreamingLicense license = streamingMgr.getStreamingLicense();
				// Multicast is considered only when ranges exist and the license is valid and not
				// a demo.
				if (null != ranges && license != null && license.isValid() && !license.isDemo()) {
					String sClientIP = req.getRemoteAddr();
					if (StringUtils.isValidIP(sClientIP)) {
						// The first range that contains the client decides; bMulticast is set only
						// if the stream address resolves to a multicast address, a failed lookup
						// leaves it false, and either way the loop stops.
						for (IPRange range : ranges) {
							if (range.isInRange(sClientIP)) {
								try {
									String sAddress = streamingInfo.getAddress();
									InetAddress addr = InetAddress.getByName(sAddress);
									bMulticast = addr.isMulticastAddress();
									break; // exit loop
								} catch (UnknownHostException e) {
									break; // exit loop
								}
							}
						}
					}
				}
				String sVideoStreamURL;
				String sDataStreamURL;
				// Multicast clients get SDP text built from the stream info (false for video, true
				// for data); others get the stored URLs, and a data SDP is made only when a data
				// stream URL exists.
				if (bMulticast) {
					sVideoStreamURL = StreamingHelper.generateSDP(streamingInfo, false);
					if (streamingInfo.getDataStreamURL() != null) {
						sDataStreamURL = StreamingHelper.generateSDP(streamingInfo, true);
					} else {
						sDataStreamURL = null;
					}
				} else {
					sVideoStreamURL = streamingInfo.getVideoStreamURL();
					sDataStreamURL = streamingInfo.getDataStreamURL();
				}
                 IMeeting meeting = Helper.Tools.getMeetingMgr().getMeeting(sMeetingID);
				// keep the sizes within what the call rate, MCU and data codec support
				int[] size = Helper.findMaxVideoSize(streamingInfo.getCallRate(), meeting.getMCUInfo());
                 int videoWidth = size[0];
                 int videoHeight = size[1];
                 size = Helper.findMaxContentSize(streamingInfo.getDataCodec());
                 int contentWidth = size[0];
                 int contentHeight = size[1];
                 bytes = MovieMediaGenerator.getInstance().generateStreamingFile(sVideoStreamURL, sDataStreamURL, videoWidth, videoHeight, contentWidth,  contentHeight);
                 sendResourceToOutput(sMimeType, bytes, req, resp, resp.getOutputStream());

           	} else {
        		resp.sendError( HttpServletResponse.SC_NOT_FOUND, req.getRequestURI());
           	}
        } catch (Throwable e) {
	     	// Any failure in lookup, sizing or generation is logged with the path and returned as
	     	// a 500.
	     	log("Error while getting " + sPathInfo, e);

		    resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while getting " + req.getRequestURI());

        }
	}

	private void sendResourceToOutput(String sMimeType, byte[] bytes, HttpServletRequest req, HttpServletResponse resp, ServletOutputStream out) {
        // set content-type
        resp.setContentType(sMimeType);
        // The current time is sent as Last-Modified and also goes into the weak ETag with the byte
        // length, so each response carries a new tag.
        long lLastModified = System.currentTimeMillis();
        resp.setDateHeader("Last-Modified", lLastModified);
        // create the Etag header
        resp.setHeader("Etag", "W/\"" + bytes.length + "-" + lLastModified + "\"");
        // set content-length header
        resp.setContentLength(bytes.length);
        // Write failures are swallowed here, so they never reach the 500 handler in doService.
        try {
        // send the file
        out.write(bytes);
        } catch (Throwable t) {
        	// do nothing here
        }
	}
}
