/*
 * Parses recording notifications into two fields that subclasses expose: a top-level RecordingID
 * value becomes m_sRecordingID, and the children of a top-level Recording element fill a
 * RecordedMeeting. The parser must call startElement for Recording before its children reach
 * processElement, because that call creates the object they are written into.
 */
package com.calmelio.ctm.recording.xmlapi.client.notifications;

import com.calmelio.ctm.recording.RecordedMeeting;
import com.calmelio.ctm.recording.xmlapi.Helper;
import com.calmelio.ctm.recording.xmlapi.RecordingNotification;

import java.util.LinkedList;
import java.util.logging.Logger;

public abstract class AbstractRecordingNotification extends RecordingNotification
{
	protected String m_sRecordingID;
	protected RecordedMeeting m_RecordingInfo;

	/**
	 * An empty parents list means a direct child of the message, and getLast() is the immediate
	 * parent; the logger is named after the package of the runtime class.
	 */
	public void processElement(String sName, String sValue, LinkedList<String> parents)
	{
		if (parents.isEmpty())
		{
			if (sName.equals("RecordingID"))
			{
				m_sRecordingID = sValue;
			}
			else
			{
				Logger.getLogger(this.getClass().getPackage().getName()).warning(
						"Unknown " + getMessageName() + " element: " + sName);
			}
		}
		else
		{
			String sParent = parents.getLast();
			// A Category is applied only when its immediate parent is Category_List; any other
			// element inside Category_List is logged and dropped.
			if (sParent.equals("Recording") || (sParent.equals("Category_List") && sName.equals("Category")))
			{
				Helper.setRecordingProperty(m_RecordingInfo, sName, sValue);
			}
			else
			{
				Logger.getLogger(this.getClass().getPackage().getName()).warning(
						"Unknown " + getMessageName() + " element: " + sName);
			}
		}
	}

	public void startElement(String sName, LinkedList<String> parents)
	{
		if (parents.isEmpty() && sName.equals("Recording"))
			m_RecordingInfo = new RecordedMeeting();
	}
}
