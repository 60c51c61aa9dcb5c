package com.calmelio.ctm.aethra;

import com.calmelio.ctm.util.StringUtils;
import com.calmelio.ctm.util.XmlBuilder;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper class for extracting the results of the controller's operations.
 */
public class Helper {
	
	/**
	 * Static methods only. The class is never instantiated.
	 */
	private Helper(){
		// nothing to do.
	}
	
	/**
	 * Sets the conference property for the given conference.
	 * @param conference The conference for which the property should be set.
	 * @param sName The property name.
	 * @param sValue The property value.
	 */
	public static void setConferenceProperty(Conference conference, String sName, String sValue){
		// A null sName throws NullPointerException. Unknown names are only logged. MaxParts and
		// ActiveParts go through Integer.parseInt, so a non-numeric value throws
		// NumberFormatException to the caller.
		if (sName.equals("ConfGID")) {
			// GUID of the conference.
			conference.setConfGID(sValue);
		} else if (sName.equals("FreezeOn")) {
			// Freeze.
			conference.setFreezeOn(StringUtils.getBooleanFromString(sValue));
		} else if (sName.equals("MaxParts")) {
			// Maximum number of participants.
			conference.setMaxParticipants(Integer.parseInt(sValue));
		} else if (sName.equals("ActiveParts")) {
			// Number of active participants.
			conference.setActiveParticipants(Integer.parseInt(sValue));
		} else {
			Logger.getLogger(Helper.class.getPackage().getName()).warning("No conference property with given name: " + sName );	
		}
	}
	
	/**
	 * Sets the configuration property for the given configuration.
	 * @param config The configuration for which the property should be set.
	 * @param sName The property name.
	 * @param sValue The property value.
	 */
	public static void setConfigProperty(Config config, String sName, String sValue){
		// An unknown enum code stores null, because the valueOf lookups return null. A non-numeric
		// code throws. The element names, including the spelling "ContinousPresenceTx" and
		// "H243Enable", must match those written by writeConfigProperties.
		if (sName.equals("AudioCoding")) {
			// Audio coding.
			config.setAudioCoding(Config.AudioCoding.valueOf(Integer.parseInt(sValue)));
		} else if (sName.equals("VideoCoding")) {
			// Video coding.
			config.setVideoCoding(Config.VideoCoding.valueOf(Integer.parseInt(sValue)));
		} else if (sName.equals("DuoVideoCoding")) {
			// Duo video coding.
			config.setDuoVideoCoding(Config.DuoVideoCoding.valueOf(Integer.parseInt(sValue)));
		} else if (sName.equals("MCUType")) {
			// MCU type.
			config.setMCUType(Config.MCUType.valueOf(Integer.parseInt(sValue)));
		} else if (sName.equals("Mode")) {
			// Call mode.
			config.setMode(Config.Mode.valueOf(Integer.parseInt(sValue)));
		} else if (sName.equals("ComModeCoding")) {
			// Communication mode coding.
			config.setComModeCoding(StringUtils.getBooleanFromString(sValue));
		} else if (sName.equals("ComModeRate")) {
			// Communication mode rate.
			config.setComModeRate(StringUtils.getBooleanFromString(sValue));
		} else if (sName.equals("ContinousPresenceTx")) {
			// Continous presence transmit.
			config.setContinuousPresenceTx(StringUtils.getBooleanFromString(sValue));
		} else if (sName.equals("DataM")) {
			// Data teleconferencing as main service.
			config.setDataM(StringUtils.getBooleanFromString(sValue));
		} else if (sName.equals("Encryption")) {
			// Transmit ISDN encryption.
			config.setEncryption(StringUtils.getBooleanFromString(sValue));
		} else if (sName.equals("H243Enable")) {
			// Enable H243.
			config.setH243Enabled(StringUtils.getBooleanFromString(sValue));
		} else if (sName.equals("Restricted")) {
			// Restricted.
			config.setRestricted(StringUtils.getBooleanFromString(sValue));
		} else if (sName.equals("Role")) {
			// Media agent cascade role: MASTER or SLAVE.
			config.setCascadingRole(StringUtils.getBooleanFromString(sValue));
		} else {
			Logger.getLogger(Helper.class.getPackage().getName()).warning("No config property with given name: " + sName );	
		}
	}
	
