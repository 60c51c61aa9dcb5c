package com.calmelio.ctm.scopia.xmlapi.notifications;

import com.calmelio.ctm.scopia.Notification;

import java.util.LinkedList;

/**
 * Preferred call rate and audio, video and data profiles for one participant of one conference,
 * all kept as raw strings.
 */
public class ResourcesDeterminationNotification extends Notification {
	private String confGID;
	private String pid;
	private String callRate;
	private String audioProfile;
	private String videoProfile;
	private String dataProfile;
	
	/**
	 * return the conference globally unique id.
	 * @return ConfGID
	 */
	public String getConfGID() {
		return confGID;
	}

	/**
	 * return pid
	 * @return participant pid
	 */
	public String getParticipantID() {
		return pid;
	}

	/**
	 * return preferred call rate
	 * @return preferred call rate
	 */
	public String getPrefCallRate() {
		return callRate;
	}

	/**
	 * Preferred Audio Profile
	 * 
	 * @return audio profile
	 */
	public String getAudioProfile() {
		return audioProfile;
	}

	/**
	 * Preferred Video Profile
	 * 
	 * @return video profile
	 */
	public String getVideoProfile() {
		return videoProfile;
	}

	/**
	 * Preferred Data Profile
	 * 
	 * @return data profile
	 */
	public String getDataProfile() {
		return dataProfile;
	}
	
	/**
	 * A known node sets its field and a repeat overwrites it. Unknown nodes are ignored, and any
	 * field whose node never arrives stays null.
	 */
	protected void processResponseNode(String name, String value, LinkedList<String> parents) {
		if (name.equals("ConfGID")) confGID = value;
		else if (name.equals("PID")) pid = value;
		else if (name.equals("PrefCallRate")) callRate = value;
		else if (name.equals("AudioProfile")) audioProfile = value;
		else if (name.equals("VideoProfile")) videoProfile = value;
		else if (name.equals("DataProfile")) dataProfile = value;
	}

}
