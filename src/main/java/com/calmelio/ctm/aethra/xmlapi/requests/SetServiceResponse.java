package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.xmlapi.XMLResponse;

/**
 * This overrides nothing, so all parsing is inherited from XMLResponse.
 */
public class SetServiceResponse extends XMLResponse 
{
	
	/**
	 * Constructor
	 */
	public SetServiceResponse() 
	{

		
    }   // End SetServiceResponse()
    
}   // End Class