	/**
	 * Sets the MCU property for the given MCU configuration.
	 * @param config The MCU configuration for which the property should be set.
	 * @param sName The property name.
	 * @param sValue The property value.
	 */
	public static void setMCUConfigProperty(MCUConfig config, String sName, String sValue){
		// Unlike the other setters, this one catches everything, including a null name and parse
		// failures. It logs at SEVERE and leaves the property unchanged.
		try {
			if (sName.equals("AudioG7221En")) {
				// Enable G7221 audio coding.
				config.setAudioG7221Enabled(StringUtils.getBooleanFromString(sValue));
			} else if (sName.equals("DuoVideoH239En")) {
				// Enable H239 duo video coding.
				config.setDuoVideoH239Enabled(StringUtils.getBooleanFromString(sValue));
			} else if (sName.equals("DuoVideoH264En")) {
				// Enable H264 duo video coding.
				config.setDuoVideoH264Enabled(StringUtils.getBooleanFromString(sValue));
			} else if (sName.equals("EncryptionEn")) {
				// Enable encryption.
				config.setEncryptionEnabled(StringUtils.getBooleanFromString(sValue));
			} else if (sName.equals("Video720pEn")) {
				// Enable 720p video coding.
				config.setVideo720pEnabled(StringUtils.getBooleanFromString(sValue));
			} else if (sName.equals("VideoH264En")) {
				// Enable H264 video coding.
				config.setVideoH264Enabled(StringUtils.getBooleanFromString(sValue));
			} else {
				Logger.getLogger(Helper.class.getPackage().getName()).warning("No MCU config property with given name: " + sName );	
			}
		} catch (Throwable e){
			Logger.getLogger(Helper.class.getPackage().getName()).log(Level.SEVERE, "Could not parse MCU config parameter: " + sName, e);
		}
	}
	
	/**
	 * Sets the participant property for the given participant.
	 * @param participant The participant for which the property should be set.
	 * @param sName The property name.
	 * @param sValue The property value.
	 */
	public static void setParticipantProperty(Participant participant, String sName, String sValue){
		// "DialStr" and "Number" are handled the same way.
		if (sName.equals("PID")) {
			// Participant ID.
			participant.setPID(sValue);
		} else if (sName.equals("DialStr") || sName.equals("Number")) {
			// Either an encoded CUID or the dial string of the participant.
			String sCUID = decodeCUID(sValue);
			// An encoded CUID is stored only as the CUID and leaves the dial string untouched.
			// Otherwise the value becomes the dial string, and it fills the IP only when no IP is
			// set yet and the value is a valid IP, so an earlier IP property keeps precedence.
			if (null != sCUID) {
				participant.setCUID(sCUID);
			} else {
				participant.setDialStr(sValue);
				if (null == participant.getIP() && StringUtils.isValidIP(sValue))
					participant.setIP(sValue);			
			}
		} else if (sName.equals("Name")) {
			// Name for the participant.
			participant.setName(sValue);
		} else if (sName.equals("IP")) {
			// IP or dialstr
			if (StringUtils.isValidIP(sValue))
				participant.setIP(sValue);
			// A value that is not an IP still becomes the dial string, but only when none is set.
			// A later DialStr or Number therefore overwrites it, while an earlier one is kept.
			if (null == participant.getDialStr())
				participant.setDialStr(sValue);
		} else if (sName.equals("CallType")) {
			// Call type for the participant.
			participant.setCallType(Participant.CallType.valueOf(Integer.parseInt(sValue)));
		} else if (sName.equals("ProtocolType")) {
			// Protocol for the participant.
			participant.setProtocolType(Participant.ProtocolType.valueOf(Integer.parseInt(sValue)));
		} else if (sName.equals("AudioStatus")) {
			// Audio status for the participant.
			participant.setAudioStatus(Participant.AudioStatus.valueOf(Integer.parseInt(sValue)));
		} else if (sName.equals("Connection_Status")) {
			// Connection status for the participant.
			participant.setConnectionStatus(Participant.ConnectionStatus.valueOf(Integer.parseInt(sValue)));
		} else if (sName.equals("EncryptionStatus")) {
			// Encryption status for the participant.
			participant.setEncryptionStatus(Participant.EncryptionStatus.valueOf(Integer.parseInt(sValue)));
		} else if (sName.equals("H243Status")) {
			// H243 status for the participant.
			participant.setH243Status(Participant.H243Status.valueOf(Integer.parseInt(sValue)));
		} else if (sName.equals("VideoStatus")) {
			// Video status for the participant.
			participant.setVideoStatus(Participant.VideoStatus.valueOf(Integer.parseInt(sValue)));
		} else if (sName.equals("Dialout")) {
			// Dial out status for the participant.
			participant.setDialOut(StringUtils.getBooleanFromString(sValue));
		} else {
			// Unknown names are logged and otherwise ignored. Enum values parse as for the config.
			Logger.getLogger(Helper.class.getPackage().getName()).warning("No participant property with given name: " + sName );			
		}
	}
	
