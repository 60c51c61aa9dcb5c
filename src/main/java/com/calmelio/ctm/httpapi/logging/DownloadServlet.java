/*
 * Serves a zip of the server's log files over GET, and only to administrators. The GET path checks
 * the admin session, loads the settings manager from the object factory and refuses until the
 * server is marked configured. It then sets download and no-cache headers, commits them, and
 * streams the archive from EnhancedLogging straight into the response. POST, PUT, DELETE, HEAD and
 * TRACE answer 405, while OPTIONS advertises GET and OPTIONS with an empty body.
 */
package com.calmelio.ctm.httpapi.logging;

import com.calmelio.ctm.core.settings.ISettingsMgr;
import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.core.tools.errors.ObjectFactoryException;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.jsp.sds.Helper;
import com.calmelio.ctm.logging.EnhancedLogging;
import com.calmelio.ctm.net.NetUtils;
import com.calmelio.ctm.util.DateTimeUtils;

import java.io.IOException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DownloadServlet extends HttpServlet {
  private static final long serialVersionUID = -3854893953561571855L;

  /*
   * (non-Javadoc)
   * 
   * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest,
   * javax.servlet.http.HttpServletResponse)
   */
  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {
    // Only a valid admin session may download. A missing or non-admin session is logged as a
    // warning on the logger named after EnhancedLogging's package and answered 401 before any
    // other work.
    Authentication authentication = Helper.Admin.getAuthentication(req);
    if (authentication == null || !authentication.isValidAdmin()) {
      String msg = "Attempted access to logging servlet by an unauthorized user";
      Logger.getLogger(EnhancedLogging.class.getPackage().getName()).warning(msg);
      resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Admin access only");
      return;
    }

    ISettingsMgr settings;

    // The settings manager is looked up by name on every request; a lookup failure is logged at
    // SEVERE and reported as 500 with the same message.
    try {
      settings = (ISettingsMgr) ObjectFactory.getObject("settingmgr");
    }
    catch (ObjectFactoryException e) {
      String msg = "Unable to load the settings manager";
      Logger.getLogger(EnhancedLogging.class.getPackage().getName()).log(Level.SEVERE, msg, e);
      resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, msg);
      return;
    }

    // The property defaults to false, so a server that has never stored it is treated as
    // unconfigured.
    if (!settings.getPropertyAsBoolean("settings", "configured", false)) {
      resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "The server is not configured");
      return;
    }

    resp.setContentType("application/zip");
    StringBuilder sb = new StringBuilder("logs_");
    sb.append(NetUtils.getLocalFQDN());
    sb.append('_');
    sb.append(DateTimeUtils.dateToShortString(new Date()));
    // Slashes, colons, asterisks, question marks, quotes, angle brackets, pipes, dots and spaces
    // become underscores. For example, host db.corp.local gives logs_db_corp_local_ followed by
    // the sanitized date; .zip is appended afterwards, so its dot survives.
    String filename = sb.toString().replaceAll("[\\/:*?\"<>|. ]", "_");
    resp.setHeader("Content-Disposition", "inline; filename=" + filename + ".zip");
    // The past Expires date and the private, must-revalidate directives keep shared caches from
    // storing or reusing the archive.
    resp.setHeader("Expires", "Tues, 01 Jan 1980 00:00:00 GMT");
    resp.setHeader("Pragma", "private");
    resp.setHeader("Cache-Control", "private, must-revalidate");

    // Flushing commits the status and headers before streaming starts. After this, sendError and
    // header changes no longer take effect, so a failure while zipping cannot become an error
    // status.
    resp.flushBuffer();

    EnhancedLogging.zipLogsToStream(resp.getOutputStream());
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest,
   * javax.servlet.http.HttpServletResponse)
   */
  @Override
  protected void doPost(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {
    resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED,
        "HTTP method POST is not supported by this URL");
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.servlet.http.HttpServlet#doDelete(javax.servlet.http.HttpServletRequest,
   * javax.servlet.http.HttpServletResponse)
   */
  @Override
  protected void doDelete(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {
    resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED,
        "HTTP method DELETE is not supported by this URL");
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.servlet.http.HttpServlet#doHead(javax.servlet.http.HttpServletRequest,
   * javax.servlet.http.HttpServletResponse)
   */
  @Override
  protected void doHead(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {
    // HEAD is refused as well, so GET is the only method that produces the archive.
    resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED,
        "HTTP method HEAD is not supported by this URL");
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.servlet.http.HttpServlet#doOptions(javax.servlet.http.HttpServletRequest,
   * javax.servlet.http.HttpServletResponse)
   */
  @Override
  protected void doOptions(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {
    // OPTIONS answers with an empty body that lists only the two methods this servlet actually
    // serves.
    resp.setHeader("Allow", "GET, OPTIONS");
    resp.setContentLength(0);
    resp.flushBuffer();
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.servlet.http.HttpServlet#doPut(javax.servlet.http.HttpServletRequest,
   * javax.servlet.http.HttpServletResponse)
   */
  @Override
  protected void doPut(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {
    resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "HTTP method PUT is not supported by this URL");
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.servlet.http.HttpServlet#doTrace(javax.servlet.http.HttpServletRequest,
   * javax.servlet.http.HttpServletResponse)
   */
  @Override
  protected void doTrace(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {
    resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED,
        "HTTP method TRACE is not supported by this URL");
  }

}
