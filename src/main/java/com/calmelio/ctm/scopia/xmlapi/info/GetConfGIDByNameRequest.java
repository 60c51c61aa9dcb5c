package com.calmelio.ctm.scopia.xmlapi.info;

import com.calmelio.ctm.scopia.Request;

public class GetConfGIDByNameRequest extends Request
{

	public GetConfGIDByNameRequest()
	{
		super();
		setMessageName("Get_ConfGID_By_Name_Request");
	}

	/**
	 * Sets the conference name
	 */
	public void setConfName(String sConfNumber)
	{
		// The value is written as the Name element, the lookup key of this request.
		m_RequestBuilder.writeNode("Name", sConfNumber);
	}

	/**
	 * Sets the conference password
	 * 
	 * @param confPwd
	 * The conference password.
	 */
	public void setConfPassword(char[] confPwd)
	{
		// The password goes through the char-array writer rather than as a String.
		m_RequestBuilder.writeNodeFromCharArray("ConfPassword", confPwd);
	}
}
