/*
 * Carries credentials from NamePasswordCallbackHandler to the login modules: the handler calls the
 * setters, then a module reads the values and calls clearPassword in its finally block.
 */
package com.calmelio.ctm.authentication.sds;

import com.calmelio.ctm.util.StringUtils;

import javax.security.auth.callback.Callback;

/**
 * Callback used by SDS for user credentials
 */
final class NamePasswordCallback implements Callback
{

    private String name;
    private String organization;
    private char[] pwd;

    public void setName(String value)
    {
        this.name = value;
    }

    public void setOrganization(String value)
    {
        this.organization = value;
    }

    public void setPassword(char[] value)
    {
        // Keeps its own copy so that this array and the caller's can be wiped separately; null
        // stays null.
        this.pwd = null != value ? value.clone() : null;
    }

    void clearPassword()
    {
        if (null != this.pwd)
        {
            // clear password information
            StringUtils.clear(this.pwd);
            this.pwd = null;
        }
    }

    // return login name
    String getName()
    {
        return this.name;
    }

    // return organization
    String getOrganization()
    {
        return this.organization;
    }

    // return the login password
    char[] getPassword()
    {
        // Each call returns a fresh copy that the caller must clear, as the login modules do.
        return null != this.pwd ? this.pwd.clone() : null;
    }
}
