package com.calmelio.ctm.authentication.sds;

import java.io.IOException;
import java.security.Principal;
import java.util.Map;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * Base for the SDS login modules: subclasses implement login() and set m_Principal only on
 * success, and commit, abort and logout all key off that field.
 */
public abstract class AbstractLoginModule implements LoginModule
{

    /**
     * Logger instance
     */
    protected final Logger m_Logger = Logger.getLogger(this.getClass().getPackage().getName());
    /**
     * Current subject to authorize
     */
    protected Subject m_Subject;
    /**
     * Current callback handler
     */
    protected CallbackHandler m_CallbackHandler;
    /**
     * Principal to add upon successful login
     */
    protected Principal m_Principal;

    protected AbstractLoginModule()
    {
        super();
    }

    /**
     * Aborts the authentication (second phase). This method is called if the LoginContext's overall authentication failed.
     * Removes the principal added by this LoginModule, if any, by invoking the logout method.
     * 
     * @return true if a principal of this LoginModule was removed, or false otherwise.
     */
    @Override
    public boolean abort()
    {
        // logout and return true if we were successful
        return this.logout();
    }

    /**
     * Commits the authentication process (second phase). This method is called if the LoginContext's overall authentication succeeded (the relevant REQUIRED, REQUISITE, SUFFICIENT and OPTIONAL
     * LoginModules succeeded). If this LoginModule's own authentication attempt succeeded, then the method associates the resulting principal with the Subject located in the LoginModule.
     * 
     * @return true if this LoginModule's own login and commit attempts succeeded, or false otherwise.
     */
    @Override
    public boolean commit()
    {
        // check if we were successful
        if (null != this.m_Principal)
        {
            // associate principal to subject
            this.m_Subject.getPrincipals().add(this.m_Principal);

            return true;
        }

        // False tells the LoginContext to ignore this module, because login did not produce a
        // principal.
        return false;
    }

    /**
     * Initializes this LoginModule.
     * 
     * @param subject the Subject to be authenticated.
     * @param callbackHandler the CallbackHandler for communicating with the end user (prompting for user names and passwords, for example).
     * @param sharedState shared LoginModule state.
     * @param options the parameters specified in the login Configuration for this particular LoginModule.
     */
    @Override
    public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState, Map<String, ?> options)
    {
        // Shared state and options are ignored; the subject must be non-null before commit or
        // logout, since both dereference it.
        this.m_Subject = subject;
        this.m_CallbackHandler = callbackHandler;
    }

    /**
     * Logs out a Subject.
     * 
     * @return true if a principal of this LoginModule was removed, or false otherwise.
     */
    @Override
    public boolean logout()
    {
        // remove the added principal if it exists
        if (null != this.m_Principal)
        {
            this.m_Subject.getPrincipals().remove(this.m_Principal);
            // Clearing the field makes a later logout or abort return false without touching the
            // subject again.
            this.m_Principal = null;
            return true;
        }

        return false;
    }

    /**
     * Runs the handler with a single NamePasswordCallback and returns it filled in. Handler
     * failures become LoginException so login() handles one exception type. The callback holds its
     * own password copy, which the caller must clear.
     */
    protected NamePasswordCallback performNamePasswordCallback() throws LoginException
    {
        // get the user name and password
        NamePasswordCallback callback = new NamePasswordCallback();
        try
        {
            // get user credentials
            this.m_CallbackHandler.handle(new Callback[]
                {callback });

            return callback;
        }
        catch (IOException e)
        {
            // Only the exception text is kept; the cause is not attached.
            throw new LoginException("Error during login callback: " + e.toString());
        }
        catch (UnsupportedCallbackException e)
        {
            throw new LoginException("Unsupported login callback: " + e.getCallback().getClass().getName());
        }
    }
}
