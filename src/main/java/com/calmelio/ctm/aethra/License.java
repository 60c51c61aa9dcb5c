/*
 * Plain holder of license flags and demo limits, set and read through paired accessors with no
 * checks. The counts default to 0 and the flags to false until set.
 */
package com.calmelio.ctm.aethra;

public class License {
	private boolean isActive;
	private boolean isDemo;
	private int demoConferenceCount;
	/**
	 * Stored as given, with no unit or range enforced here.
	 */
	private int demoConferenceDuration;
	private boolean mediaEncryption;
	
	public boolean isActive() {
		return isActive;
	}
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
	public boolean isDemo() {
		return isDemo;
	}
	public void setDemo(boolean isDemo) {
		this.isDemo = isDemo;
	}
	public int getDemoConferenceCount() {
		return demoConferenceCount;
	}
	public void setDemoConferenceCount(int demoConferenceCount) {
		this.demoConferenceCount = demoConferenceCount;
	}
	public int getDemoConferenceDuration() {
		return demoConferenceDuration;
	}
	public void setDemoConferenceDuration(int demoConferenceDuration) {
		this.demoConferenceDuration = demoConferenceDuration;
	}
	public boolean isMediaEncryption() {
		return mediaEncryption;
	}
	public void setMediaEncryption(boolean isMediaEncryption) {
		this.mediaEncryption = isMediaEncryption;
	}	
}
