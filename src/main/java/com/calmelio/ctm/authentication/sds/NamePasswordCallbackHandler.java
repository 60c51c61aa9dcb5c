package com.calmelio.ctm.authentication.sds;

import com.calmelio.ctm.util.StringUtils;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Callback handler used by SDS for user credentials.
 */
public class NamePasswordCallbackHandler implements CallbackHandler
{
    /**
     * Organization
     */
    private String organization;
    /**
     * User name to process
     */
    private String name;
    /**
     * Password to process
     */
    private char[] pwd;

    /**
     * The password is copied, so the caller may clear its array right after construction;
     * organization stays null with this constructor.
     */
    public NamePasswordCallbackHandler(String name, char[] pwd)
    {
        this.name = name;
        this.pwd = null != pwd ? pwd.clone() : null;
    }

    public NamePasswordCallbackHandler(String organization, String name, char[] pwd)
    {
        this(name, pwd);
        this.organization = organization;
    }

    /**
     * After this, handle supplies a null password.
     */
    public void clearPassword()
    {
        if (null != this.pwd)
        {
            // clear password information
            StringUtils.clear(pwd);
            pwd = null;
        }
    }

    @Override
    public void handle(Callback[] callbacks) throws UnsupportedCallbackException
    {
        // set user credentials
        for (Callback callback : callbacks)
        {
            // handle the callback
            if (callback instanceof NamePasswordCallback)
            {
                // set user credentials
                NamePasswordCallback namePasswordCallBack = (NamePasswordCallback) callback;
                // supply user name
                namePasswordCallBack.setName(this.name);
                // and organization
                namePasswordCallBack.setOrganization(this.organization);
                // supply user password
                namePasswordCallBack.setPassword(this.pwd);

                // Skips the throw below; a callback of any other type stops the loop with
                // UnsupportedCallbackException, after earlier ones were already filled.
                continue;
            }

            // unsupported call back
            throw new UnsupportedCallbackException(callback);
        }
    }
}
