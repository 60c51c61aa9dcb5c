/*
 * Response to a take-conference-control request; the constructor does nothing and the node hook
 * returns false for every node.
 */
package com.calmelio.ctm.aethra.xmlapi.requests;

import java.util.LinkedList;

public class TakeConferenceControlResponse extends AbstractConferenceResponse 
{

	
	/**
	 * Constructor
	 */
	public TakeConferenceControlResponse()
    {

	}

	@Override
	protected boolean processResponseNode(String sNodeName, String sNodeValue,
			LinkedList<String> nodeStack) 
	{
		return false;
	}

}
