/*
 * Accepts a recording status response but discards every response node it is given.
 */
package com.calmelio.ctm.icm.xmlapi;

import com.calmelio.ctm.scopia.Response;

import java.util.LinkedList;

public class SetRecordingSatusResponse extends Response {
	
	protected void processResponseNode(String sName, String sValue, LinkedList<String> parents) {
	}
}
