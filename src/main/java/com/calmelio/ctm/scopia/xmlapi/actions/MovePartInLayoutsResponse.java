package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Response;

import java.util.LinkedList;

public class MovePartInLayoutsResponse extends Response
{
	public MovePartInLayoutsResponse() { super(); }

	/**
	 * Keeps no state and adds no getters to Response.
	 */
	@Override
	protected void processResponseNode(String name, String value, LinkedList<String> parents)
	{
		// no values in the response are kept
	}
}
