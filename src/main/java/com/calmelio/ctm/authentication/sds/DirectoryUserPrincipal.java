/*
 * Extends the local principal with an organization that DirectoryLoginModule fills from the
 * credentials callback after the directory server accepts the login.
 */
package com.calmelio.ctm.authentication.sds;

/**
 * Represents a user account stored in the directory
 */
public class DirectoryUserPrincipal extends LocalUserPrincipal
{

    private String organization;

    DirectoryUserPrincipal()
    {
        super();
    }

    @Override
    public String getOrganization()
    {
        return this.organization;
    }

    void setOrganization(String value)
    {
        this.organization = value;
    }
}
