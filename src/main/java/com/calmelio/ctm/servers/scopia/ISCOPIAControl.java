/*
 * Declares SCOPIA conference operations beyond the common conference and server control. These
 * cover video layouts, frame titles and layout modes, placing participants in layout positions,
 * setting and unsetting a lecturer, text messages, FECC commands, and ending a conference by a
 * participant. Every call reports failure as a ConferenceException.
 */
package com.calmelio.ctm.servers.scopia;

import com.calmelio.ctm.conference.IConferenceControl;
import com.calmelio.ctm.conference.Layout;
import com.calmelio.ctm.conference.errors.ConferenceException;
import com.calmelio.ctm.servers.IServerControl;

public interface ISCOPIAControl extends IConferenceControl, IServerControl {
	/**
	 * Layouts are listed per conference, and the per-participant calls further name a layout id.
	 */
	public Layout[] getVideoLayouts(String confId) throws ConferenceException;
	public void enableVideoFrameTitle(String confId, String partId, String layoutId, boolean enable) throws ConferenceException;
	public void changeParticipantLayout(String confId, String partId, Layout layout) throws ConferenceException;
	public Layout getLayoutInfo(String sConfId, String sPartId, String sLayoutId) throws ConferenceException;

	public void enableNoSelfSeeLayoutMode(String sConfId, String sPartId, String sLayoutId, boolean isMode) throws ConferenceException;
	/**
	 * Takes a Layout.DynamicMode value rather than the boolean flag used by the other layout mode
	 * setters.
	 */
	public void setDynamicLayoutMode(String conferenceId, String participantId, String layoutId, Layout.DynamicMode dynamicMode) throws ConferenceException;
	public void setLayoutGeometry(String sConfId, String sPartId, String sLayoutId, int geom) throws ConferenceException;
	/**
	 * The overloads place the participant by one row and column, by arrays of rows and columns, or
	 * by one or more positions together with a monitored stream id.
	 */
	public void setParticipantInLayout(String sConfId, String sPartId, String sLayoutId, int row, int col) throws ConferenceException;
	public void setParticipantInLayout(String sConfId, String sPartId, String sLayoutId, int[] rows, int[] cols) throws ConferenceException;
	public void setParticipantInLayout(String sConfId, String sPartId, String sLayoutId, String monitoredStreamId, int pos) throws ConferenceException;
	public void setParticipantInLayout(String sConfId, String sPartId, String sLayoutId, String monitoredStreamId, int[] pos) throws ConferenceException;
	
	public void setLecturer(String sConfId, String sPartId, boolean mute) throws ConferenceException;
	public void unsetLecturer(String sConfId) throws ConferenceException;
	public void sendTextMessage(String sConfId, String sPartId, String sText, int param1, int param2, boolean param3, boolean param4) throws ConferenceException;
	public void sendFECC(String sConfId, String sPartId, String sChairPartId, String sParams) throws ConferenceException;
	public void terminateConferenceByParticipant(String sConfId, String sEvictedPartId, String sIdentifiedPartId) throws ConferenceException;
}
