/*
 * Parses a global settings notification. Values directly under Settings set properties on a
 * GlobalDirectorySettings, and each AvailableMeetingType under Settings is parsed by a
 * MeetingTypeElement. Finished meeting types are collected in meetingTypes, and the one flagged as
 * default supplies defaultMeetingTypeID. Both are copied onto the settings only when Settings
 * closes, so they must close before it. Top-level values go to DirectoryNotification.
 */
package com.calmelio.ctm.icm.xmlapi.directory;

import com.calmelio.ctm.directory.GlobalSettings;
import com.calmelio.ctm.directory.MeetingType;
import com.calmelio.ctm.directory.impl.GlobalDirectorySettings;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Global settings updated notification.
 */
public class GlobalSettingsUpdatedNotification extends DirectoryNotification {

	/**
	 * Gets global directory settings.
	 * @return the global settings
	 */
	public GlobalSettings getGlobalSettings() {
		return settings;
	}

	@Override
	public void startElement(String name, LinkedList<String> parents) {
		// Top-level start tags are ignored; only tags whose enclosing element is Settings can open
		// a meeting type.
		if (!parents.isEmpty()) {
			String parent = parents.getLast();
			if (parent.equals("Settings")) {
				if (name.equals("AvailableMeetingType")) {
					meetingTypeElement = new MeetingTypeElement(name);
				} else if (null != meetingTypeElement) {
					meetingTypeElement.startElement(name, parents);
				}
			}
		}
	}
	
	@Override
	public void processElement(String name, String value, LinkedList<String> parents) {
		if (parents.isEmpty()) {
			super.processElement(name, value, parents);
		} else {
			String parent = parents.getLast();
			if (parent.equals("Settings")) {
				// Settings is created lazily. A Settings element with no direct text values
				// therefore leaves it null, getGlobalSettings returns null and the collected
				// meeting types are not applied.
				if (null == settings) {
					settings = new GlobalDirectorySettings();
				}
				XMLAPIHelper.setGlobalSettingsProperty(name, value, settings);
			} else if (null != meetingTypeElement) {
				meetingTypeElement.processElement(name, value, parents);
			} else {
				Logger.getLogger(getClass().getPackage().getName()).warning("Unexpected element: " + name);
			}
		}
	}

	@Override
	public void endElement(String name, LinkedList<String> parents) {
		if (name.equals("Settings")) {
			if (null != settings) {
				if (null != meetingTypes) {
					// The array is sized to the list, so three closed meeting types give a
					// three-element array.
					settings.setAvailableMeetingTypes(meetingTypes.toArray(new MeetingType[meetingTypes.size()]));
				}
				
				if (null != defaultMeetingTypeID) {
					settings.setDefaultMeetingTypeID(defaultMeetingTypeID);
				}
			} else {
				Logger.getLogger(getClass().getPackage().getName()).warning("Malformed XML: end tag of " + name + " element detected, but there was not start element tag");
			}
		} else if (name.equals("AvailableMeetingType")) {
			if (null != meetingTypeElement) {
				if (null == meetingTypes) {
					meetingTypes = new LinkedList<MeetingType>();
				}
				MeetingType meetingType = meetingTypeElement.getMeetingType();
				meetingTypes.add(meetingType);
				// If several meeting types are flagged as default, the last one to close wins.
				if (meetingTypeElement.isDefault()) {
					defaultMeetingTypeID = meetingType.getID();
				}
				meetingTypeElement = null;
			} else {
				Logger.getLogger(getClass().getPackage().getName()).warning("Malformed XML: end tag of " + name + " element detected, but there was not start element tag");
			}
		}
	}

	private GlobalDirectorySettings settings;
	private MeetingTypeElement meetingTypeElement;
	private List<MeetingType> meetingTypes;
	private String defaultMeetingTypeID;
}
