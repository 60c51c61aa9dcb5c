/*
 * Parses one meeting type element whose tag name is given to the constructor, so the same parser
 * fits any tag, such as AvailableMeetingType. Default4AllMeetings sets the isDefault flag, with
 * false passed as the default argument. Every other direct child sets a property on the
 * MeetingTypeInfo, and values under other elements are logged.
 */
package com.calmelio.ctm.icm.xmlapi.directory;

import com.calmelio.ctm.directory.MeetingType;
import com.calmelio.ctm.directory.impl.MeetingTypeInfo;
import com.calmelio.ctm.util.StringUtils;
import com.calmelio.ctm.xmlapi.AbstractIncomingXMLMessage;

import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * Meeting type element.
 */
class MeetingTypeElement extends AbstractIncomingXMLMessage {

	MeetingTypeElement(String elementName) {
		this.elementName = elementName;
		meetingType = new MeetingTypeInfo();
	}

	@Override
	public void processElement(String name, String value, LinkedList<String> parents) {
		String parent = parents.getLast();
		if (parent.equals(elementName)) {
			if (name.equals("Default4AllMeetings")) {
				isDefault = StringUtils.getBooleanFromString(value, false);
			} else {
				XMLAPIHelper.setMeetingTypeProperty(name, value, meetingType);
			}
		} else {
			Logger.getLogger(getClass().getPackage().getName()).warning("Unexpected element: " + parent);
		}
	}

	MeetingType getMeetingType() {
		return meetingType;
	}

	boolean isDefault() {
		return isDefault;
	}

	private String elementName;
	private MeetingTypeInfo meetingType;
	private boolean isDefault;
}
