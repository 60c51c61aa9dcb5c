/*
 * Builds a Stop_Recording_Request message on AbstractRecordingRequest constructed with true and
 * false; addRecordingID forwards each ID unchanged to the superclass.
 */
package com.calmelio.ctm.recording.xmlapi.client.requests;

public class StopRecordingRequest extends AbstractRecordingRequest {

	/**
	 * Constructor
	 */
	public StopRecordingRequest() {

		super(true, false);

		setMessageName("Stop_Recording_Request");
	}

    @Override
    public void addRecordingID(String sRecordingID) {

        super.addRecordingID(sRecordingID);
    }
}
