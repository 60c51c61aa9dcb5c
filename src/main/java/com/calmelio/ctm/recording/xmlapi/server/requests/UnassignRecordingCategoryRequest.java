/*
 * Request that removes categories from recordings. It publicly exposes two lists parsed by the
 * base class: the categories and the recording IDs.
 */
package com.calmelio.ctm.recording.xmlapi.server.requests;

public class UnassignRecordingCategoryRequest extends AbstractRecordingRequest{

    @Override
    public String [] getCategoryList() {
        return super.getCategoryList();
    }
    
    @Override
    public String [] getRecordingIDList() {
        return super.getRecordingIDList();
    }
   
}
