package com.calmelio.ctm.icm.xmlapi.directory;

import com.calmelio.ctm.directory.VirtualRoom;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

/**
 * A handler for processing "Virtual_Room_Updated_Notification (virtual room
 * provisioning)" messages.
 *
 */
public class VirtualRoomUpdatedNotification extends DirectoryNotification {

    /**
     * An object for parsing virtual room information.
     */
    private VirtualRoomElement virtualRoomElement;

    /**
     * The ID of a user, if given in the notification.
     */
    private String userID;

    /**
     * A list of IDs for deleted virtual rooms when the operation is DELETED,
     * otherwise null.
     */
    private List<String> virtualRoomIDs;

    /**
     * A list of virtual room provisioning updates when the operation is CREATED
     * or UPDATED. Otherwise null.
     */
    private List<VirtualRoom> virtualRooms;

    /**
     * @return A list of IDs for deleted virtual rooms when the operation is
     *         DELETED, otherwise null.
     */
    public List<String> getDeletedVirtualRoomIDs() {
        return virtualRoomIDs;
    }

    /**
     * @return The ID of the user if given in the notification,
     *         otherwise null.
     */
    public String getUserID() {
        return userID;
    }

    /**
     * @return The new or updated virtual room information if the operation was
     *         a CREATED or UPDATED, otherwise null.
     */
    public List<VirtualRoom> getVirtualRooms() {
        return virtualRooms;
    }

    @Override
    public void processElement(final String name, final String value, final LinkedList<String> parents) {
        if (parents.isEmpty()) {
            if (name.equals(XMLAPIConstants.OPERATION)) {
                // DELETED creates the deleted-ID list, any other operation the room list, so a
                // known operation with no items yields an empty list rather than null.
                operation = XMLAPIHelper.parseOperationType(value);
                if (operation == XMLAPIConstants.OperationType.DELETED) {
                    if (null == virtualRoomIDs) {
                        virtualRoomIDs = new LinkedList<String>();
                    }
                } else {
                    if (null == virtualRooms) {
                        virtualRooms = new LinkedList<VirtualRoom>();
                    }
                }
            } else if (name.equals(XMLAPIConstants.USERID)) {
                // Single-valued: a repeated UserID overwrites the earlier one.
                userID = value;
            } else if (name.equals(XMLAPIConstants.DELETEDVIRTUALROOMID)) {
                // Created lazily too, so deleted IDs are kept even without an Operation element;
                // both lists may then be non-null.
                if (null == virtualRoomIDs) {
                    virtualRoomIDs = new LinkedList<String>();
                }
                virtualRoomIDs.add(value);
            } else {
                super.processElement(name, value, parents);
            }
        } else {
            // Nested elements are handled only while a top-level VirtualRoom element is open,
            // which also keeps parents non-empty for VirtualRoomElement.
            if (null != virtualRoomElement) {
                // Pass subordinate elements to the VirtualRoom parser object.
                virtualRoomElement.processElement(name, value, parents);
            } else {
                Logger.getLogger(this.getClass().getPackage().getName()).warning("Unexpected element: " + name);
            }
        }
    }

    @Override
    public void startElement(final String name, final LinkedList<String> parents) {
        super.startElement(name, parents);

        if (parents.isEmpty()) {
            // A new top-level VirtualRoom start discards any unfinished parser.
            if (name.equals(XMLAPIConstants.VIRTUALROOM)) {
                virtualRoomElement = new VirtualRoomElement();
            }
        } else {
            // Pass subordinate start elements to the (VirtualRoom) parser.
            if (null != virtualRoomElement) {
                virtualRoomElement.startElement(name, parents);
            }
        }

    }

    @Override
    public void endElement(final String name, final LinkedList<String> parents) {
        if (parents.isEmpty()) {
            if (name.equals(XMLAPIConstants.VIRTUALROOM)) {
                if (null != virtualRoomElement) {
                    // Also created here so rooms are collected when no Operation element came
                    // first.
                    if (null == virtualRooms) {
                        virtualRooms = new LinkedList<VirtualRoom>();
                    }
                    virtualRooms.add(virtualRoomElement.getVirtualRoom());
                    // Cleared so later nested elements do not reach a finished room.
                    virtualRoomElement = null;
                }
            }
        } else if (null != virtualRoomElement) {
            // Send subordinate objects to the (VirtualRoom) parser.
            virtualRoomElement.endElement(name, parents);
        }

        // The base class sees the end tag last, after the room has been collected, while
        // startElement calls it first.
        super.endElement(name, parents);
    }

}
