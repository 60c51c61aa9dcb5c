/*
 * Dispatches each HTTP request to a Command chosen by its "command" parameter and builds the XML
 * reply. doService gathers the parameters, looks up the command in the map a subclass fills in
 * initializeCommandMap during init, loads the Authentication for the session, authorizes, and then
 * runs execute into a StringBuilder framed by XmlTags header, status and footer. Failures become
 * HttpAPIException, which the base servlet passes to writeError here; it writes an XML error body
 * and logs at a level set by the logging/excludedcodes setting.
 */
package com.calmelio.ctm.httpapi;

import com.calmelio.ctm.core.settings.ISettingsMgr;
import com.calmelio.ctm.httpapi.errors.HttpAPIException;
import com.calmelio.ctm.httpapi.errors.InternalServerErrorException;
import com.calmelio.ctm.httpapi.errors.InvalidParameterException;
import com.calmelio.ctm.util.DebugHelper;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public abstract class AbstractCommandProcessor extends AbstractServlet
{
    private static final long serialVersionUID = -4589154266452197697L;
    /**
     * Keys are lower-case command names, because doService lowercases the requested name before
     * the lookup.
     */
    protected Map<String, Command> commands;
    /**
     * The whole set is replaced, never changed in place, and the field is volatile, so writeError
     * can read it without locking while settings reload; it stays null until the setting is first
     * read.
     */
    private volatile Set<Integer> excludedErrorCodes;

    @Override
    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);
        initializeCommandMap();
    }

    @Override
    public void destroy()
    {
        commands.clear();
        super.destroy();
    }

    /**
     * Maps a non-API failure to a numeric code; doService never passes 0 or 1 to the client, and
     * passes any other code only if the command lists it as public.
     */
    protected abstract int findErrorCode(Throwable error);

    protected abstract void initializeCommandMap();

    /**
     * Reuses the Authentication kept in an existing session and stores a new one there on first
     * use; without a session, a throwaway instance is returned and nothing set on it survives the
     * request.
     */
    protected Authentication createAuthentication(HttpServletRequest req) throws HttpAPIException
    {
        HttpSession session = req.getSession(false);
        Authentication auth;
        if (null != session)
        {
            String sAttrName = Authentication.class.getName();
            auth = (Authentication) session.getAttribute(sAttrName);
            if (null == auth)
            {
                session.setAttribute(sAttrName, auth = new Authentication());
            }
        }
        else
        {
            auth = new Authentication();
        }
        return auth;
    }

    @Override
    protected void initSettings(ISettingsMgr settings)
    {
        super.initSettings(settings);
        try
        {
            String sErrorCodes = settings.getProperty("logging", "excludedcodes", null);
            if (null != sErrorCodes)
            {
                // Codes may be separated by commas or semicolons and padded with spaces, e.g.
                // "404; 1060" yields {404, 1060}; blank tokens are skipped, and non-numeric ones
                // are skipped with a warning.
                StringTokenizer tz = new StringTokenizer(sErrorCodes, ",;");
                int count = tz.countTokens();
                Set<Integer> errorCodes = new HashSet<>(count);
                for (int i = 0; i < count; i++)
                {
                    String token = tz.nextToken().trim();
                    if (token.length() > 0)
                    {
                        try
                        {
                            errorCodes.add(Integer.valueOf(token));
                        }
                        catch (NumberFormatException e)
                        {
                            DebugHelper.logger.log(Level.WARNING, "Invalid setting (logging/excludedcodes) - error code is not a number: " + token);
                        }
                    }
                }
                excludedErrorCodes = errorCodes;
            }
        }
        catch (Throwable e)
        {
            DebugHelper.logger.log(Level.SEVERE, "Error during settings initialization", e);
        }
    }

    @Override
    protected void doService(HttpServletRequest req, HttpServletResponse resp) throws HttpAPIException, IOException
    {
        // Names are lowercased so commands can look them up without regard to case, and all values
        // of a repeated parameter are kept.
        Parameters params = new Parameters();
        Enumeration<String> names = req.getParameterNames();
        while (names.hasMoreElements())
        {
            String name = names.nextElement();
            String[] values = req.getParameterValues(name);
            params.putParameter(name.toLowerCase(), values);
        }

        String sCommand = params.getNotEmptyStringParameter("command");
        Command command = commands.get(sCommand.toLowerCase());
        if (null != command)
        {
            StringBuilder sb;
            try
            {
                Authentication auth = createAuthentication(req);
                // Authorization runs before the builder is created, so a rejected request produces
                // no partial body.
                command.authorizeRequest(auth, req, resp, params);
                sb = new StringBuilder();
                XmlTags.addHeader(sb);
                command.execute(auth, req, resp, params, sb);
            }
            catch (Throwable e)
            {
                // API errors already carry their own code and reach the client unchanged.
                if (e instanceof HttpAPIException)
                {
                    throw (HttpAPIException)e;
                }

                String sError = e.getMessage();
                if (null == sError)
                {
                    sError = "Error while processing " + sCommand + " command";
                }

                // Example: if findErrorCode returns 1060 and the command's public codes include
                // 1060, the client gets that code with the message; otherwise the same failure
                // becomes an internal server error.
                int errorCode = findErrorCode(e);
                if (errorCode != 0 && errorCode != 1) // search for expected error codes
                {
                    int[] publicErrorCodes = command.getPublicErrorCodes();
                    if (null != publicErrorCodes)
                    {
                        for (int publicErrorCode : publicErrorCodes)
                        {
                            if (errorCode == publicErrorCode)
                            {
                                throw new HttpAPIException(errorCode, sError, e);
                            }
                        }
                    }
                }

                throw new InternalServerErrorException(sError, e);
            }

            // The status node and footer are appended only after execute returns normally; on
            // failure, writeError builds a fresh document instead.
            XmlTags.addStatusNode(sb);
            XmlTags.addFooter(sb);
            String response = sb.toString();
            writeResponse(req, resp, "text/xml", response.getBytes("UTF-8"));
            logResponse(response, sCommand);
            return;
        }
        throw new InvalidParameterException("command", "command " + sCommand + " is not supported");
    }

    @Override
    protected void writeError(HttpServletRequest req, HttpServletResponse resp, HttpAPIException error) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        XmlTags.addHeader(sb);

        String sResponseData = error.getResponseData();
        if (null != sResponseData)
        {
            sb.append(sResponseData);
        }

        XmlTags.addStatusNode(sb, error);
        XmlTags.addFooter(sb);
        String response = sb.toString();
        writeResponse(req, resp, "text/xml", response.getBytes("UTF-8"));

        // The set is read once into a local, so a settings reload cannot swap it between the null
        // check and the lookup.
        Set<Integer> excludedSet = excludedErrorCodes;
        // Excluded codes are logged at FINE instead of SEVERE; the response sent is the same
        // either way.
        if (null != excludedSet && excludedSet.contains(error.getErrorCode()))
        {
            DebugHelper.logger.log(Level.FINE, toLogString(req), error);
        }
        else
        {
            DebugHelper.logger.log(Level.SEVERE, toLogString(req), error);
        }
        logResponse(response, null);
    }
}
