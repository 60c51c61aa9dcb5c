/*
 * Response type that reads nothing, since processResponseNode ignores every node.
 */
package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Response;

import java.util.LinkedList;

public class SetLecturerResponse extends Response {

    @Override
    protected void processResponseNode(String name, String value, LinkedList<String> parents) {
    }

}
