package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Response;

import java.util.LinkedList;

/**
 * Adds no fields or getters beyond what Response itself provides.
 */
public class FECCResponse extends Response{
	@Override
	protected void processResponseNode(String name, String value,
			LinkedList<String> parents) {
		// no values in the response are kept
		return;
	}

}
