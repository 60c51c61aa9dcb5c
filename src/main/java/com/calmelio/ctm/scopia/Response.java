/*
 * Base for the responses in this package: each element goes first to the inherited handler, then
 * to the subclass's processResponseNode with the same arguments.
 */
package com.calmelio.ctm.scopia;

import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.LinkedList;

public abstract class Response extends XMLResponse
{
	public Response()
	{
	}

	protected abstract void processResponseNode(String sNodeName, String sValue, LinkedList<String> nodes);

	@Override
	public void processElement(String sNodeName, String sValue, LinkedList<String> nodes)
	{
		super.processElement(sNodeName, sValue, nodes);
		processResponseNode(sNodeName, sValue, nodes);
	}
}
