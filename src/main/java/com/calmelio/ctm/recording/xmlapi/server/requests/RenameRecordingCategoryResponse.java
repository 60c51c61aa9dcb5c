/*
 * Empty reply to a category rename, with the message name Rename_Recording_Category_Response and
 * false, false passed to the base constructor.
 */
package com.calmelio.ctm.recording.xmlapi.server.requests;

public class RenameRecordingCategoryResponse extends AbstractRecordingResponse {

    public RenameRecordingCategoryResponse() {
        super(false, false);
        
        setMessageName("Rename_Recording_Category_Response");
    }

}
