/*
 * Builds one virtual room from the child elements of a VirtualRoom element, copying each name and
 * value into a VirtualRoomInfo through the helper. The owning notification takes the result with
 * getVirtualRoom when the element closes.
 */
package com.calmelio.ctm.icm.xmlapi.directory;

import com.calmelio.ctm.directory.VirtualRoom;
import com.calmelio.ctm.directory.impl.VirtualRoomInfo;
import com.calmelio.ctm.xmlapi.AbstractIncomingXMLMessage;

import java.util.LinkedList;
import java.util.logging.Logger;

class VirtualRoomElement extends AbstractIncomingXMLMessage {
    private VirtualRoomInfo virtualRoom = new VirtualRoomInfo();

    @Override
    public void processElement(final String name, final String value, final LinkedList<String> parents) {
        // getLast throws NoSuchElementException on an empty list, so this may only be called for
        // nested elements.
        final String parent = parents.getLast();
        if (parent.equals(XMLAPIConstants.VIRTUALROOM)) {
            XMLAPIHelper.setVirtualRoomProperty(name, value, virtualRoom);
        } else {
            Logger.getLogger(this.getClass().getPackage().getName()).warning("Unexpected element: " + parent);
        }
    }

    VirtualRoom getVirtualRoom() {
        return virtualRoom;
    }
}
