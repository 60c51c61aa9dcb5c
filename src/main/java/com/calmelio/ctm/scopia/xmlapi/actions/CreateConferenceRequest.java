/*
 * Builds the create-conference request. The constructor sets the message name, and each setter
 * writes one node straight into the shared request builder, so the nodes appear in the order the
 * setters are called and a repeated call writes a second node. The two passwords are taken as char
 * arrays and go through the char-array writer rather than a String.
 */
package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Request;

public class CreateConferenceRequest extends Request
{
	public CreateConferenceRequest()
	{
		super();
		setMessageName("Create_Conference_Request");
	}

	public void setConfPassword(char[] password)
	{
		m_RequestBuilder.writeNodeFromCharArray("ConfPassword", password);
	}

	public void setConfName(String name)
	{
		m_RequestBuilder.writeNode("Name", name);
	}
	
	public void setDescription(String desc)
	{
		m_RequestBuilder.writeNode("Desc", desc);
	}

	public void setChairPassword(char[] password)
	{
		m_RequestBuilder.writeNodeFromCharArray("ChairPassword", password);
	}

	public void setConfServiceID(String serviceid)
	{
		m_RequestBuilder.writeNode("ConfServiceID", serviceid);
	}

	/**
	 * TTL and StandByTimeOut are counts of seconds and are written as given, with no range check.
	 */
	public void setTTL(int seconds)
	{
		m_RequestBuilder.writeNode("TTL", seconds);
	}

	public void setStandByTimeOut(int seconds)
	{
		m_RequestBuilder.writeNode("StandByTimeOut", seconds);
	}

	public void setMaxPorts(int ports)
	{
		m_RequestBuilder.writeNode("MaxPorts", ports);
	}

	public void setNumRedail(int numRedial)
	{
		m_RequestBuilder.writeNode("NumOfRedial", numRedial); 	
	}
}
