/*
 * Response to a dynamic layout request whose node hook ignores all its arguments and returns false
 * for every node.
 */
package com.calmelio.ctm.aethra.xmlapi.requests;

import java.util.LinkedList;

public class SetDynamicLayoutResponse extends AbstractConferenceResponse 
{
	//---------------------------------------------------------------------------
	@Override
	protected boolean processResponseNode(String sNodeName, String sNodeValue, LinkedList<String> nodeStack) 
	{
		return false;
	}
	
}
