/*
 * Login state kept per HTTP session: the signed-in user with role and names, the selected
 * organization, an optional meeting membership and free-form attributes. Commands call
 * isValidUser, isValidAdmin and isValidMeeting to authorize, and removeUser and removeMeeting
 * clear parts of the state. The class is Serializable, so values put through setAttribute also
 * have to be serializable whenever the session is serialized.
 */
package com.calmelio.ctm.httpapi;

import com.calmelio.ctm.directory.UserRole;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Authentication implements Serializable
{
    private static final long serialVersionUID = 80087680267378402L;
    /**
     * Defaults to REGULAR_USER and is reset to it by removeUser, so only an explicit setUserRole
     * grants admin.
     */
    private UserRole userRole = UserRole.REGULAR_USER;
    private String userID;
    private String userOrganization;
    private String loginName;
    private String firstName;
    private String lastName;
    private String organizationAlias;
    private String organizationID;
    private String meetingID;
    private boolean meetingModerator = false;
    private Map<String, Object> extraAttributes;

    public boolean isValidUser()
    {
        // With no selected organization, the user must belong to none; otherwise the organizations
        // must match, e.g. organizationID "a" with userOrganization "b" is invalid even when
        // userID is set.
        if (organizationID == null || organizationID.length() == 0)
            return userID != null && (userOrganization == null || userOrganization.length() == 0);

        return userID != null && organizationID.equals(userOrganization);
    }

    public boolean isValidAdmin()
    {
        // Admin also requires a userID, so clearing the user revokes admin on its own.
        return userID != null && userRole == UserRole.ADMIN;
    }

    public String getUserID()
    {
        return userID;
    }

    public String getUserOrganization()
    {
        return userOrganization;
    }

    public String getLoginName()
    {
        return loginName;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public String getOrganizationID()
    {
        return organizationID;
    }

    public String getOrganizationAlias()
    {
        return organizationAlias;
    }

    public String getMeetingID()
    {
        return meetingID;
    }

    public boolean isValidMeeting(String sMeetingID)
    {
        return meetingID != null && meetingID.equals(sMeetingID);
    }

    public boolean isValidMeeting(String sMeetingID, boolean moderator)
    {
        boolean valid = isValidMeeting(sMeetingID);
        // This parses as (valid && moderator) ? meetingModerator : valid, so asking for moderator
        // adds the meetingModerator check; otherwise only membership counts.
        return valid && moderator ? meetingModerator : valid;
    }

    public boolean isEmpty()
    {
        // Role, names and userOrganization are not checked, so an instance with only those set
        // still counts as empty.
        return null == organizationID && null == userID && null == meetingID && null == extraAttributes;
    }

    public void setAttribute(String sName, Object value)
    {
        if (null != value)
        {
            if (null == extraAttributes)
            {
                // The map is created lazily, a null value removes the key, and the map is dropped
                // once empty, which keeps isEmpty accurate.
                extraAttributes = new HashMap<>(1, 1.0f);
            }
            extraAttributes.put(sName, value);
        }
        else if (null != extraAttributes)
        {
            if (null != extraAttributes.remove(sName) && extraAttributes.isEmpty())
            {
                extraAttributes = null;
            }
        }
    }

    public Object getAttribute(String sName)
    {
        return null != extraAttributes ? extraAttributes.get(sName) : null;
    }

    public void setMeeting(String sMeetingID, boolean bModerator)
    {
        if (sMeetingID != null)
        {
            // Joining as moderator always sets the flag, and switching meetings as non-moderator
            // clears it; rejoining the same meeting as non-moderator keeps it, e.g.
            // setMeeting("m", true) then setMeeting("m", false) leaves moderator true.
            if (bModerator || !sMeetingID.equals(meetingID))
                meetingModerator = bModerator;
            meetingID = sMeetingID;
        }
        else
        {
            meetingID = null;
            meetingModerator = false;
        }
    }

    public void removeMeeting()
    {
        meetingID = null;
        meetingModerator = false;
    }

    /**
     * organizationID, organizationAlias, the meeting and the attributes survive, so the same
     * instance can serve the next login.
     */
    public void removeUser()
    {
        userRole = UserRole.REGULAR_USER;
        firstName = null;
        lastName = null;
        userID = null;
        loginName = null;
        userOrganization = null;
    }

    public UserRole getUserRole()
    {
        return userRole;
    }

    public void setUserRole(UserRole userRole)
    {
        this.userRole = userRole;
    }

    public void setUserID(String userID)
    {
        this.userID = userID;
    }

    public void setUserOrganization(String userOrganization)
    {
        this.userOrganization = userOrganization;
    }

    public void setLoginName(String loginName)
    {
        this.loginName = loginName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public void setOrganizationID(String organizationID)
    {
        this.organizationID = organizationID;
    }

    public void setOrganizationAlias(String organizationAlias)
    {
        this.organizationAlias = organizationAlias;
    }

    @Deprecated
    public String getDisplayName()
    {
        // Falls back to the login name when buildDisplayName yields null.
        String displayName = Helper.buildDisplayName(firstName, lastName, "western");
        return null != displayName ? displayName : loginName;
    }

    public String getDisplayName(Locale locale)
    {
        String displayName = Helper.buildDisplayName(firstName, lastName, locale);
        return null != displayName ? displayName : loginName;
    }

    public String getDisplayName(Enumeration<?> locales)
    {
        String displayName = Helper.buildDisplayName(firstName, lastName, locales);
        return null != displayName ? displayName : loginName;
    }
}