	/**
	 * Sets the service property for the given service.
	 * @param service The service for which the property should be set.
	 * @param sName The property name.
	 * @param sValue The property value.
	 */
	public static void setServiceProperty(Service service, String sName, String sValue){
		if (sName.equals("ServicePrefix")) {
			// Service prefix of the service.
			service.setServicePrefix(sValue);
		} else if (sName.equals("MaxParts")) {
			// Maximum number of participants.
			service.setMaxParticipants(Integer.parseInt(sValue));
		} else {
			// MaxParts throws NumberFormatException on a non-numeric value.
			Logger.getLogger(Helper.class.getPackage().getName()).warning("No service property with given name: " + sName );	
		}
	}
	
	/**
	 * Writes the values of a configuration into the XML document.
	 * @param config The configuration to be written.
	 * @param xmlBuilder The XML builder.
	 */
	public static void writeConfigProperties(Config config, XmlBuilder xmlBuilder) {
		// MCUType is always written, so a config without one throws NullPointerException here.
		// Every other field is skipped when null. Elements are written in this order, and booleans
		// are written as "1" or "0".
		xmlBuilder.openNode("Config");
		// MCU type.
		xmlBuilder.writeNode("MCUType", config.getMCUType().value());
		// Mode.
		Config.Mode mode = config.getMode();
		if (null != mode) {
			xmlBuilder.writeNode("Mode", mode.value());
		}
		// Restricted.
		Boolean bValue = config.getRestricted();
		if (null != bValue) {
			xmlBuilder.writeNode("Restricted", bValue.booleanValue() ? "1" : "0");
		}
		// Audio coding.
		Config.AudioCoding audioCodec = config.getAudioCoding();
		if (null != audioCodec) {
			xmlBuilder.writeNode("AudioCoding", audioCodec.value());
		}
		// Video coding.
		Config.VideoCoding videoCodec = config.getVideoCoding();
		if (null != videoCodec) {
			xmlBuilder.writeNode("VideoCoding", videoCodec.value());
		}
		// Enable H243.
		bValue = config.getH243Enabled();
		if (null != bValue) {
			xmlBuilder.writeNode("H243Enable", bValue.booleanValue() ? "1" : "0");
		}
		// Data teleconferencing as main service or m-data.
		bValue = config.getDataM();
		if (null != bValue) {
			xmlBuilder.writeNode("DataM", bValue.booleanValue() ? "1" : "0");
		}
		// Media agent cascade role: MASTER or SLAVE.
		bValue = config.getCascadingRole();
		if (null != bValue) {
			// Per Config, true (written as "1") means master and false means slave.
			xmlBuilder.writeNode("Role", bValue.booleanValue() ? "1" : "0");
		}
		// Continous presence transmit.
		bValue = config.getContinuousPresenceTx();
		if (null != bValue) {
			xmlBuilder.writeNode("ContinousPresenceTx", bValue.booleanValue() ? "1" : "0");
		}
		// Communcation mode coding.
		bValue = config.getComModeCoding();
		if (null != bValue) {
			xmlBuilder.writeNode("ComModeCoding", bValue.booleanValue() ? "1" : "0");
		}
		// Communcation mode rate.
		bValue = config.getComModeRate();
		if (null != bValue) {
			xmlBuilder.writeNode("ComModeRate", bValue.booleanValue() ? "1" : "0");
		}
		// Duo video coding.
		Config.DuoVideoCoding duoVideoCodec = config.getDuoVideoCoding();
		if (null != duoVideoCodec) {
			xmlBuilder.writeNode("DuoVideoCoding", duoVideoCodec.value());
		}
		// Encryption.
		bValue = config.getEncryption();
		if (null != bValue) {
			xmlBuilder.writeNode("Encryption", bValue.booleanValue() ? "1" : "0");
		}
		xmlBuilder.closeNode("Config");
	}
	
