/*
 * Holds the login name, role and person details of an authenticated user; the login modules fill
 * it through package-private setters, and commit then adds it to the Subject's principals.
 */
package com.calmelio.ctm.authentication.sds;

import com.calmelio.ctm.directory.Person;
import com.calmelio.ctm.directory.UserRole;

/**
 * Represents an authenticated user with its security role
 */
public class LocalUserPrincipal implements UserPrincipal
{

    private String name;
    private UserRole role;
    private Person userInfo;

    LocalUserPrincipal()
    {
        super();
    }

    @Override
    public String getName()
    {
        return this.name;
    }

    @Override
    public String getOrganization()
    {
        // A local principal has no organization, so this returns null; DirectoryUserPrincipal
        // overrides it.
        return null;
    }

    @Override
    public Person getUserInfo()
    {
        return this.userInfo;
    }

    @Override
    public UserRole getUserRole()
    {
        return this.role;
    }

    @Override
    public String toString()
    {
        // Renders as role:name, so role ADMIN with name ops gives ADMIN:ops.
        return this.role + ":" + this.name;
    }

    void setLoginName(String value)
    {
        this.name = value;
    }

    void setUserRole(UserRole value)
    {
        this.role = value;
    }

    void setUserInfo(Person value)
    {
        this.userInfo = value;
    }
}
