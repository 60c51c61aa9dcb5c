/*
 * Builds the XML fragments for the recording commands by appending to a StringBuilder that the
 * caller supplies. The list path wraps one element per meeting in a recordings element, and the
 * single-recording path writes one element with extra editable attributes. Both paths go through
 * buildRecordingXML, so attribute order and element layout stay the same.
 */
package com.calmelio.ctm.httpapi.sds.extension;

import com.calmelio.ctm.httpapi.XmlTags;
import com.calmelio.ctm.recording.IRecordedMeeting;

import java.util.Date;
import java.util.List;

public class Helper extends com.calmelio.ctm.httpapi.sds.Helper {

	public static void buildRecordingInfoListXML(StringBuilder sb, List<IRecordedMeeting> recordingInfoList) {
		sb.append("<recordings>");

		for (IRecordedMeeting meeting : recordingInfoList) {
			buildRecordingXML(sb, meeting, false);
		}

		sb.append("</recordings>\r\n");
	}

	public static void buildRecordingInfoExtensionXML(StringBuilder sb, IRecordedMeeting recordingInfo) {
		buildRecordingXML(sb, recordingInfo, true);
	}

	/**
	 * editable adds the start and stop offsets, both PINs and the rate. The list path passes
	 * false, so these never appear in listings.
	 */
	private static void buildRecordingXML(StringBuilder sb, IRecordedMeeting recordingInfo, boolean editable) {
		sb.append("<recording");

		String recordingID = recordingInfo.getID();
		XmlTags.addAttribute(sb, "id", recordingID);
		XmlTags.addAttribute(sb, "name", recordingInfo.getName());
		XmlTags.addAttribute(sb, "ownerid", recordingInfo.getOwnerID());
		XmlTags.addAttribute(sb, "description", recordingInfo.getDescription());

		// The start time is written as milliseconds since the epoch, and the attribute is left out
		// when there is no date.
		Date date = recordingInfo.getStartDateAndTime();

		if (date != null) {
			XmlTags.addAttribute(sb, "startdateandtime", Long.toString(date.getTime()));
		}

		XmlTags.addAttribute(sb, "duration", Long.toString(recordingInfo.getDuration()));
		XmlTags.addAttribute(sb, "size", Long.toString(recordingInfo.getSize()));

		if (editable) {
			XmlTags.addAttribute(sb, "starttimeoffset", Long.toString(recordingInfo.getStartTimeOffset()));
			XmlTags.addAttribute(sb, "stoptimeoffset", Long.toString(recordingInfo.getStopTimeOffset()));
			XmlTags.addAttribute(sb, "ownerpin", recordingInfo.getOwnerPIN());
			XmlTags.addAttribute(sb, "accesspin", recordingInfo.getAccessPIN());
			XmlTags.addAttribute(sb, "rate", recordingInfo.getRecordingRate().getRateString());
		}

		XmlTags.addAttribute(sb, "status", recordingInfo.getRecordingStatus().toString());

		String[] categories = recordingInfo.getCategories();

		// With no categories the element closes itself. Otherwise the tag is closed with >,
		// followed by one category child per entry and then the closing tags.
		if (categories.length != 0) {
			sb.append(">\r\n<categories>\r\n");

			for (String category : categories) {
				sb.append("<category");
				XmlTags.addAttribute(sb, "name", category);
				sb.append("/>\r\n");
			}

			sb.append("</categories>\r\n</recording>\r\n");
		}
		else {
			sb.append("/>\r\n");
		}
	}
}
