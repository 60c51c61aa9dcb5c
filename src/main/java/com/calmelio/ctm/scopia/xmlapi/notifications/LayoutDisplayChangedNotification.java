/*
 * Collects a conference GID and a LayoutInfo. startElement creates the LayoutInfo when a
 * Layout_Info element opens, and processResponseNode then routes each later node other than
 * ConfGID into it.
 */
package com.calmelio.ctm.scopia.xmlapi.notifications;

import com.calmelio.ctm.scopia.LayoutInfo;
import com.calmelio.ctm.scopia.Notification;

import java.util.LinkedList;

public class LayoutDisplayChangedNotification extends Notification {
    private String m_sConfGID;

    private LayoutInfo m_LayoutInfo;

    public LayoutDisplayChangedNotification() {
    	super();
    }

    public String getConfGID() {
        return m_sConfGID;
    }

    public LayoutInfo getLayoutInfo() {
        return m_LayoutInfo;
    }

	/**
	 * A second Layout_Info element replaces the earlier LayoutInfo, dropping what it had gathered.
	 */
	public void startElement(String sName, LinkedList<String> parents) {
		if (sName.equals("Layout_Info"))
			m_LayoutInfo = new LayoutInfo();
	}

	@Override
	protected void processResponseNode(String sName, String sValue, LinkedList<String> parents) {

		if (sName.equals("ConfGID")) {
			m_sConfGID = sValue;
		} else if(null != m_LayoutInfo) {
			m_LayoutInfo.setProperty(parents.getLast(), sName, sValue);
		}
	}
}
