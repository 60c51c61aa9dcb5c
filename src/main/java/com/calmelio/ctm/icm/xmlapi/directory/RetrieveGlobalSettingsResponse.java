/*
 * Builds a GlobalDirectorySettings from the Settings part of a response. Values whose last parent
 * is Settings are written straight into the settings through XMLAPIHelper. Each
 * AvailableMeetingType is collected into meetingTypes through a MeetingTypeElement. The Settings
 * end tag then copies the collected types and the default type ID into the settings, so types
 * closed after it are not applied.
 */
package com.calmelio.ctm.icm.xmlapi.directory;

import com.calmelio.ctm.directory.GlobalSettings;
import com.calmelio.ctm.directory.MeetingType;
import com.calmelio.ctm.directory.impl.GlobalDirectorySettings;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Response about global settings for the
 * whole installation of ICM.
 *
 */
public class RetrieveGlobalSettingsResponse extends DirectoryResponse {

	/**
	 * Created on the first child value of Settings, or when Settings closes with meeting types;
	 * getGlobalSettings returns null if Settings had neither.
	 */
	private GlobalDirectorySettings settings;
	/**
	 * Null until the first AvailableMeetingType closes; it keeps the order of their end tags.
	 */
	private List<MeetingType> meetingTypes;
	private MeetingTypeElement meetingTypeElement;
	/**
	 * Holds the ID of the last closed meeting type marked as default. If several are marked, the
	 * later one wins.
	 */
	private String defaultMeetingTypeID;

	/**
	 * Returns global settings for the
	 * whole installation of ICM.
	 * 
	 * @return global settings
	 */
	public GlobalSettings getGlobalSettings() {
		return settings;
	}

	/**
	 * Handles recognized opening element tag.
	 */
	@Override
	public void startElement(String elementName, LinkedList<String> parents) {
		if (!parents.isEmpty()) {
			if (parents.getLast().equals("Settings")) {
				if (elementName.equals("AvailableMeetingType")) {
					meetingTypeElement = new MeetingTypeElement(elementName);
				} else if (null != meetingTypeElement) {
					meetingTypeElement.startElement(elementName, parents);
				}
			}
		}
	}

	/**
	 * Handles recognizable elements.
	 */
	@Override
	public void processElement(String elementName, String elementValue, LinkedList<String> parents) {
		if (parents.isEmpty()) {
			super.processElement(elementName, elementValue, parents);
		} else if (parents.getLast().equals("Settings")) {
			// Settings is created on the first direct value of Settings. With an empty Settings
			// element, getGlobalSettings returns null.
			if (null == settings) {
				settings = new GlobalDirectorySettings();
			}
			XMLAPIHelper.setGlobalSettingsProperty(elementName, elementValue, settings);
		} else if (null != meetingTypeElement) {
			meetingTypeElement.processElement(elementName, elementValue, parents);
		} else {
			Logger.getLogger(getClass().getPackage().getName()).warning("Unexpected element: " + elementName);
		}
	}

	/**
	 * Handles recognized closing element tag.
	 */
	@Override
	public void endElement(String elementName, LinkedList<String> parents) {
		if (elementName.equals("Settings")) {
			// If no direct value of Settings was seen but meeting types were collected, settings
			// is created here so the types still have a holder.
			if (null == settings && null != meetingTypes) {
				settings = new GlobalDirectorySettings();
			}
			if (null != settings) {
				if (null != meetingTypes) {
					// Copies the list into an array sized exactly to its length, keeping its
					// order.
					settings.setAvailableMeetingTypes(meetingTypes.toArray(new MeetingType[meetingTypes.size()]));
				}
				if (null != defaultMeetingTypeID) {
					settings.setDefaultMeetingTypeID(defaultMeetingTypeID);
				}
			} else {
				Logger.getLogger(getClass().getPackage().getName()).warning("Malformed XML: end tag of " + elementName + " element detected, but there was not start element tag");
			}
		} else if (elementName.equals("AvailableMeetingType")) {
			if (null != meetingTypeElement) {
				if (null == meetingTypes) {
					meetingTypes = new LinkedList<MeetingType>();
				}
				MeetingType meetingType = meetingTypeElement.getMeetingType();
				meetingTypes.add(meetingType);
				// The default ID is read from the MeetingType just added, so it names an entry of
				// meetingTypes.
				if (meetingTypeElement.isDefault()) {
					defaultMeetingTypeID = meetingType.getID();
				}
				meetingTypeElement = null;
			} else {
				Logger.getLogger(getClass().getPackage().getName()).warning("Malformed XML: end tag of " + elementName + " element detected, but there was not start element tag");
			}
		}
	}
}
