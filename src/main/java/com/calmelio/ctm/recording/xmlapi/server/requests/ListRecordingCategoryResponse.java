/*
 * Builds the reply to a category listing. It passes false, true to the base constructor and sets
 * the message name List_Recording_Category_Response.
 */
package com.calmelio.ctm.recording.xmlapi.server.requests;

public class ListRecordingCategoryResponse extends AbstractRecordingResponse{

    public ListRecordingCategoryResponse() {
        super(false, true);
        
        setMessageName("List_Recording_Category_Response");
    }
    
    /**
     * Re-declared as public so a handler can add each category name; it only delegates to the base
     * class.
     */
    @Override
    public void addRecordingCategory(String sCategory) {
        super.addRecordingCategory(sCategory);
    }
}
