/*
 * Response type that keeps no data, because processResponseNode ignores every node it receives.
 */
package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Response;

import java.util.LinkedList;

public class SendIMCIResponse extends Response {

    @Override
    protected void processResponseNode(String name, String value, LinkedList<String> parents) {
        // Nothing to read in response
        return ;
    }
}
