/*
 * Holds one web sharing session as an immutable value: the constructor sets every final field
 * once, and each getter returns its field unchanged.
 */
package com.calmelio.ctm.websharing.sds;

class WebSharingSession
{

	/**
	 * Each instance carries exactly one of these three states, fixed when it is constructed.
	 */
	enum Status
	{
		STARTED, STOPPED, UPDATED
	};

	/**
	 * No argument is checked, so a null value is stored as is and later returned by its getter.
	 */
	WebSharingSession(String id, String meetingid, String confgid, String ownercuid, String ownerpid, String url, String sourceid,
			Status status, long timestamp)
	{

		this.id = id;
		this.meetingid = meetingid;
		this.confgid = confgid;
		this.ownercuid = ownercuid;
		this.ownerpid = ownerpid;
		this.url = url;
		this.sourceid = sourceid;
		this.status = status;
		this.timestamp = timestamp;
	}

	String getConfGID()
	{

		return confgid;
	}

	String getID()
	{

		return id;
	}

	String getMeetingID()
	{

		return meetingid;
	}

	String getOwnerCUID()
	{

		return ownercuid;
	}

	String getOwnerPID()
	{

		return ownerpid;
	}

	String getSourceID()
	{

		return sourceid;
	}

	WebSharingSession.Status getStatus()
	{

		return status;
	}

	long getTimestamp()
	{

		return timestamp;
	}

	String getURL()
	{

		return url;
	}

	/**
	 * Because every field is final, recording a new status or timestamp means building a new
	 * instance.
	 */
	private final String id;
	private final String meetingid;
	private final String confgid;
	private final String ownercuid;
	private final String ownerpid;
	private final String url;
	private final String sourceid;
	private final WebSharingSession.Status status;
	private final long timestamp;
}
