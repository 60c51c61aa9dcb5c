/*
 * Keeps the value of the last node named ConfGID and ignores all other nodes and their parents.
 * getConfGID returns null until such a node arrives.
 */
package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Response;

import java.util.LinkedList;

public class SetDynamicLayoutResponse extends Response {

    private String confGID;

    public String getConfGID() {
        return confGID;
    }

    @Override
    protected void processResponseNode(String name, String value, LinkedList<String> parents) {
        if (name.equals("ConfGID"))
            confGID = value;
    }
}
