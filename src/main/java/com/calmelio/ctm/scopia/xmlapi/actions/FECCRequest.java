/*
 * Builds a far-end camera control request. The setters only store values in fields, and
 * toByteArray writes them in a fixed order (ConfGID, PID, Action, then the optional Sensitivity)
 * before handing over to the base class, so the order of setter calls does not matter.
 */
package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Request;
import com.calmelio.ctm.scopia.xmlapi.XMLAPIConstants;

public class FECCRequest extends Request {

	private XMLAPIConstants.FECC_Action action;
	private String confGID;
	private XMLAPIConstants.FECC_Sensitivity sensitivity;
	private String pid;
	
	public FECCRequest()
	{
		super();
		setMessageName("FECC_Request");
	}

	public void setAction(XMLAPIConstants.FECC_Action action) {
		this.action = action;
	}

	public void setConfGID(String confGID) {
		this.confGID = confGID;
	}

	public void setPID(String pid) {
		this.pid = pid;
	}

	public void setSensitivity(XMLAPIConstants.FECC_Sensitivity sensitivity) {
		this.sensitivity = sensitivity;
	}

	/**
	 * The nodes are written only while m_Message is null. Conference ID, participant ID and action
	 * are required, and each is checked just before its own write, so a null PID throws an
	 * IllegalStateException after ConfGID has already gone into the builder. Sensitivity is simply
	 * left out when null.
	 */
	@Override
	public byte[] toByteArray() {
		if (null == m_Message) {
			if (null == confGID) {
				throw new IllegalStateException("Conference ID property must be set before converting request to byte array");
			}
			m_RequestBuilder.writeNode("ConfGID", confGID);

			if (null == pid) {
				throw new IllegalStateException("Participant ID property must be set before converting request to byte array");
			}
			m_RequestBuilder.writeNode("PID", pid);

			if (null == action) {
				throw new IllegalStateException("FECC action property must be set before converting request to byte array");
			}
			m_RequestBuilder.writeNode("Action", action);

			if (null != sensitivity) {
				m_RequestBuilder.writeNode("Sensitivity", sensitivity);
			}
		}
		return super.toByteArray();
	}
}
