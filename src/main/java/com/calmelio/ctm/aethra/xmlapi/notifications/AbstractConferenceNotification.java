package com.calmelio.ctm.aethra.xmlapi.notifications;

import com.calmelio.ctm.xmlapi.XMLNotification;

import java.util.LinkedList;

/**
 * Abstract base class for all Conference related notifications.
 *
 */
public abstract class AbstractConferenceNotification extends XMLNotification
{
	/**
	 * The Conference GID for which this notification relates to.
	 */
	private String m_sConfGID;
	
	/**
	 * The notification's serial number.
	 */
	private int m_iCookie;
	
	/**
	 * Returns the Conference GID for which this notification relates to.
	 * @return the Conference GID for which this notification relates to.
	 */
	public String getConfGID()
	{
		return m_sConfGID;
	}
	
	/**
	 * Returns the notification's serial number.
	 * @return the notification's serial number.
	 */
	public int getCookie()
	{
		return m_iCookie;
	}

	/**
	 * Processes XML elements.
	 * Handles the ConfGID (which is common to all Conference related notifications) and the notification's 
	 * Cookie serial number.
	 */
	public void processElement(String sName, String sValue, LinkedList<String> xPath)
	{		
		// Only top-level elements are checked for ConfGID and Cookie. An element with the same
		// name nested inside another element is passed to the subclass instead.
		if (xPath.isEmpty())
		{
			if (sName.equals("ConfGID"))
			{
				m_sConfGID = sValue;
			}
			else if (sName.equals("Cookie"))
			{
				// A Cookie that is empty, non-numeric or outside the int range throws
				// NumberFormatException. The cookie stays 0 if no Cookie element arrives.
				m_iCookie = Integer.parseInt(sValue);
			}
			else processResponseNode(sName, sValue, xPath);
		}
		else processResponseNode(sName, sValue, xPath);
	}

	/**
	 * This method is implemented by sub classes and is used for sub-class specific XML element processing.
	 * @param sName the name of the XML element.
	 * @param sValue the value of the XML element.
	 * @param xPath the names of the enclosing XML elements of the element being processed.
	 */
	protected abstract void processResponseNode(String sName, String sValue, LinkedList<String> xPath);
}
