/*
 * Builds the request whose message name asks for the maximum conference count.
 */
package com.calmelio.ctm.scopia.xmlapi.resources;

import com.calmelio.ctm.scopia.Request;

public class GetMaxConfsRequest extends Request {
	public GetMaxConfsRequest() {
		super();
		setMessageName("Get_Max_Confs_Request");
	}
}
