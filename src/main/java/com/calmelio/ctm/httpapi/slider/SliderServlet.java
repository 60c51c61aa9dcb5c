/*
 * Serves slide images from a slider session over HTTP GET. doService finds the slide set named by
 * id, checks that the caller may see that meeting, downloads the requested slide at an optional
 * size and answers with a JPEG or with 304 when the browser's cached copy still matches.
 * getLastModified, useBrowserCache and sendSlideToOutput all derive dates from the slide timestamp
 * truncated to whole seconds, and the ETag written on output uses the same length-timestamp form
 * that useBrowserCache compares against.
 */
package com.calmelio.ctm.httpapi.slider;

import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.core.tools.errors.ObjectFactoryException;
import com.calmelio.ctm.httpapi.AbstractServlet;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.errors.HttpAPIException;
import com.calmelio.ctm.meetings.IMeeting;
import com.calmelio.ctm.meetings.IMeetingMgr;
import com.calmelio.ctm.recording.slider.ISlide;
import com.calmelio.ctm.recording.slider.ISliderMgr;
import com.calmelio.ctm.recording.slider.ISliderSession;
import com.calmelio.ctm.recording.slider.errors.SliderException;
import com.calmelio.ctm.util.DebugHelper;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SliderServlet extends AbstractServlet {

	private static final long serialVersionUID = 5569782218810239782L;

	protected void doOptions(final HttpServletRequest req, final HttpServletResponse resp) throws IOException {
		// specifies which HTTP methods are supported
		resp.setHeader("Allow", "GET, OPTIONS");
		// An explicit zero length keeps the OPTIONS reply body empty before the buffer is flushed.
		resp.setContentLength(0);

		resp.flushBuffer();
	}

	protected void doPost(final HttpServletRequest req, final HttpServletResponse resp) throws IOException {
		// POST is not supported, all requests must be done with GET
		resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "HTTP method POST is not supported by this URL");
	}

	protected void doService(final HttpServletRequest req, final HttpServletResponse resp) throws HttpAPIException,
			ServletException, IOException {
		// first locate the slider manager and the slide set
		ISliderMgr mgr = null;
		ISliderSession session = null;

		try {
			// Failures to obtain the manager or the slide set info are logged and answered with
			// 500; a null session is handled separately below as 404.
			mgr = (ISliderMgr) ObjectFactory.getObject("slidermgr");
			session = mgr.getSlideSetInfo(req.getParameter("id"));
		} catch (ObjectFactoryException e) {
			DebugHelper.logger.log(Level.SEVERE, new StringBuilder().append(toLogString(req)).append(" ").append(e.getMessage()).append(
					", returning error ").append(HttpServletResponse.SC_INTERNAL_SERVER_ERROR).toString());
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
			return;
		} catch (SliderException e) {
			DebugHelper.logger.log(Level.SEVERE, new StringBuilder().append(toLogString(req)).append(" ").append(e.getMessage()).append(
					", returning error ").append(HttpServletResponse.SC_INTERNAL_SERVER_ERROR).toString());
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
			return;
		}

		if (session == null) {
			DebugHelper.logger.log(Level.SEVERE, new StringBuilder().append(toLogString(req)).append(
					" Slider session not found, returning error ").append(HttpServletResponse.SC_NOT_FOUND).toString());
			resp.sendError(HttpServletResponse.SC_NOT_FOUND, "Slider session not found");
			return;
		}

		// getSession(false) avoids creating a session for an anonymous caller; a null session can
		// still be allowed through the meeting PIN check.
		if (!isLoggedIntoMeeting(req.getSession(false), session.getMeetingID())) {
			DebugHelper.logger.log(Level.SEVERE, new StringBuilder().append(toLogString(req)).append(
					" Not logged into the meeting, returning error ").append(HttpServletResponse.SC_UNAUTHORIZED)
					.toString());
			resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not logged into the meeting");
			return;
		}

		// determine which slide has been requested
		int index = 0;

		try {
			// A missing slide parameter also fails here, since Integer.parseInt(null) throws
			// NumberFormatException, giving 400.
			index = Integer.parseInt(req.getParameter("slide"));
		} catch (NumberFormatException e) {
			DebugHelper.logger.log(Level.SEVERE, new StringBuilder().append(toLogString(req)).append(" ").append(e.getMessage())
					.append(", returning error ").append(HttpServletResponse.SC_BAD_REQUEST).toString());
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
			return;
		}

		// requested width/height of the slide, -1 when not specified
		int width = getInt(req.getParameter("width"), -1);
		int height = getInt(req.getParameter("height"), -1);
		byte[] slideData;

		// download the slide
		try {
			slideData = downloadSlide(mgr, session, index, width, height);
		} catch (SliderException e) {
			final String msg = new StringBuilder().append(toLogString(req)).append(" ").append(e.getMessage()).append(
					", returning error ").append(HttpServletResponse.SC_INTERNAL_SERVER_ERROR).toString();

			DebugHelper.logger.log(Level.SEVERE, msg);
			DebugHelper.writeDebugMessage(msg);
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
			return;
		}

		final ISlide slide = session.getSlide(index);

		// The conditional check runs after the download because the weak ETag includes the byte
		// length of the downloaded data.
		if (useBrowserCache(req, slideData.length, slide.getTimestamp())) {
			DebugHelper.writeDebugMessage("Not modified, returning " + HttpServletResponse.SC_NOT_MODIFIED);
			resp.sendError(HttpServletResponse.SC_NOT_MODIFIED);
			return;
		}

		sendSlideToOutput(slide, slideData, req, resp);
	}

	private final int getInt(final String value, final int defaultValue) {
		if (value != null) {
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
			}
		}

		return defaultValue;
	}

	/**
	 * Access is granted either by an Authentication stored in the HTTP session under its class
	 * name that accepts this meeting, or by the meeting accepting a null PIN; any exception in the
	 * meeting lookup means no access.
	 */
	private final boolean isLoggedIntoMeeting(final HttpSession session, final String meetingID) {
		// check if participant has already logged in
		if (session != null) {
			final String authClassName = Authentication.class.getName();
			final Authentication auth = (Authentication) session.getAttribute(authClassName);
			if (auth != null && auth.isValidMeeting(meetingID)) {
				return true;
			}
		}

		try {
			// check if meeting requires password for slider display
			final IMeetingMgr manager = (IMeetingMgr) ObjectFactory.getObject("meetingmgr");
			final IMeeting meeting = manager.getMeeting(meetingID);

			if (meeting != null) {
				// empty password. We basically need to know if meeting requires
				// a password
				if (meeting.isParticipantPIN(null)) {
					return true;
				}
			}
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Overrides the servlet hook for conditional GET: returns the slide's timestamp truncated to
	 * seconds, or -1 when the slide index is not a number, the set or slide is missing, the
	 * timestamp is 0, or a lookup throws.
	 */
	protected long getLastModified(final HttpServletRequest req) {
		final String sSessionID = req.getParameter("id");
		final String index = req.getParameter("slide");
		int ind;

		try {
			ind = Integer.parseInt(index);
		} catch (NumberFormatException e) {
			return -1;
		}

		try {
			ISliderMgr manager = (ISliderMgr) ObjectFactory.getObject("slidermgr");
			ISliderSession slideSet = manager.getSlideSetInfo(sSessionID);

			if (slideSet != null) {
				ISlide slide = slideSet.getSlide(ind);

				if (slide != null) {
					long timestamp = slide.getTimestamp();
					// return -1 if the slide has no timestamp
					return timestamp == 0 ? -1 : removeTimestampMillis(timestamp);
				}
			}
		} catch (Exception e) {
		}

		return -1;
	}

	private byte[] downloadSlide(final ISliderMgr manager, final ISliderSession slideSet, final int index,
			final int width, final int height) throws SliderException {
		return manager.downloadSlide(slideSet.getID(), index, width, height);
	}

	/**
	 * If-None-Match takes precedence: with length 2048 and timestamp 5123 the expected tag is
	 * W/"2048-5123", and any other value means resend. Only without that header is
	 * If-Modified-Since, which getDateHeader reports as -1 when absent, compared for exact
	 * equality with the truncated timestamp.
	 */
	private boolean useBrowserCache(final HttpServletRequest req, final int length, final long timestamp) {
		final String ifNoneMatchHeader = req.getHeader("if-none-match");

		if (ifNoneMatchHeader != null) {
			final String eTagHeader = "W/\"" + length + '-' + timestamp + '"';
			return ifNoneMatchHeader.equals(eTagHeader);
		}

		final long ifModifiedSinceHeader = req.getDateHeader("if-modified-since");

		if (ifModifiedSinceHeader != -1) {
			final long lastModifiedHeader = removeTimestampMillis(timestamp);
			return lastModifiedHeader == ifModifiedSinceHeader;
		}

		return false;
	}

	/**
	 * For example 5123 becomes 5000, matching the whole-second precision of HTTP date headers.
	 */
	private final long removeTimestampMillis(final long timestamp) {
		// truncate the timestamp to whole seconds
		return (timestamp / 1000) * 1000;
	}

	/**
	 * The ETag here must keep the format that useBrowserCache rebuilds, and it uses the
	 * untruncated timestamp while Last-Modified uses the truncated one.
	 */
	private void sendSlideToOutput(ISlide slide, byte[] bytes, HttpServletRequest req, HttpServletResponse resp) {
		final long timestamp = slide.getTimestamp();

		resp.setDateHeader("Last-Modified", removeTimestampMillis(timestamp));
		resp.setContentType("image/jpeg");
		resp.setHeader("Etag", "W/\"" + bytes.length + '-' + timestamp + '"');
		resp.setContentLength(bytes.length);

		try {
			resp.getOutputStream().write(bytes);
			DebugHelper.writeDebugMessage("Served slide " + slide.getIndex() + " (" + bytes.length + " bytes)");
		} catch (Throwable t) {
			DebugHelper.logger.log(Level.SEVERE, toLogString(req), t);
		}
	}
}
