/*
 * Converts recorder configuration, license, status and recorded-meeting objects to and from XML.
 * The four setter methods each take one element name and its text value, parse the text to the
 * property's type and store it on the object. The four writer methods each emit one object as a
 * wrapper element with child elements through an XmlBuilder, using the element names that the
 * setters recognise. Callers rebuild an object by passing each parsed child element to the
 * matching setter in document order. For the status object that order matters, because a "Details"
 * element changes the status object created by the "Status" element before it.
 */
package com.calmelio.ctm.recording.xmlapi;

import com.calmelio.ctm.net.ConnectionStatus;
import com.calmelio.ctm.net.RegistrationStatus;
import com.calmelio.ctm.recording.IRecordedMeeting;
import com.calmelio.ctm.recording.IRecorderConfig;
import com.calmelio.ctm.recording.IRecorderLicense;
import com.calmelio.ctm.recording.IRecorderStatus;
import com.calmelio.ctm.recording.RecordedMeeting;
import com.calmelio.ctm.recording.RecorderConfig;
import com.calmelio.ctm.recording.RecorderLicense;
import com.calmelio.ctm.recording.RecorderStatus;
import com.calmelio.ctm.recording.RecordingRate;
import com.calmelio.ctm.recording.errors.RecordedMeetingException;
import com.calmelio.ctm.util.DateTimeUtils;
import com.calmelio.ctm.util.StringUtils;
import com.calmelio.ctm.util.XmlBuilder;

import java.util.Date;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * This static helper class performs utility functions for XML events and requests.
 */
