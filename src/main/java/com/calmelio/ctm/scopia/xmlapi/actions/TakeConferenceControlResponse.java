/*
 * Reads the conference and chair IDs: processResponseNode stores the value of a ConfGID or ChairID
 * node and ignores any other node. A later node of the same name replaces the earlier value, and
 * each getter returns null until its node arrives.
 */
package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Response;

import java.util.LinkedList;

public class TakeConferenceControlResponse extends Response {

    private String m_sConfGID;
    private String m_sChairID;

    public String getConfGID() {
        return m_sConfGID;
    }

    public String getChairID() {
        return m_sChairID;
    }

    @Override
    protected void processResponseNode(String name, String value, LinkedList<String> parents) {
        if (name.equals("ConfGID"))
            m_sConfGID = value;
        else if (name.equals("ChairID"))
            m_sChairID = value;
    }
}
