/*
 * Base servlet that admits requests only when ObjectFactory reports the system as ready, and gives
 * subclasses a common request pipeline. init passes the servlet to ObjectFactory, which calls
 * onStatusChange; when the status reaches 3, the settings manager is fetched and initSettings
 * subscribes to the settings/debug value. GET and POST go through processRequest, which logs the
 * request, rejects it with a 9xx status error unless the system is initialized, and then calls
 * doService, handing API errors to writeError. HEAD, PUT, DELETE and TRACE get 405, and OPTIONS
 * advertises only GET, POST and OPTIONS.
 */
package com.calmelio.ctm.httpapi;

import com.calmelio.ctm.core.settings.ISettingsChangeListener;
import com.calmelio.ctm.core.settings.ISettingsMgr;
import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.httpapi.errors.HttpAPIException;
import com.calmelio.ctm.httpapi.errors.InternalServerErrorException;
import com.calmelio.ctm.util.DebugHelper;
import com.calmelio.ctm.util.StringUtils;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractServlet extends HttpServlet implements ObjectFactory.IStatusChangeListener, ISettingsChangeListener
{
    /**
     * Codes returned when the system is not ready; checkSystemStatus maps factory status values
     * onto some of them.
     */
    public static final int STATUS_NOT_INITIALIZED = 900;
    public static final int STATUS_INITIALIZING = 901;
    public static final int STATUS_INITIALIZATION_ERROR = 902;
    public static final int STATUS_DESTROYING = 903;
    public static final int STATUS_DESTROYED = 904;
    public static final int STATUS_RESTORING = 905;
    public static final int STATUS_RESTORED = 906;
    public static final int STATUS_CONFIGURATION_ERROR = 907;
    public static final int STATUS_SYSTEM_BUSY = 908;
    public static final int STATUS_RESTORE_FAILURE = 909;

    private static final long serialVersionUID = 1520818487384879847L;
    /**
     * The last status from ObjectFactory: 0 until the first notification, and 3 is the only value
     * that lets requests through.
     */
    private volatile int status = 0;
    /**
     * Error attached to the last status notification; it becomes the cause of the status error
     * thrown to clients.
     */
    private volatile Throwable statusError;
    /**
     * Tracks the settings/debug value and is updated by initSettings and onSettingsChange.
     */
    protected volatile boolean debug;

    @Override
    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);
        ObjectFactory.init(this);
    }

    @Override
    public void destroy()
    {
        ObjectFactory.destroy();
        super.destroy();
    }

    @Override
    public void onStatusChange(ObjectFactory.Status newStatus)
    {
        if (null != newStatus)
        {
            // 3: system initialized
            if (3 == newStatus.status)
            {
                // Settings are read before status is assigned below, so checkSystemStatus admits
                // requests only after initSettings has run; a failure here is logged and the new
                // status is still recorded.
                try
                {
                    ISettingsMgr settings = (ISettingsMgr) ObjectFactory.getObject("SettingMgr");
                    initSettings(settings);
                }
                catch (Throwable e)
                {
                    DebugHelper.logger.log(Level.SEVERE, "Error while processing system status change notification", e);
                }
            }

            status = newStatus.status;
            statusError = newStatus.error;
        }
    }

    @Override
    public void onSettingsChange(String section, String name, String value)
    {
        // Only settings/debug is handled, matched without regard to case; other keys are ignored,
        // and false is the default passed for the value.
        if (section.equalsIgnoreCase("settings"))
        {
            if (name.equalsIgnoreCase("debug"))
                debug = StringUtils.getBooleanFromString(value, false);
        }
    }

    protected void checkSystemStatus() throws HttpAPIException
    {
        // Both volatile fields are copied to locals, so the switch and the throw use the same
        // values even if a notification arrives in between.
        int currentStatus = status;
        Throwable error = statusError;
        if (currentStatus == 3)
        {
            return;
        }

        int errorCode = 0;
        String errorMessage = null;
        // map the factory status to the API error code
        switch (currentStatus)
        {
            case 0:
                errorCode = STATUS_NOT_INITIALIZED;
                break;
            case 1:
                errorCode = STATUS_INITIALIZING;
                break;
            case 2:
                errorCode = STATUS_INITIALIZATION_ERROR;
                errorMessage = "System administrator should be contacted";
                break;
            case 4:
                errorCode = STATUS_DESTROYING;
                break;
            case 5:
                errorCode = STATUS_DESTROYED;
                break;
            case 6:
                errorCode = STATUS_CONFIGURATION_ERROR;
                errorMessage = "A critical error in system configuration has been encountered";
                break;
            // Status values with no case of their own are reported as not initialized.
            default:
                errorCode = STATUS_NOT_INITIALIZED;
                break;
        }

        // Example: status 2 with a cause throws code 902 with the message "System administrator
        // should be contacted" and that cause; status 1 without a cause throws just code 901.
        if (null != error)
        {
            throw (null != errorMessage ? new HttpAPIException(errorCode, errorMessage, error) : new HttpAPIException(errorCode, error));
        }
        throw (null != errorMessage ? new HttpAPIException(errorCode, errorMessage) : new HttpAPIException(errorCode));
    }

    @Override
    protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "HTTP method DELETE is not supported by this URL");
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        processRequest(req, resp);
    }

    @Override
    protected void doHead(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "HTTP method HEAD is not supported by this URL");
    }

    @Override
    protected void doOptions(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        resp.setHeader("Allow", "GET, POST, OPTIONS");
        resp.setContentLength(0);
        resp.flushBuffer();
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        processRequest(req, resp);
    }

    @Override
    protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "HTTP method PUT is not supported by this URL");
    }

    protected abstract void doService(HttpServletRequest req, HttpServletResponse resp) throws HttpAPIException, ServletException, IOException;

    @Override
    protected void doTrace(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "HTTP method TRACE is not supported by this URL");
    }

    protected void initSettings(ISettingsMgr settings)
    {
        try
        {
            settings.addSettingsChangeListener(this, "settings", "debug");

            // read the current value right away
            debug = settings.getPropertyAsBoolean("settings", "debug", false);
        }
        catch (Throwable e)
        {
            DebugHelper.logger.log(Level.SEVERE, "Error during settings initialization", e);
        }
    }


    protected void logRequest(HttpServletRequest req)
    {
        DebugHelper.writeDebugMessage(toLogString(req));
    }

    protected void logResponse(String resp, String commandName)
    {
        if (commandName != null)
            DebugHelper.writeDebugMessage("Response for " + commandName + ":\n" + resp);
        else
            DebugHelper.writeDebugMessage("Response:\n" + resp);
    }

    protected void processRequest(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        // The request is logged even when the status check rejects it, and doService never runs
        // unless the status is 3.
        try
        {
            logRequest(req);
            checkSystemStatus();
            doService(req, resp);
        }
        catch (ServletException e)
        {
            DebugHelper.logger.log(Level.SEVERE, "Error while processing http request", e);
            throw e;
        }
        catch (IOException e)
        {
            DebugHelper.logger.log(Level.SEVERE, "Error while processing http request", e);
            throw e;
        }
        catch (HttpAPIException e)
        {
            writeError(req, resp, e);
        }
        catch (Throwable e)
        {
            writeError(req, resp, new InternalServerErrorException(e.getMessage(), e));
        }
        finally
        {
            // Flushes anything still buffered unless a write or sendError has already committed
            // the response.
            if (!resp.isCommitted())
            {
                resp.flushBuffer();
            }
        }
    }

    protected String toLogString(HttpServletRequest req)
    {
        return Helper.requestToLogString(req);
    }

    /**
     * The default error output is a plain 500 carrying the exception text;
     * AbstractCommandProcessor overrides this with an XML body.
     */
    protected void writeError(HttpServletRequest req, HttpServletResponse resp, HttpAPIException error) throws IOException
    {
        DebugHelper.logger.log(Level.SEVERE, "Error while processing http request", error);
        resp.sendError(500, error.toString());
    }

    protected void writeResponse(HttpServletRequest req, HttpServletResponse resp, String contentType, byte[] contentBody) throws IOException
    {
        // The past Expires date and the no-cache headers keep clients and proxies from caching API
        // replies.
        resp.setHeader("Expires", "Tues, 01 Jan 1980 00:00:00 GMT");
        resp.setHeader("Pragma", "no-cache");
        resp.setHeader("Cache-Control", "no-cache");
        resp.setContentType(contentType);
        // The content length comes from the byte array, so callers must pass exactly the encoded
        // bytes; the stream is closed afterwards, so only one call per response works.
        resp.setContentLength(contentBody.length);
        ServletOutputStream out = resp.getOutputStream();
        out.write(contentBody);
        out.flush();
        out.close();
    }
}
