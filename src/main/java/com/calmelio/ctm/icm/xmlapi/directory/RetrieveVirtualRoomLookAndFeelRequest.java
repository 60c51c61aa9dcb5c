package com.calmelio.ctm.icm.xmlapi.directory;

/**
 * Represents a request for the server which retrieves global settings for the visibility of virtual room attributes and default values for some of
 * them.
 * 
 */

public class RetrieveVirtualRoomLookAndFeelRequest extends DirectoryRequest {

	/**
	 * Creates a default request instance.
	 */
	public RetrieveVirtualRoomLookAndFeelRequest() {
		// No body nodes are added; the message name alone identifies this request.
		setMessageName("Retrieve_Virtual_Room_LookAndFeel_Request");
	}

}