	/**
	 * Writes the values of an MCU configuration into the XML document.
	 * @param config The configuration to be written.
	 * @param xmlBuilder The XML builder.
	 */
	public static void writeMCUConfigProperties(MCUConfig config, XmlBuilder xmlBuilder) {
		// Uses the same "Config" element name as writeConfigProperties. Every field here is
		// optional and skipped when null.
		xmlBuilder.openNode("Config");
		// G7221 audio coding.
		Boolean bValue = config.getAudioG7221Enabled();
		if (null != bValue) {
			xmlBuilder.writeNode("AudioG7221En", bValue.booleanValue() ? "1" : "0");
		}
		// Encryption.
		bValue = config.getEncryptionEnabled();
		if (null != bValue) {
			xmlBuilder.writeNode("EncryptionEn", bValue.booleanValue() ? "1" : "0");
		}
		// H239 duo video coding.
		bValue = config.getDuoVideoH239Enabled();
		if (null != bValue) {
			xmlBuilder.writeNode("DuoVideoH239En", bValue.booleanValue() ? "1" : "0");
		}
		// H264 duo video coding.
		bValue = config.getDuoVideoH264Enabled();
		if (null != bValue) {
			xmlBuilder.writeNode("DuoVideoH264En", bValue.booleanValue() ? "1" : "0");
		}
		// 720p video coding.
		bValue = config.getVideo720pEnabled();
		if (null != bValue) {
			xmlBuilder.writeNode("Video720pEn", bValue.booleanValue() ? "1" : "0");
		}
		// H264 video coding.
		bValue = config.getVideoH264Enabled();
		if (null != bValue) {
			xmlBuilder.writeNode("VideoH264En", bValue.booleanValue() ? "1" : "0");
		}
		xmlBuilder.closeNode("Config");
	}
	
	/**
	 * Writes the values of a participant into the XML document.
	 * @param participant The participant to be written.
	 * @param xmlBuilder The XML builder.
	 */
	public static void writeParticipantProperties(Participant participant, XmlBuilder xmlBuilder) {
		xmlBuilder.openNode("Invite_Part");
		// CallType and ProtocolType must be set, or this throws NullPointerException.
		xmlBuilder.writeNode("DialStr", participant.getDialStr());
		xmlBuilder.writeNode("CallType", participant.getCallType().value());
		xmlBuilder.writeNode("ProtocolType", participant.getProtocolType().value());
		xmlBuilder.closeNode("Invite_Part");
	}
	
	/**
	 * Writes the values of a service into the XML document.
	 * @param service The service to be written.
	 * @param xmlBuilder The XML builder.
	 */
	public static void writeServiceProperties(Service service, XmlBuilder xmlBuilder) {
		xmlBuilder.openNode("Service");
		xmlBuilder.writeNode("ServicePrefix", service.getServicePrefix());
		// The service must have a config with MCUType set. See writeConfigProperties.
		writeConfigProperties(service.getConfig(), xmlBuilder);
		xmlBuilder.closeNode("Service");
	}
	
	/**
	 * Decodes a CUID from digits, ',' for '-' and '#' followed by a digit 0-5 for a-f.
	 * @return The CUID in braces, or null if the value is not an encoded CUID.
	 */
	private static String decodeCUID(String sEncoded){
		if (null != sEncoded) {
			// 38 = '{' + 32 hex digits + 4 dashes + '}'.
			StringBuilder sb = new StringBuilder(38);
			sb.append('{');

			boolean bPound = false;

			for (char c : sEncoded.toCharArray()) {
				if (bPound) {
					if (Character.isDigit(c)) {
						int n = Character.digit(c, 10) + 10;
						// A digit after '#' gives 10 to 19. Only 10 to 15 pass, so "#6" to "#9"
						// reject the whole value.
						if (n >= 0 && n <= 15) {
							sb.append(Integer.toHexString(n));
							bPound = false;
							continue;
						}
					}
					
					// A '#' followed by a non-digit or by 6 to 9 means the value is not a CUID.
					return null;
				} else if (c == '#') {
					bPound = true;
				} else if (c == ',') {
					sb.append('-');
				} else if (Character.isDigit(c)) {
					sb.append(c);
				} else {
					return null;
				}
			}

			// A trailing '#' with nothing after it is rejected.
			if (bPound)
				return null;

			sb.append('}');

			// Any other decoded length means the value is a plain dial string, not a CUID.
			if (sb.length() == 38)
				return sb.toString();
		}

		return null;
	}
}
