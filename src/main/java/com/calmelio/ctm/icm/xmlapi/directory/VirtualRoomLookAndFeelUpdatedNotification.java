/*
 * Reads a look-and-feel notification. Top-level elements go to the parent class, while elements
 * whose immediate parent is Settings are copied into a visibility settings object created on first
 * use. Elements under any other parent are logged and dropped. The getter returns null if no
 * Settings child was ever seen.
 */
package com.calmelio.ctm.icm.xmlapi.directory;

import com.calmelio.ctm.directory.VirtualRoomVisibility;
import com.calmelio.ctm.directory.impl.VirtualRoomVisibilityInfo;

import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * A handler for processing "Virtual_Room_LookAndFeel_Updated_Notification" messages.
 *
 */
public class VirtualRoomLookAndFeelUpdatedNotification extends DirectoryNotification {

    /**
     * When instantiated, contains the virtual room look-and-feel settings.
     */
    private VirtualRoomVisibilityInfo settings;

    /**
     * @return The virtual room look-and-feel settings.
     */
    public VirtualRoomVisibility getVirtualRoomVisibility() {
        return settings;
    }

    @Override
    public void processElement(final String name, final String value, final LinkedList<String> parents) {
        if (parents.isEmpty()) {
            super.processElement(name, value, parents);
        } else {
            if (parents.getLast().equals(XMLAPIConstants.SETTINGS)) {
                // Several Settings blocks all write into this one object rather than each getting
                // its own.
                if (null == settings) {
                    settings = new VirtualRoomVisibilityInfo();
                }
                XMLAPIHelper.setVirtualRoomVisibilityProperty(name, value, settings);
            } else {
                Logger.getLogger(this.getClass().getPackage().getName()).warning("Unexpected element: " + name);
            }
        }
    }
}
