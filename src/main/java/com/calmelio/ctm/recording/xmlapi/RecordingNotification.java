package com.calmelio.ctm.recording.xmlapi;

import com.calmelio.ctm.xmlapi.XMLNotification;

/**
 * This is the parent class for all recorder meeting and recorder status related notifications.
 */
public abstract class RecordingNotification extends XMLNotification
{
	/**
	 * Provide a abstract accessor method to get the recorder meeting ID.
	 * 
	 * @return recorded meeting ID
	 */
	public abstract String getRecordingID();
}
