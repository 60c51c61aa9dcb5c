/*
 * Holds five flags that say whether a virtual room's description, PIN, recording mode, streaming
 * mode and waiting-room mode are shown. They can be copied from any VirtualRoomVisibility and
 * listed as text through BeanUtils.
 */
package com.calmelio.ctm.directory.impl;

import com.calmelio.ctm.directory.VirtualRoomVisibility;
import com.calmelio.ctm.util.BeanUtils;

public class VirtualRoomVisibilityInfo implements VirtualRoomVisibility {

	private static final long	serialVersionUID	= 4201186252094863805L;
	/**
	 * All five flags start false, so a new instance shows none of these fields until each is set.
	 */
	private boolean				isDesriptionVisible;
	private boolean				isPINVisible;
	private boolean				isRecordingModeVisible;
	private boolean				isStreamingModeVisible;
	private boolean				isWaitingRoomModeVisible;

	public VirtualRoomVisibilityInfo() {
	}

	/**
	 * Copies each of the five flags from the given view, one getter per field.
	 */
	public VirtualRoomVisibilityInfo(VirtualRoomVisibility info) {
		this.isDesriptionVisible = info.isDescriptionVisible();
		this.isPINVisible = info.isPINVisible();
		this.isRecordingModeVisible = info.isRecordingModeVisible();
		this.isStreamingModeVisible = info.isStreamingModeVisible();
		this.isWaitingRoomModeVisible = info.isWaitingRoomModeVisible();
	}

	/**
	 * Reads the field spelled isDesriptionVisible, which backs both this getter and
	 * setDescriptionVisible.
	 */
	public boolean isDescriptionVisible() {
		return this.isDesriptionVisible;
	}

	public boolean isPINVisible() {
		return this.isPINVisible;
	}

	public boolean isRecordingModeVisible() {
		return this.isRecordingModeVisible;
	}

	public boolean isStreamingModeVisible() {
		return this.isStreamingModeVisible;
	}

	public boolean isWaitingRoomModeVisible() {
		return this.isWaitingRoomModeVisible;
	}

	/**
	 * Writes the same field that isDescriptionVisible reads.
	 */
	public void setDescriptionVisible(boolean isVisible) {
		this.isDesriptionVisible = isVisible;
	}

	public void setPINVisible(boolean isVisible) {
		this.isPINVisible = isVisible;
	}

	public void setRecordingModeVisible(boolean isVisible) {
		this.isRecordingModeVisible = isVisible;
	}

	public void setStreamingModeVisible(boolean isVisible) {
		this.isStreamingModeVisible = isVisible;
	}

	public void setWaitingRoomModeVisible(boolean isVisible) {
		this.isWaitingRoomModeVisible = isVisible;
	}

	@Override
	public String toString() {
		// Builds the text from the bean properties through BeanUtils, so the output follows the
		// getters.
		return BeanUtils.getPropertiesAsString(this);
	}
}
