package com.calmelio.ctm.icm.xmlapi.directory;

import com.calmelio.ctm.directory.User;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

/**
 * A handler for processing Directory "User_Updated_Notification" messages.
 *
 */
public class UserUpdatedNotification extends DirectoryNotification {

    /**
     * An object for parsing user information.
     */
    private UserElement userElement;

    /**
     * A list of IDs for deleted users when the operation is DELETED,
     * otherwise null.
     */
    private List<String> userIDs;

    /**
     * A list of new or updated users when the operation is
     * CREATED or UPDATED. Otherwise null.
     */
    private List<User> users;

    /**
     * @return A list of IDs for deleted users when the operation is DELETED, otherwise null.
     */
    public List<String> getDeletedUserIDs() {
        return userIDs;
    }

    /**
     * @return The new or updated user information if the operation was a CREATED or UPDATED,
     * otherwise null.
     */
    public List<User> getUsers() {
        return users;
    }

    @Override
    public void processElement(final String name, final String value, final LinkedList<String> parents) {
        if (parents.isEmpty()) {
            if (name.equals(XMLAPIConstants.OPERATION)) {
                // The Operation element creates the matching list, so a known operation with no
                // items yields an empty list rather than null. DELETED selects the deleted-ID
                // list; any other value selects the user list.
                operation = XMLAPIHelper.parseOperationType(value);
                if (operation == XMLAPIConstants.OperationType.DELETED) {
                    if (null == userIDs) {
                        userIDs = new LinkedList<String>();
                    }
                } else {
                    if (null == users) {
                        users = new LinkedList<User>();
                    }
                }
            } else if (name.equals(XMLAPIConstants.DELETEDUSERID)) {
                // Created lazily as well, so deleted IDs are kept even if Operation is missing or
                // says CREATED or UPDATED; both lists can then be non-null.
                if (null == userIDs) {
                    userIDs = new LinkedList<String>();
                }
                userIDs.add(value);
            } else {
                super.processElement(name, value, parents);
            }
        } else {
            // Nested elements are handled only between the start and end of a top-level User
            // element.
            if (null != userElement) {
                // Pass subordinate elements to the User parser object.
                userElement.processElement(name, value, parents);
            } else {
                Logger.getLogger(this.getClass().getPackage().getName()).warning("Unexpected element: " + name);
            }
        }
    }

    @Override
    public void startElement(final String name, final LinkedList<String> parents) {
        super.startElement(name, parents);

        if (parents.isEmpty()) {
            // A top-level User start discards any unfinished parser and begins a new user record.
            if (name.equals(XMLAPIConstants.USER)) {
                userElement = new UserElement();
            }
        } else {
            // Pass subordinate start elements to the (User) parser.
            if (null != userElement) {
                userElement.startElement(name, parents);
            }
        }

    }

    @Override
    public void endElement(final String name, final LinkedList<String> parents) {
        if (parents.isEmpty()) {
            if (name.equals(XMLAPIConstants.USER)) {
                if (null != userElement) {
                    // Also created here so users are collected when no Operation element came
                    // first.
                    if (null == users) {
                        users = new LinkedList<User>();
                    }
                    users.add(userElement.getUser());
                    // Cleared so later nested elements are not routed into a finished user.
                    userElement = null;
                }
            }
        } else if (null != userElement) {
            // Send subordinate objects to the (User) parser.
            userElement.endElement(name, parents);
        }

        super.endElement(name, parents);
    }
}
