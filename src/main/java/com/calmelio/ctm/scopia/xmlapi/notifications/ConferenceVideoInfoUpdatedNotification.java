/*
 * Parses a conference video-info notification: speaker and voice-activation frame data, picture
 * and frame settings, bit-rate, frame-rate and codec limits, and a list of video geometries. Each
 * VideoGeometryPresetType node starts a new ConferenceLayoutChangedNotification. From then on
 * every node, whatever this class did with it, is also fed to that latest geometry, which builds
 * its own sub-frames and layout fields from them. The geometries therefore split the node stream:
 * nodes after one preset type and before the next belong to it, and nodes before the first preset
 * type reach no geometry.
 */
package com.calmelio.ctm.scopia.xmlapi.notifications;

import com.calmelio.ctm.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

public class ConferenceVideoInfoUpdatedNotification extends ConferenceLayoutNotification {

	public final static String DEFAULTLID= "DefaultLID";
	public final static String SUBFRAMEPARTID = "SubFramePartID";
	public final static String CURRENTSPEAKERSUBFRAMEINDEX = "CurrentSpeakerSubFrameIndex";
	public final static String CURRENTSPEAKERFRAMECOLOR = "CurrentSpeakerFrameColor";
	public final static String VASUBFRAMEINDEX= "VASubFrameIndex";
	public final static String VAMODEON= "VAModeOn";

	public final static String PICS = "PicS";
	public final static String MAXPICS = "MaxPicS";
	public final static String CANUPDATEPICS = "CanUpdatePicS";
	public final static String FRAMETITLESHOWEDSTATE = "FrameTitleShowedState";
	public final static String DYNAMIC = "Dynamic";

	public final static String VIDEOOUTPUTID = "VideoOutputID";
	public final static String CURRENTBITRATE = "CurrentBitRate";
	public final static String MAXFRAMERATE = "MaxFrameRate";
	public final static String MINBITRATE = "MinBitRate";
	public final static String CANUPDATEBITRATE = "CanUpdateBitRate";
	public final static String CURRENTFRAMERATE = "CurrentFrameRate";
	public final static String MAXBITRATE = "MaxBitRate";
	public final static String CANUPDATEFRAMERATE= "CanUpdateFrameRate";
	public final static String CURRENTCODEC= "CurrentCodec";
	public final static String CANUPDATECODEC= "CanUpdateCodec";

	/**
	 * Holds one entry per VideoGeometryPresetType node, in arrival order; videoGeometry points at
	 * the last one, which receives every later node.
	 */
	private ArrayList<ConferenceLayoutChangedNotification> videoGeometrys;
	private ConferenceLayoutChangedNotification videoGeometry;

	private String DefaultLID;
	/**
	 * Each SubFramePartID node appends here, so repeated or duplicate IDs are all kept, in order.
	 */
	private ArrayList<String> subFramePartIDs;
	private Integer currentSpeakerSubFrameIndex;
	private String currentSpeakerFrameColor;
	private Integer vASubFrameIndex;
	private boolean vAModeOn;

	private String picS;
	private String maxPicS;
	private boolean canUpdatePicS;
	private String frameTitleShowedState;
	private boolean dynamic;

	private Integer videoOutputID;
	private Integer currentBitRate;
	private Integer maxBitRate;
	private Integer minBitRate;
	private boolean canUpdateBitRate;
	private String currentFrameRate;
	private String maxFrameRate;
	private boolean canUpdateFrameRate;
	private String currentCodec;
	private boolean canUpdateCodec;

	public ConferenceVideoInfoUpdatedNotification() {
		this.videoGeometrys = new ArrayList<ConferenceLayoutChangedNotification>();
		this.videoGeometry = null;

		DefaultLID= null;
		subFramePartIDs= new ArrayList<String>();
		// Integer fields start at 0, strings at null and flags at false, and the getters report
		// these values for nodes that never arrive.
		currentSpeakerSubFrameIndex= 0;
		currentSpeakerFrameColor= null;
		vASubFrameIndex= 0;
		vAModeOn= false;

		picS= null;
		maxPicS= null;
		canUpdatePicS= false;
		frameTitleShowedState= null;
		dynamic= false;

		videoOutputID= 0;
		currentBitRate= 0;
		maxBitRate= 0;
		minBitRate= 0;
		canUpdateBitRate= false;
		currentFrameRate= null;
		maxFrameRate= null;
		canUpdateFrameRate= false;
		currentCodec= null;
		canUpdateCodec= false;
	}

