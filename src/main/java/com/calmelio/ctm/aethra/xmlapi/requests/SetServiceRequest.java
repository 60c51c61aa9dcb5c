/*
 * Builds a Set_Service_Request message from XMLRequest directly rather than the conference request
 * base; setService passes the Service to a static helper that writes its properties into the
 * builder.
 */
package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.aethra.Helper;
import com.calmelio.ctm.aethra.Service;
import com.calmelio.ctm.xmlapi.XMLRequest;

public class SetServiceRequest extends XMLRequest
{
	//---------------------------------------------------------------------------
	public SetServiceRequest()
	{
		setMessageName("Set_Service_Request");
	}

    //---------------------------------------------------------------------------
    public void setService(Service service) 
    {
    	Helper.writeServiceProperties(service, m_RequestBuilder);
    }
}
