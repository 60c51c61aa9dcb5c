package com.calmelio.ctm.authentication.sds;

import com.calmelio.ctm.directory.Person;
import com.calmelio.ctm.directory.UserRole;

import java.security.Principal;

/**
 * Represents an authenticated user account
 */
public interface UserPrincipal extends Principal
{
    /**
     * Gets the organization in scope of which this principal is valid
     */
    String getOrganization();

    /**
     * Gets user personal information (if any).
     */
    Person getUserInfo();

    /**
     * Gets security role of user.
     */
    UserRole getUserRole();
}
