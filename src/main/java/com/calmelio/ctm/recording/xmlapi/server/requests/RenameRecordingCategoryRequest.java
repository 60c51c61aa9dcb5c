/*
 * Reads a category rename request from parsed XML elements and keeps the old category name and the
 * new name. The base class handles every other element.
 */
package com.calmelio.ctm.recording.xmlapi.server.requests;

import java.util.LinkedList;

public class RenameRecordingCategoryRequest extends AbstractRecordingRequest{
    private String m_sCategory;
    private String m_sName;

    public String getRecordingCategory(){
        return m_sCategory;
    }
    
    public String getNewRecordingCategoryName(){
        return m_sName;
    }
    
    @Override
    public void processElement(String sName, String sValue, LinkedList<String> parents){
        // Only top-level elements (empty parent list) are matched here, so a nested Category or
        // Name goes to the base class. A repeated element overwrites the earlier value, and an
        // absent one leaves its getter returning null.
        if(parents.isEmpty() && sName.equals("Category")) {
            m_sCategory = sValue;
        }
        else if(parents.isEmpty() && sName.equals("Name")) {
            m_sName = sValue;
        }
        else {
            super.processElement(sName, sValue, parents);
        }
    }
}
