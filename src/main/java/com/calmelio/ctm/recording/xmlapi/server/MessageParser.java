/*
 * Maps the name of an incoming server-side XML request to the request class that handles it, for
 * use by the generic XmlUtils.MessageParser. The static MESSAGES table is filled once, when the
 * class loads, with 22 name-to-class pairs. These are recording requests plus four slider requests
 * from a separate package. getMessageClass and getMessageCount only read the table, so it never
 * changes after loading.
 */
package com.calmelio.ctm.recording.xmlapi.server;

import com.calmelio.ctm.recording.slider.xmlapi.server.requests.DeleteSlidesRequest;
import com.calmelio.ctm.recording.slider.xmlapi.server.requests.ListSliderSessionsRequest;
import com.calmelio.ctm.recording.slider.xmlapi.server.requests.StartSliderSessionRequest;
import com.calmelio.ctm.recording.slider.xmlapi.server.requests.StopSliderSessionRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.AddRecordingCategoryRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.AssignRecordingCategoryRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.DeleteRecordingCategoryRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.DeleteRecordingRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.GenerateTicketRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.GetRecorderConfigRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.GetRecorderLicenseRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.GetRecorderStatusRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.GetRecordingInfoRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.KeepAliveRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.ListRecordingCategoryRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.ListRecordingInfoRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.RenameRecordingCategoryRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.SetRecorderConfigRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.StartRecordingRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.StopRecordingRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.UnassignRecordingCategoryRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.UpdateRecordingInfoRequest;
import com.calmelio.ctm.util.XmlUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * XML Parser for server
 */
public class MessageParser extends XmlUtils.MessageParser {

	// map messages to their respective classes
	private final static Map<String, Class<? extends XmlUtils.Message>> MESSAGES = new HashMap<String, Class<? extends XmlUtils.Message>>(23, 1);
	
	static {
		// Each name must be unique, because a second put with the same key would replace the
		// earlier class. The 22 entries fit without resizing: the map is built with capacity 23
		// and load factor 1, HashMap rounds 23 up to 32 buckets, and it resizes only past 32
		// entries.
		MESSAGES.put(
				"Add_Recording_Category_Request",
				AddRecordingCategoryRequest.class);
		MESSAGES.put(
				"Assign_Recording_Category_Request",
				AssignRecordingCategoryRequest.class);
		MESSAGES.put(
				"Delete_Recording_Category_Request",
				DeleteRecordingCategoryRequest.class);
		MESSAGES.put(
				"Delete_Recording_Request",
				DeleteRecordingRequest.class);
		MESSAGES.put(
				"Delete_Slides_Request",
				DeleteSlidesRequest.class);
		MESSAGES.put(
				"Get_Recorder_Config_Request",
				GetRecorderConfigRequest.class);
		MESSAGES.put(
				"Get_Recorder_License_Request",
				GetRecorderLicenseRequest.class);
		MESSAGES.put(
				"Get_Recorder_Status_Request",
				GetRecorderStatusRequest.class);
		MESSAGES.put(
				"Get_Recording_Info_Request",
				GetRecordingInfoRequest.class);
		MESSAGES.put(
				"Keep_Alive_Request",
				KeepAliveRequest.class);
		MESSAGES.put(
				"List_Recording_Category_Request",
				ListRecordingCategoryRequest.class);
		MESSAGES.put(
				"List_Recording_Info_Request",
				ListRecordingInfoRequest.class);
		MESSAGES.put(
				"List_Slider_Sessions_Request",
				ListSliderSessionsRequest.class);
		MESSAGES.put(
				"Rename_Recording_Category_Request",
				RenameRecordingCategoryRequest.class);
		MESSAGES.put(
				"Set_Recorder_Config_Request",
				SetRecorderConfigRequest.class);
		MESSAGES.put(
				"Start_Recording_Request",
				StartRecordingRequest.class);
		MESSAGES.put(
				"Stop_Recording_Request",
				StopRecordingRequest.class);
		MESSAGES.put(
				"Start_Slider_Session_Request",
				StartSliderSessionRequest.class);
		MESSAGES.put(
				"Stop_Slider_Session_Request",
				StopSliderSessionRequest.class);
		MESSAGES.put(
				"Unassign_Recording_Category_Request",
				UnassignRecordingCategoryRequest.class);
		MESSAGES.put(
				"Update_Recording_Info_Request",
				UpdateRecordingInfoRequest.class);
		MESSAGES.put(
				"Generate_Ticket_Request",
				GenerateTicketRequest.class);
	}
	
	/**
	 * Protected, so only subclasses or classes in this package can create a parser; it adds
	 * nothing to the superclass setup.
	 */
	protected MessageParser() {
		super();
	}

	/**
	 * Looks up sName in MESSAGES and ignores type, so one table answers for every message type. A
	 * name that is not registered, for example Start_Recording_Response, gets null from
	 * HashMap.get.
	 */
	protected Class<? extends XmlUtils.Message> getMessageClass(XmlUtils.MessageType type, String sName) {
		return MESSAGES.get(sName);
	}

	/**
	 * Reports the table size, 22 with the entries above, so the count follows any put added to the
	 * static block without a separate constant.
	 */
	protected int getMessageCount() {
		return MESSAGES.size();
	}
}
