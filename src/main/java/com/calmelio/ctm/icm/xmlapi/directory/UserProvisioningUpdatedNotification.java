/*
 * Collects the fields of a user-provisioning notification as the XML parser hands over top-level
 * elements one at a time through processElement. Each recognised element name sets or appends to
 * its own field. Unrecognised names go to the parent class, and any element nested under another
 * element is logged and dropped. The getters return whatever has been gathered so far, so read
 * them after the whole message is parsed. Fields whose element never appeared stay null, except
 * the user ID list, which starts empty.
 */
package com.calmelio.ctm.icm.xmlapi.directory;

import com.calmelio.ctm.directory.RecordingPolicy;
import com.calmelio.ctm.util.StringUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserProvisioningUpdatedNotification extends DirectoryNotification {

    public final static String ALL_USERS = "ALL_USERS";
    /**
     * Created up front, unlike meetingTypeIDs, so getUserIDs gives an empty list rather than null
     * when no UserID arrives. Repeated UserID elements are appended in document order, with
     * duplicates kept.
     */
    private List<String> userIDs = new LinkedList<String>();
    /**
     * Stays null until the first MeetingTypeID element creates it, which is why its getter can
     * return null.
     */
    private List<String> meetingTypeIDs;
    RecordingPolicy recordingPolicy;
    private String timeZone;
    /**
     * Boxed so that null can mean the element was absent, as distinct from an explicit false.
     */
    private Boolean loginAllowed;
    private Boolean mobileLoginAllowed;
    private String maxBandwidth;

    /**
     * @return A Boolean if set or null.
     */
    public Boolean getAllowLogin() {
        return loginAllowed;
    }

    /**
     * @return A Boolean if set or null.
     */
    public Boolean getAllowMobileLogin() {
        return mobileLoginAllowed;
    }

    /**
     * @return A String if set or null.
     */
    public String getMaxBandwidth() {
        return maxBandwidth;
    }

    /**
     * @return A list of strings if any, otherwise null.
     */
    public List<String> getMeetingTypeIDs() {
        return meetingTypeIDs;
    }

    /**
     * @return A RecordingPolicy if set or null.
     */
    public RecordingPolicy getRecordingPolicy() {
        return recordingPolicy;
    }

    /**
     * @return A String if set or null.
     */
    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Returns the field itself, so a caller's changes to the list are seen by this object.
     */
    public List<String> getUserIDs() {
        return userIDs;
    }

    @Override
    public void processElement(final String name, final String value, final LinkedList<String> parents) {
        // Only direct children of the notification root are handled here.
        if (parents.isEmpty()) {
            if (name.equals(XMLAPIConstants.USERID)) {
                userIDs.add(value);
            } else if (name.equals(XMLAPIConstants.TIMEZONE)) {
                timeZone = value;
            } else if (name.equals(XMLAPIConstants.ALLOWLOGIN)) {
                try {
                    // If conversion throws ClassCastException, the failure is logged and the field
                    // keeps its earlier value, which is null if none was set.
                    loginAllowed = StringUtils.getBooleanFromString(value);
                } catch (final ClassCastException e) {
                    Logger.getLogger(this.getClass().getPackage().getName()).log(Level.SEVERE, "Could not parse " + name + " value: " + value, e);
                }
            } else if (name.equals(XMLAPIConstants.ALLOWMOBILELOGIN)) {
                try {
                    mobileLoginAllowed = StringUtils.getBooleanFromString(value);
                } catch (final ClassCastException e) {
                    Logger.getLogger(this.getClass().getPackage().getName()).log(Level.SEVERE, "Could not parse " + name + " value: " + value, e);
                }
            } else if (name.equals(XMLAPIConstants.MAXBANDWIDTH)) {
                maxBandwidth = value;
            } else if (name.equals(XMLAPIConstants.MEETINGTYPEID)) {
                // Created lazily so callers can tell an absent meeting type list from an empty
                // one.
                if (null == meetingTypeIDs) {
                    meetingTypeIDs = new LinkedList<String>();
                }
                meetingTypeIDs.add(value);
            } else if (name.equals(XMLAPIConstants.RECORDINGPOLICY)) {
                recordingPolicy = com.calmelio.ctm.xmlapi.XMLAPIHelper.parseEnumValue(RecordingPolicy.class, value);
            } else {
                super.processElement(name, value, parents);
            }
        } else {
            Logger.getLogger(this.getClass().getPackage().getName()).warning("Unexpected element: " + name);
        }
    }

}