	@Override
	protected void processResponseNode(String name, String value,	LinkedList<String> parents) {
		// The new geometry receives the preset node here and again through the forwarding step
		// below; decoding the same value twice leaves the same preset type.
		if (name.equals(ConferenceLayoutChangedNotification.VIDEOGEOMETRYPRESETTYPE)) {
			this.videoGeometry= new ConferenceLayoutChangedNotification();
			this.videoGeometry.processResponseNode(name, value, parents );
			this.videoGeometrys.add(this.videoGeometry);
		} else if (name.equals(DEFAULTLID)) {
			this.DefaultLID= value;
		} else if (name.equals(SUBFRAMEPARTID)) {
			this.subFramePartIDs.add(value);
		} else if (name.equals(CURRENTSPEAKERSUBFRAMEINDEX)) {
			// getInteger turns unparsable text into -1, so -1 here means the index node was
			// present but not a number, while 0 means it was absent or really 0.
			this.currentSpeakerSubFrameIndex= getInteger(value);
		} else if (name.equals(CURRENTSPEAKERFRAMECOLOR)) {
			this.currentSpeakerFrameColor= value;
		} else if (name.equals(VASUBFRAMEINDEX)) {
			this.vASubFrameIndex= getInteger(value);
		} else if (name.equals(VAMODEON)) {
			this.vAModeOn= StringUtils.getBooleanFromString(value, false);
		} else if (name.equals(PICS)) {
			this.picS= value;
		} else if (name.equals(MAXPICS)) {
			this.maxPicS =  value;
		} else if (name.equals(CANUPDATEPICS)) {
			this.canUpdatePicS= StringUtils.getBooleanFromString(value, false);
		} else if (name.equals(FRAMETITLESHOWEDSTATE)) {
			this.frameTitleShowedState= value;
		} else if (name.equals(DYNAMIC)) {
			this.dynamic= StringUtils.getBooleanFromString(value, false);
		} else if (name.equals(VIDEOOUTPUTID)) {
			this.videoOutputID= getInteger(value);
		} else if (name.equals(CURRENTBITRATE)) {
			this.currentBitRate = getInteger(value);
		} else if (name.equals(MAXFRAMERATE)) {
			this.maxFrameRate = value;
		} else if (name.equals(MINBITRATE)) {
			this.minBitRate= getInteger(value);
		} else if (name.equals(CANUPDATEBITRATE)) {
			this.canUpdateBitRate= StringUtils.getBooleanFromString(value, false);
		} else if (name.equals(CURRENTFRAMERATE)) {
			this.currentFrameRate= value;
		} else if (name.equals(MAXBITRATE)) {
			this.maxBitRate= getInteger(value);
		} else if (name.equals(CANUPDATEFRAMERATE)) {
			this.canUpdateFrameRate = StringUtils.getBooleanFromString(value, false);
		} else if (name.equals(CURRENTCODEC)) {
			this.currentCodec= value;
		} else if (name.equals(CANUPDATECODEC)) {
			this.canUpdateCodec= StringUtils.getBooleanFromString(value, false);
		} else {
			// Names not listed here, such as LID, ConfGID, PID and the sub-frame corner nodes, go
			// up to ConferenceLayoutNotification.
			super.processResponseNode(name, value, parents);
		}
		// Every node is also passed on to the most recent video geometry
		if (this.videoGeometry != null) {
			this.videoGeometry.processResponseNode(name, value, parents );
		}
	}


	public Boolean getCanUpdateBitRate() {
		return this.canUpdateBitRate;
	}
	public Boolean getCanUpdateCodec() {
		return this.canUpdateCodec;
	}
	public Boolean getCanUpdateFrameRate() {
		return this.canUpdateFrameRate;
	}

	public Boolean getCanUpdatePicS() {
		return this.canUpdatePicS;
	}

	public Integer getCurrentBitRate() {
		return this.currentBitRate;
	}

	public String getCurrentCodec() {
		return this.currentCodec;
	}

	public String getCurrentFramerate() {
		return this.currentFrameRate;
	}

	public String getCurrentSpeakerFrameColor() {
		return this.currentSpeakerFrameColor ;
	}

	public Integer getCurrentSpeakerSubFrameIndex() {
		return this.currentSpeakerSubFrameIndex;
	}

	public Boolean getDynamic() {
		return this.dynamic;
	}

	public String getFrameTitleShowedState() {
		return this.frameTitleShowedState;
	}

	public Integer getMaxBitRate() {
		return this.maxBitRate;
	}

	public String getMaxFrameRate() {
		return this.maxFrameRate;
	}

	public String getMaxPicS() {
		return this.maxPicS;
	}

	public Integer getMinBitRate() {
		return this.minBitRate;
	}

	public String getPicS() {
		return this.picS;
	}

	/**
	 * Returns the internal list itself, in arrival order.
	 */
	public Collection<String> getSubFramePartID()
	{
		return this.subFramePartIDs;
	}

	public Boolean getVAModeOn() {
		return this.vAModeOn ;
	}

	public Integer getVASubFrameIndex() {
		return this.vASubFrameIndex;
	}
	/**
	 * Returns the field itself, so callers see, and can change, the notification's own list of
	 * geometries.
	 */
	public ArrayList<ConferenceLayoutChangedNotification> getVideoGeometrys() {
		return videoGeometrys;
	}

	public Integer getVideoOutputID() {
		return this.videoOutputID;
	}

	/**
	 * Parses the same way as SubFrame's helper, with Integer.decode: '0x20' gives 32, and text
	 * that does not parse gives -1.
	 */
	private Integer getInteger(String value) {
		try {
			return Integer.decode(value);
		} catch (NumberFormatException e ) {
			return -1;
		}
	}

	public String getDefaultLID() {
		return DefaultLID;
	}


}
