/*
 * Response type that stores nothing, because processResponseNode returns at once for every node.
 */
package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Response;

import java.util.LinkedList;

public class UnknownRequestResponse extends Response {

    @Override
    protected void processResponseNode(String name, String value, LinkedList<String> parents) {
        return ;
    }
}
