/*
 * Builds an Unassign_Recording_Category_Request message on AbstractRecordingCategoryRequest
 * constructed with false; addRecordingID passes each ID straight to the superclass.
 */
package com.calmelio.ctm.recording.xmlapi.client.requests;

public class UnassignRecordingCategoryRequest extends AbstractRecordingCategoryRequest {

	/**
	 * Constructor
	 */
	public UnassignRecordingCategoryRequest() {

		super(false);

		setMessageName("Unassign_Recording_Category_Request");
	}

    @Override
    public void addRecordingID(String sRecordingID) {

        super.addRecordingID(sRecordingID);
    }
}
