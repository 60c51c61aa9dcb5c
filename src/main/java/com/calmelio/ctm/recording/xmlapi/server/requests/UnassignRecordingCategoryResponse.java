/*
 * Empty reply to removing categories, with the message name Unassign_Recording_Category_Response
 * and false, false passed to the base constructor.
 */
package com.calmelio.ctm.recording.xmlapi.server.requests;

public class UnassignRecordingCategoryResponse extends AbstractRecordingResponse{
    
    public UnassignRecordingCategoryResponse() {
        super(false, false);
        
        setMessageName("Unassign_Recording_Category_Response");
    }

}