public class Helper
{
	/**
	 * Sets the passed property to the config object.
	 * 
	 * @param oConfig config object
	 * @param sName property name
	 * @param sValue property value
	 */
	public static final void setRecorderConfigProperty(
			RecorderConfig oConfig,
			String sName,
			String sValue)
	{
		// Evaluate the property and its value and set the appropriate component of the object.
		if (sName.equals("GatekeeperAddress"))
		{
			// Names are compared case-sensitively with String.equals in a fixed chain, so each
			// name reaches at most one branch. sName must be non-null, since equals is called on
			// it.
			oConfig.setGatekeeperAddress(sValue);
		}
		else if (sName.equals("MCUAddress"))
		{
			oConfig.setMCUAddress(sValue);
		}
		else if (sName.equals("AudioCodec"))
		{
			oConfig.setAudioCodec(sValue);
		}
		else if (sName.equals("VideoCodec"))
		{
			oConfig.setVideoCodec(sValue);
		}
		else if (sName.equals("HighDefinitionVideoCodec"))
		{
			oConfig.setHighDefinitionVideoCodec(sValue);
		}
		else if (sName.equals("ContentCodec"))
		{
			// The comma list is split with StringTokenizer, which skips empty tokens and does not
			// trim spaces. For example "A,B" gives ["A","B"], "A,,B" also gives two entries, "A,
			// B" gives "A" and " B", and "" gives a zero-length array. countTokens is read before
			// any token is consumed, so the array is sized exactly.
			StringTokenizer oTok = new StringTokenizer(sValue, ",");
			String[] aContentCodecs = new String[oTok.countTokens()];
			int nCount = 0;
			while (oTok.hasMoreTokens())
			{
				String sContentCodec = oTok.nextToken();
				aContentCodecs[nCount++] = sContentCodec;
			}
			
			oConfig.setContentCodec(aContentCodecs);
		}
		else if (sName.equals("MaxBitRate"))
		{
			oConfig.setMaxBitRate(RecordingRate.valueOf(sValue));
		}
		else if (sName.equals("HighDefinitionMaxBitRate"))
		{
			oConfig.setHighDefinitionMaxBitRate(RecordingRate.valueOf(sValue));
		}
		else if (sName.equals("MaxRecordingDuration"))
		{
			// Integer.parseInt throws NumberFormatException for empty, null, non-numeric or
			// out-of-range text. The exception reaches the caller, and properties set by earlier
			// calls stay on the object.
			oConfig.setMaxRecordingDuration(Integer.parseInt(sValue));
		}
		else if (sName.equals("RecordingToneInterval"))
		{
			oConfig.setRecordingToneInterval(Integer.parseInt(sValue));
		}
		else if (sName.equals("MinimumPlaybackBandwidth"))
		{
			oConfig.setMinimumPlaybackBandwidth(Integer.parseInt(sValue));
		}
		else if (sName.equals("TotalPlaybackBandwidth"))
		{
			oConfig.setTotalPlaybackBandwidth(Integer.parseInt(sValue));
		}
		else if (sName.equals("PlayRecordingAnnouncements"))
		{
			oConfig.setPlayRecordingAnnouncements(StringUtils.getBooleanFromString(sValue));
		}
		else if (sName.equals("HighDefinitionEnabled"))
		{
			oConfig.setHighDefinitionEnabled(StringUtils.getBooleanFromString(sValue));
		}
		else if (sName.equals("PlaybackAddress"))
		{
			oConfig.setPlaybackAddress(sValue);
		}
		else if (sName.equals("PlaybackPort"))
		{
			oConfig.setPlaybackPort(Integer.parseInt(sValue));
		}
		else if (sName.equals("MaxContentRate"))
		{
			oConfig.setMaxContentRate(Integer.parseInt(sValue));
		}
		else
		{
			// An unrecognised name is only logged at WARNING level. The object is left unchanged
			// and no exception is raised, so the caller can go on with the next element.
			Logger.getLogger(Helper.class.getPackage().getName()).warning("Unknown recorder config property: " + sName);
		}
	}
	
	
	/**
	 * Sets the passed property to the license object.
	 * 
	 * @param oLicense license object
	 * @param sName property name
	 * @param sValue property value
	 */
	public static final void setRecorderLicenseProperty(
			RecorderLicense oLicense,
			String sName,
			String sValue)
	{
		// Evaluate the property and its value and set the appropriate component of the object.
		if (sName.equals("Demo"))
		{
			oLicense.setDemo(StringUtils.getBooleanFromString(sValue));
		}
		else if (sName.equals("DemoDaysRemaining"))
		{
			oLicense.setDemoDaysRemaining(Integer.parseInt(sValue));
		}
		else if (sName.equals("DemoRecordingDuration"))
		{
			oLicense.setDemoRecordingDuration(Integer.parseInt(sValue));
		}
		else if (sName.equals("MaxRecordings"))
		{
			oLicense.setMaxRecordings(Integer.parseInt(sValue));
		}
		else
		{
			Logger.getLogger(Helper.class.getPackage().getName()).warning("Unknown recorder license property: " + sName);
		}
	}
	
	
	/**
	 * Sets the passed property to the status object.
	 * 
	 * @param oStatus status object
	 * @param sParent parent node
	 * @param sName property name
	 * @param sValue property value
	 */
	public static final void setRecorderStatusProperty(
			RecorderStatus oStatus,
			String sParent,
			String sName,
			String sValue)
	{
		// Determine if it is recorder status, gatekeeper status or telnet status.
		if (sParent.equals("RecorderStatus"))
		{
			// Evaluate the property and its value and set the appropriate component of the object.
			if (sName.equals("CompletedRecordings"))
			{
				// sParent is needed because "Status" and "Details" occur under both
				// GatekeeperStatus and TelnetStatus and mean different things in each. Within
				// RecorderStatus, all counters except the two string properties go through
				// Integer.parseInt.
				oStatus.setCompletedRecordings(Integer.parseInt(sValue));
			}
			else if (sName.equals("RecordingsInProgress"))
			{
				oStatus.setRecordingsInProgress(Integer.parseInt(sValue));
			}
			else if (sName.equals("ReconstructedRecordings"))
			{
				oStatus.setReconstructedRecordings(Integer.parseInt(sValue));
			}
			else if (sName.equals("MaxStorageCapacity"))
			{
				oStatus.setMaxStorageCapacity(Integer.parseInt(sValue));
			}
			else if (sName.equals("UsedStorageCapacity"))
			{
				oStatus.setUsedStorageCapacity(Integer.parseInt(sValue));
			}
			else if (sName.equals("AvailableDiskSpace"))
			{
				oStatus.setAvailableDiskSpace(Integer.parseInt(sValue));
			}
			else if (sName.equals("RecordingDirectory"))
			{
				oStatus.setRecordedMeetingsDirectory(sValue);
			}
			else if (sName.equals("LocalBindAddress"))
			{
				oStatus.setLocalBindAddress(sValue);
			}
			else
			{
				Logger.getLogger(Helper.class.getPackage().getName()).warning("Unknown recorder status property: " + sName);
			}
		}
		else if (sParent.equals("GatekeeperStatus"))
		{
			if (sName.equals("Status"))
			{
				// Status is an enum, so valueOf accepts only an exact constant name and otherwise
				// throws IllegalArgumentException. A fresh RegistrationStatus replaces the
				// previous one, which drops any details set before it. Details must therefore
				// arrive after Status.
				RegistrationStatus oGKStatus = new RegistrationStatus(RegistrationStatus.Status.valueOf(sValue));
				oStatus.setGatekeeperRegistrationStatus(oGKStatus);
			}
			else if (sName.equals("Details"))
			{
				// This changes the registration status already held, normally the one created by
				// the preceding Status element. writeRecorderStatusProperties emits the elements
				// in that order.
				oStatus.getGatekeeperRegistrationStatus().setDetails(sValue);
			}
			else
			{
				Logger.getLogger(Helper.class.getPackage().getName()).warning("Unknown gatekeeper status property: " + sName);
			}
		}
		else if (sParent.equals("TelnetStatus"))
		{
			if (sName.equals("Status"))
			{
				// As with the gatekeeper, a new ConnectionStatus replaces the old one, and with it
				// any connection error recorded earlier.
				ConnectionStatus oTelnetStatus = new ConnectionStatus(ConnectionStatus.State.valueOf(sValue));
				oStatus.setTelnetConnectionStatus(oTelnetStatus);
			}
			else if (sName.equals("Details"))
			{
				ConnectionStatus oTelnetStatus = oStatus.getTelnetConnectionStatus();
				// The details text is stored only while the current state is DISCONNECTING or
				// DISCONNECTED, wrapped as the message of a RecordedMeetingException. In any other
				// state it is dropped. The writer emits the error's message as Details, so a round
				// trip rebuilds an equivalent error only for those two states.
				switch (oTelnetStatus.getConnectionState())
				{
					case DISCONNECTING:
					case DISCONNECTED:
						oTelnetStatus.setConnectionError(new RecordedMeetingException(sValue));
						break;
					default:
						break;
				}
			}
			else
			{
				Logger.getLogger(Helper.class.getPackage().getName()).warning("Unknown telnet status property: " + sName);
			}
		}
		else
		{
			// An unknown parent element is logged and ignored, including any known property names
			// beneath it.
			Logger.getLogger(Helper.class.getPackage().getName()).warning("Unknown recorder status element: " + sParent);
		}
	}
	
