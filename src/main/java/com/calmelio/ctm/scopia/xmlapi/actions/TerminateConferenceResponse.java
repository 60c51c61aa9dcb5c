/*
 * Takes the value of a ConfGID node, with the last one replacing earlier ones, and ignores
 * everything else. getConfGID returns null when no ConfGID node arrived.
 */
package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Response;

import java.util.LinkedList;

public class TerminateConferenceResponse extends Response {

    private String m_sConfGID;

    public String getConfGID() {
        return m_sConfGID;
    }

    @Override
    protected void processResponseNode(String name, String value, LinkedList<String> parents) {
        if (name.equals("ConfGID"))
            m_sConfGID = value;
    }
}
