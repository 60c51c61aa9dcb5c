package com.calmelio.ctm.authentication.sds;

import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.icm.xmlapi.directory.LoginRequest;
import com.calmelio.ctm.icm.xmlapi.directory.LoginResponse;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.icm.ICMControl;
import com.calmelio.ctm.servers.sds.IServerPool;
import com.calmelio.ctm.util.StringUtils;

import java.util.Iterator;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;

/**
 * Authenticates organization, name and password against the first ICM server in the ServerPool; on
 * success the principal carries the role and person from the response.
 */
public class DirectoryLoginModule extends AbstractLoginModule
{

    /**
     * Authorize login request
     * 
     * @throws LoginException
     */
    @Override
    public boolean login() throws LoginException
    {
        // get the user name and password
        NamePasswordCallback callback = this.performNamePasswordCallback();

        // Failures are collected here so both password copies are cleared in finally before the
        // error is logged and thrown.
        LoginException error = null;

        String organization = callback.getOrganization();
        String login = callback.getName();
        char[] pwd = callback.getPassword();
        try
        {
            // issue directory authorization
            ICMControl directoryServer = null;
            IServerPool serverPool = (IServerPool) ObjectFactory.getObject("ServerPool");
            // retrieve the first directory server in the server pool
            Iterator<IServer> serverIterator = serverPool.listServers(IServer.Type.ICM).iterator();
            // Only the first ICM server is tried; an empty pool leaves directoryServer null and
            // reports no server configured.
            if (serverIterator.hasNext())
            {
                IServer server = serverIterator.next();
                directoryServer = (ICMControl) server.getServerControl();
            }
            if (null != directoryServer)
            {
                // issue login request
                LoginRequest request = new LoginRequest();
                request.setOrganization(organization);
                request.setLoginName(login);
                request.setPassword(pwd);

                // send to server, and throw exception if there was an error
                LoginResponse response = directoryServer.send(request, LoginException.class);

                // Built only after send returned, so m_Principal stays null on every failure path.
                DirectoryUserPrincipal principal = new DirectoryUserPrincipal();
                principal.setOrganization(organization);
                principal.setLoginName(login);
                principal.setUserRole(response.getRole());
                principal.setUserInfo(response.getPerson());
                // set security role
                this.m_Principal = principal;
            }
            else
            {
                // no directory server configured
                error = new LoginException("No directory server configured");
            }
        }
        catch (LoginException e)
        {
            // update error log entry
            error = e;
        }
        catch (Throwable e)
        {
            // update error log entry
            error = new LoginException("Error during login: " + e.getMessage());
            // Unexpected errors, such as a failed cast on the pool lookup, are wrapped with the
            // cause kept for the log.
            error.initCause(e);
        }
        finally
        {
            // pwd is the copy returned by getPassword; the callback clears its own copy
            // separately.
            StringUtils.clear(pwd);
            callback.clearPassword();
        }

        // check if this was a successful login
        if (null == error)
        {
            // login succeeded
            return true;
        }

        // login failed
        this.m_Logger.log(Level.SEVERE, "Login error", error);

        // throw the error
        throw error;
    }
}