	/**
	 * Sets the passed property to the recording object.
	 * 
	 * @param oRecording recording object
	 * @param sName property name
	 * @param sValue property value
	 */
	public static final void setRecordingProperty(
			RecordedMeeting oRecording,
			String sName,
			String sValue)
	{
		// Evaluate the property and its value and set the appropriate component of the object.
		if (sName.equals("RecordingID"))
		{
			oRecording.setID(sValue);
		}
		else if (sName.equals("MeetingID"))
		{
			oRecording.setMeetingID(sValue);
		}
		else if (sName.equals("DisplayMeetingID"))
		{
			oRecording.setDisplayMeetingID(sValue);
		}
		else if (sName.equals("Name"))
		{
			oRecording.setName(sValue);
		}
		else if (sName.equals("OrganizationID"))
		{
			oRecording.setOrganizationID(sValue);
		}
		else if (sName.equals("OwnerID"))
		{
			oRecording.setOwnerID(sValue);
		}
		else if (sName.equals("Description"))
		{
			oRecording.setDescription(sValue);
		}
		else if (sName.equals("AccessPIN"))
		{
			oRecording.setAccessPIN(sValue);
		}
		else if (sName.equals("OwnerPIN"))
		{
			oRecording.setOwnerPIN(sValue);
		}
		else if (sName.equals("StartTime"))
		{
			// The start time is read in the GMT zone. The writer formats it with
			// DateTimeUtils.dateToICalString, also in GMT, so the two formats must stay compatible
			// for a value to survive a round trip.
			oRecording.setStartDateAndTime(DateTimeUtils.stringToDate(sValue, "GMT"));
		}
		else if (sName.equals("StartTimeOffset"))
		{
			oRecording.setStartTimeOffset(Long.valueOf(sValue));
		}
		else if (sName.equals("Duration"))
		{
			oRecording.setDuration(Long.valueOf(sValue));
		}
		else if (sName.equals("StopTimeOffset"))
		{
			oRecording.setStopTimeOffset(Long.valueOf(sValue));
		}
		else if (sName.equals("Audio"))
		{
			oRecording.setAudio(StringUtils.getBooleanFromString(sValue));
		}
		else if (sName.equals("Video"))
		{
			oRecording.setVideo(StringUtils.getBooleanFromString(sValue));
		}
		else if (sName.equals("Content"))
		{
			oRecording.setContent(StringUtils.getBooleanFromString(sValue));
		}
		else if (sName.equals("ContentDelay"))
		{
			oRecording.setContentDelay(Integer.parseInt(sValue));
		}
		else if (sName.equals("EvaluationMaxDuration"))
		{
			oRecording.setEvaluationMaxDuration(Integer.parseInt(sValue));
		}
		else if (sName.equals("Reconstructed"))
		{
			oRecording.setReconstructed(StringUtils.getBooleanFromString(sValue));
		}
		else if (sName.equals("Size"))
		{
			oRecording.setSize(Long.parseLong(sValue));
		}
		else if (sName.equals("Status"))
		{
			// RecordingStatus is an enum, and the writer emits name(). valueOf therefore gets back
			// the exact constant name, and unknown text throws IllegalArgumentException.
			oRecording.setRecordingStatus(IRecordedMeeting.RecordingStatus.valueOf(sValue));
		}
		else if (sName.equals("StatusDetails"))
		{
			oRecording.setRecordingStatusDetails(sValue);
		}
		else if (sName.equals("Category"))
		{
			// Categories accumulate: each Category element appends one entry rather than replacing
			// the last. The writer wraps them in Category_List, which has no branch here. Only the
			// inner Category elements should be passed; the wrapper itself would end in the
			// warning below.
			oRecording.addCategory(sValue);
		}
		else if (sName.equals("VideoHeight"))
		{
			oRecording.setVideoHeight(Integer.parseInt(sValue));
		}
		else if (sName.equals("VideoWidth"))
		{
			oRecording.setVideoWidth(Integer.parseInt(sValue));
		}
		else if (sName.equals("ContentHeight"))
		{
			oRecording.setContentHeight(Integer.parseInt(sValue));
		}
		else if (sName.equals("ContentWidth"))
		{
			oRecording.setContentWidth(Integer.parseInt(sValue));
		}
		else if (sName.equals("MaxBitRate"))
		{
			// The recording's MaxBitRate element fills its recording rate, while the same element
			// name in the config fills the config's maximum bit rate.
			oRecording.setRecordingRate(RecordingRate.valueOf(sValue));
		}
		else if (sName.equals("RecordingVisibility"))
		{
			oRecording.setRecordingVisibility(IRecordedMeeting.RecordingVisibility.valueOf(sValue));
		}
		else
		{
			Logger.getLogger(Helper.class.getPackage().getName()).warning("Unknown recording property: " + sName);
		}
	}
	
	
	/**
	 * Writes the configuration object to the supplied XML generator object.
	 * 
	 * @param oConfig configuration object.
	 * @param oXmlBuilder XML generator object
	 */
	public static void writeRecorderConfigProperties(
			IRecorderConfig oConfig,
			XmlBuilder oXmlBuilder)
	{
		// String and rate properties are written only when non-null. Integer properties are
		// written only when zero or more, so a negative value acts as "not set". For example a
		// MaxRecordingDuration of -1 produces no element, while 0 produces one with value 0.
		oXmlBuilder.openNode("Config");
		
		// Write out every property of the supplied configuration object.
		String sValue = oConfig.getGatekeeperAddress();
		if (null != sValue)
		{
			oXmlBuilder.writeNode("GatekeeperAddress", sValue);
		}
		
		sValue = oConfig.getMCUAddress();
		if (null != sValue)
		{
			oXmlBuilder.writeNode("MCUAddress", sValue);
		}
		
		sValue = oConfig.getAudioCodec();
		if (null != sValue)
		{
			oXmlBuilder.writeNode("AudioCodec", sValue);
		}
		
		sValue = oConfig.getVideoCodec();
		if (null != sValue)
		{
			oXmlBuilder.writeNode("VideoCodec", sValue);
		}
		
		sValue = oConfig.getHighDefinitionVideoCodec();
		if (null != sValue)
		{
			oXmlBuilder.writeNode("HighDefinitionVideoCodec", sValue);
		}
		
		// Compose a comma-delimited list of the content codecs supplied.
		String[] sContentCodecs = oConfig.getContentCodec();
		// The codecs are joined with commas, for example ["A","B"] gives "A,B". oBuf stays null
		// for an empty array, so no ContentCodec element is written at all. getContentCodec must
		// return a non-null array, because the for-each loop throws NullPointerException on null.
		// A codec name containing a comma would be split into two by the reader.
		StringBuilder oBuf = null;
		for (String sContentCodec : sContentCodecs)
		{
			if (null == oBuf)
			{
				oBuf = new StringBuilder();
			}
			else
			{
				oBuf.append(',');
			}
			
			oBuf.append(sContentCodec);
		}
		
		if (null != oBuf)
		{
			oXmlBuilder.writeNode("ContentCodec", oBuf.toString());
		}
		
		RecordingRate rateValue = oConfig.getMaxBitRate();
		if (null != rateValue)
		{
			oXmlBuilder.writeNode("MaxBitRate", rateValue.toString());
		}
		
		rateValue = oConfig.getHighDefinitionMaxBitRate();
		if (null != rateValue)
		{
			oXmlBuilder.writeNode("HighDefinitionMaxBitRate", rateValue.toString());
		}
		
		int iValue = oConfig.getMaxRecordingDuration();
		if (iValue >= 0)
		{
			oXmlBuilder.writeNode("MaxRecordingDuration", iValue);
		}
		
		iValue = oConfig.getRecordingToneInterval();
		if (iValue >= 0)
		{
			oXmlBuilder.writeNode("RecordingToneInterval", iValue);
		}
		
		iValue = oConfig.getMinimumPlaybackBandwidth();
		if (iValue >= 0)
		{
			oXmlBuilder.writeNode("MinimumPlaybackBandwidth", iValue);
		}
		
		iValue = oConfig.getTotalPlaybackBandwidth();
		if (iValue >= 0)
		{
			oXmlBuilder.writeNode("TotalPlaybackBandwidth", iValue);
		}
		
		// Both boolean properties are always written, false included, so the reader always
		// receives an explicit value for them.
		boolean bValue = oConfig.getPlayRecordingAnnouncements();
		oXmlBuilder.writeNode("PlayRecordingAnnouncements", bValue);
		
		bValue = oConfig.isHighDefinitionEnabled();
		oXmlBuilder.writeNode("HighDefinitionEnabled", bValue);
		
		sValue = oConfig.getPlaybackAddress();
		if (null != sValue)
		{
			oXmlBuilder.writeNode("PlaybackAddress", sValue);
		}
		
		iValue = oConfig.getPlaybackPort();
		if (iValue >= 0)
		{
			oXmlBuilder.writeNode("PlaybackPort", iValue);
		}
		
		iValue = oConfig.getMaxContentRate();
		if (iValue >= 0)
		{
			oXmlBuilder.writeNode("MaxContentRate", iValue);
		}
		
		oXmlBuilder.closeNode("Config");
	}
	
	
	/**
	 * Writes the license object to the supplied XML generator object.
	 * 
	 * @param oLicense license object.
	 * @param oXmlBuilder XML generator object
	 */
	public static void writeRecorderLicenseProperties(
			IRecorderLicense oLicense,
			XmlBuilder oXmlBuilder)
	{
		// MaxRecordings is always written. The demo block appears only when isDemo() is true, so a
		// non-demo license has no Demo element and the reader never calls setDemo.
		oXmlBuilder.openNode("License");
		
		// Write out every property of the supplied license object.
		oXmlBuilder.writeNode("MaxRecordings", oLicense.getMaxRecordings());
		
		if (oLicense.isDemo())
		{
			oXmlBuilder.writeNode("Demo", true);
			
			int iValue = oLicense.getDemoDaysRemaining();
			// The demo values are written only when strictly positive. A value of 0, such as no
			// days remaining, is omitted here, unlike the ">= 0" rule in the config writer.
			if (iValue > 0)
			{
				oXmlBuilder.writeNode("DemoDaysRemaining", iValue);
			}
			
			iValue = oLicense.getDemoRecordingDuration();
			if (iValue > 0)
			{
				oXmlBuilder.writeNode("DemoRecordingDuration", iValue);
			}
		}
		
		oXmlBuilder.closeNode("License");
	}
	
	
	/**
	 * Writes the status object to the supplied XML generator object.
	 * 
	 * @param oStatus status object.
	 * @param oXmlBuilder XML generator object
	 */
	public static void writeRecorderStatusProperties(
			IRecorderStatus oStatus,
			XmlBuilder oXmlBuilder)
	{
		// Every status property is written unconditionally. The gatekeeper and telnet sections are
		// nested inside RecorderStatus, matching the sParent values that setRecorderStatusProperty
		// checks.
		oXmlBuilder.openNode("RecorderStatus");
		
		// Write out every property of the supplied status object.
		oXmlBuilder.writeNode("CompletedRecordings", oStatus.getCompletedRecordings());
		oXmlBuilder.writeNode("RecordingsInProgress", oStatus.getRecordingsInProgress());
		oXmlBuilder.writeNode("ReconstructedRecordings", oStatus.getReconstructedRecordings());
		oXmlBuilder.writeNode("MaxStorageCapacity", oStatus.getMaxStorageCapacity());
		oXmlBuilder.writeNode("UsedStorageCapacity", oStatus.getUsedStorageCapacity());
		oXmlBuilder.writeNode("AvailableDiskSpace", oStatus.getAvailableDiskSpace());
		oXmlBuilder.writeNode("RecordingDirectory", oStatus.getRecordedMeetingsDirectory());
		oXmlBuilder.writeNode("LocalBindAddress", oStatus.getLocalBindAddress());
		
		// Write out gatekeeper status properties.
		oXmlBuilder.openNode("GatekeeperStatus");
		RegistrationStatus oGKStatus = oStatus.getGatekeeperRegistrationStatus();
		// The registration status and its Status value must be non-null, because name() is called
		// on them. Status is written before Details, which the reader relies on.
		oXmlBuilder.writeNode("Status", oGKStatus.getStatus().name());
		oXmlBuilder.writeNode("Details", oGKStatus.getDetails());
		
		oXmlBuilder.closeNode("GatekeeperStatus");
		
		// Write out telnet status properties.
		oXmlBuilder.openNode("TelnetStatus");
		ConnectionStatus oTelnetStatus = oStatus.getTelnetConnectionStatus();
		// The connection state is written as its enum constant name, which
		// ConnectionStatus.State.valueOf turns back into the same state.
		oXmlBuilder.writeNode("Status", oTelnetStatus.getConnectionState().name());
		
		Throwable oError = oTelnetStatus.getConnectionError();
		// Details carries the message of the connection error, or null when there is no error. How
		// a null value is written is left to XmlBuilder.
		oXmlBuilder.writeNode("Details", (null == oError ? null : oError.getMessage()));
		oXmlBuilder.closeNode("TelnetStatus");
		
		oXmlBuilder.closeNode("RecorderStatus");
	}
	
	
	/**
	 * Writes the recording object to the supplied XML generator object.
	 * 
	 * @param oRecording recording object.
	 * @param oXmlBuilder XML generator object
	 */
	public static void writeRecordingProperties(
			IRecordedMeeting oRecording,
			XmlBuilder oXmlBuilder)
	{
		// Strings and the start time are skipped when null, and most numeric values are skipped
		// when negative. Audio, Video and Content are written only when true, so false is shown by
		// the element being absent.
		oXmlBuilder.openNode("Recording");

		// Write out every property of the supplied recording object.
		String sValue = oRecording.getID();
		if (null != sValue)
		{
			oXmlBuilder.writeNode("RecordingID", sValue);
		}
		
		sValue = oRecording.getMeetingID();
		if (null != sValue)
		{
			oXmlBuilder.writeNode("MeetingID", sValue);
		}
		
		sValue = oRecording.getDisplayMeetingID();
		if (null != sValue)
		{
			oXmlBuilder.writeNode("DisplayMeetingID", sValue);
		}
		
		sValue = oRecording.getName();
		if (null != sValue)
		{
			oXmlBuilder.writeNode("Name", sValue);
		}
		
		sValue = oRecording.getOwnerID();
		if (null != sValue)
		{
			oXmlBuilder.writeNode("OwnerID", sValue);
		}
		
		sValue = oRecording.getOrganizationID();
		if (null != sValue)
		{
			oXmlBuilder.writeNode("OrganizationID", sValue);
		}
		
		sValue = oRecording.getDescription();
		if (null != sValue)
		{
			oXmlBuilder.writeNode("Description", sValue);
		}
		
		sValue = oRecording.getAccessPIN();
		if (null != sValue)
		{
			oXmlBuilder.writeNode("AccessPIN", sValue);
		}
		
		sValue = oRecording.getOwnerPIN();
		if (null != sValue)
		{
			oXmlBuilder.writeNode("OwnerPIN", sValue);
		}
		
		Date oStartTime = oRecording.getStartDateAndTime();
		if (null != oStartTime)
		{
			oXmlBuilder.writeNode("StartTime", DateTimeUtils.dateToICalString(oStartTime, "GMT"));
		}
		
		// Duration and the two offsets use the same rule of negative meaning "not set". For
		// example a stop offset of -1 is omitted, while 0 is written.
		long lValue = oRecording.getDuration();
		if (lValue >= 0L)
		{
			oXmlBuilder.writeNode("Duration", lValue);
		}
		
		lValue = oRecording.getStartTimeOffset();
		if (lValue >= 0L)
		{
			oXmlBuilder.writeNode("StartTimeOffset", lValue);
		}
		
		lValue = oRecording.getStopTimeOffset();
		if (lValue >= 0L)
		{
			oXmlBuilder.writeNode("StopTimeOffset", lValue);
		}
		
		if (oRecording.isAudio())
		{
			oXmlBuilder.writeNode("Audio", true);
		}
		
		if (oRecording.isVideo())
		{
			oXmlBuilder.writeNode("Video", true);
			// Video dimensions are written only alongside Video=true. Content dimensions and delay
			// likewise appear only when content is present, so a reader sees no dimensions for a
			// track that was not recorded.
			oXmlBuilder.writeNode("VideoWidth", oRecording.getVideoWidth());
			oXmlBuilder.writeNode("VideoHeight", oRecording.getVideoHeight());
		}
		
		if (oRecording.isContent())
		{
			oXmlBuilder.writeNode("Content", true);
			lValue = oRecording.getContentDelay();
			if (lValue >= 0L)
			{
				oXmlBuilder.writeNode("ContentDelay", lValue);
			}
			
			oXmlBuilder.writeNode("ContentWidth", oRecording.getContentWidth());
			oXmlBuilder.writeNode("ContentHeight", oRecording.getContentHeight());
		}
		
		lValue = oRecording.getEvaluationMaxDuration();
		// EvaluationMaxDuration is written only when strictly positive, so a zero limit is
		// omitted.
		if (lValue > 0L)
		{
			oXmlBuilder.writeNode("EvaluationMaxDuration", lValue);
		}
		
		// Reconstructed is always written, false included.
		oXmlBuilder.writeNode("Reconstructed", oRecording.isReconstructed());
		
		lValue = oRecording.getSize();
		if (lValue >= 0L)
		{
			oXmlBuilder.writeNode("Size", lValue);
		}
		
		IRecordedMeeting.RecordingStatus oStatus = oRecording.getRecordingStatus();
		if (null != oStatus)
		{
			oXmlBuilder.writeNode("Status", oStatus.name());
		}
		
		String sStatusDetails = oRecording.getRecordingStatusDetails();
		if (null != sStatusDetails)
		{
			oXmlBuilder.writeNode("StatusDetails", sStatusDetails);
		}
		
		// Rate and visibility are written unconditionally through toString, and both getters must
		// return non-null values. The reader parses them back with valueOf, so toString must
		// produce text that valueOf accepts.
		oXmlBuilder.writeNode("MaxBitRate", oRecording.getRecordingRate().toString());

		oXmlBuilder.writeNode("RecordingVisibility",  oRecording.getRecordingVisibility().toString());

		
		// Write out zero or more recording meeting categories.
		oXmlBuilder.openNode("Category_List");
		for (String sCategory : oRecording.getCategories())
		{
			oXmlBuilder.writeNode("Category", sCategory);
		}
		
		oXmlBuilder.closeNode("Category_List");
		
		oXmlBuilder.closeNode("Recording");
	}
	
	
	/**
	 * Static utility class -- the constructor is private.
	 */
	private Helper()
	{
	}
}
