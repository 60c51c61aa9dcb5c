/*
 * Reads the layout parameters set for a conference: the conference, layout and participant IDs,
 * the dynamic and no-self-see modes, and the video geometry preset. It extends Notification
 * directly and does not delegate, so node names it does not match are discarded.
 */
package com.calmelio.ctm.scopia.xmlapi.notifications;

import com.calmelio.ctm.conference.Layout;
import com.calmelio.ctm.scopia.Notification;
import com.calmelio.ctm.util.StringUtils;
import com.calmelio.ctm.xmlapi.XMLAPIHelper;

import java.util.LinkedList;

public class LayoutParamsSetNotification
	extends Notification
{
	private String confGID;
	private String layoutID;
	private String participantID;
	private Layout.DynamicMode dynamicMode;
	private Layout.NoSelfSeeMode noSelfSeeMode;
	private Integer videoGeometry;

	public LayoutParamsSetNotification()
	{
	}


	@Override
	protected void processResponseNode(String name, String value, LinkedList<String> parents)
	{
		if (name.equals("ConfGID")) {
			this.confGID = value;
		} else if (name.equals("LID")) {
			this.layoutID = value;
		} else if (name.equals("PID")) {
			this.participantID = value;
		} else if (name.equals("Dynamic")) {
			// The value may be a boolean or an enum name
			try {
				// A true result maps to On and a false one to Off; a ClassCastException from the
				// conversion sends the text to the enum parser instead.
				this.dynamicMode = StringUtils.getBooleanFromString(value)?Layout.DynamicMode.On:Layout.DynamicMode.Off;
			} catch (ClassCastException e) {
				this.dynamicMode = (Layout.DynamicMode) XMLAPIHelper.parseEnumValue(Layout.DynamicMode.class, value);
			}
		} else if (name.equals("NSS_Enabled")) {
			// NSS_Enabled is read only as an enum name, through XMLAPIHelper.
			this.noSelfSeeMode = (Layout.NoSelfSeeMode) (Object) XMLAPIHelper.parseEnumValue(Layout.NoSelfSeeMode.class, value);
		} else if (name.equals("VideoGeometryPresetType")) {
			// Parsed with XMLAPIHelper, not with the Integer.decode used by the other preset-type
			// readers in this package.
			this.videoGeometry = XMLAPIHelper.parseIntegerValue(value);
		}
	}


	public String getConfGID() {
		return confGID;
	}


	public String getLayoutID() {
		return layoutID;
	}


	public Layout.DynamicMode getDynamicMode() {
		return dynamicMode;
	}


	public Layout.NoSelfSeeMode getNoSelfSeeMode() {
		return noSelfSeeMode;
	}


	public String getParticipantID() {
		return participantID;
	}


	public Integer getVideoGeometryPresetType() {
		return videoGeometry;
	}



}
