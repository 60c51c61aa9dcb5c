/*
 * Converts between XML API name/value pairs and the directory model objects, in both directions.
 * On input, a caller passes each element name and its text to the set*Property method for the
 * target type. That method picks a setter by exact name match and converts the text with one of
 * the parse helpers, most of which delegate to the shared com.calmelio.ctm.xmlapi.XMLAPIHelper.
 * Names that match nothing are logged at WARNING and dropped, so an unexpected element does not
 * stop the caller. On output, writeVirtualRoomProperties emits the same virtual-room element names
 * that setVirtualRoomProperty reads, and every method is static with no state kept between calls.
 */
package com.calmelio.ctm.icm.xmlapi.directory;

import com.calmelio.ctm.conference.RecordingMode;
import com.calmelio.ctm.conference.StreamingMode;
import com.calmelio.ctm.conference.WaitingRoomMode;
import com.calmelio.ctm.directory.AccountStatus;
import com.calmelio.ctm.directory.Directory;
import com.calmelio.ctm.directory.RecordingPolicy;
import com.calmelio.ctm.directory.TerminalType;
import com.calmelio.ctm.directory.UserRole;
import com.calmelio.ctm.directory.VirtualRoom;
import com.calmelio.ctm.directory.impl.AddressBookEntry;
import com.calmelio.ctm.directory.impl.AlternativeLoginID;
import com.calmelio.ctm.directory.impl.DirectoryUser;
import com.calmelio.ctm.directory.impl.DualTerminal;
import com.calmelio.ctm.directory.impl.ExternalDirectory;
import com.calmelio.ctm.directory.impl.GenericPerson;
import com.calmelio.ctm.directory.impl.GlobalDirectorySettings;
import com.calmelio.ctm.directory.impl.H320Terminal;
import com.calmelio.ctm.directory.impl.H323Terminal;
import com.calmelio.ctm.directory.impl.LocationInfo;
import com.calmelio.ctm.directory.impl.MeetingTypeInfo;
import com.calmelio.ctm.directory.impl.MobileTerminal;
import com.calmelio.ctm.directory.impl.OrganizationInfo;
import com.calmelio.ctm.directory.impl.SIPTerminal;
import com.calmelio.ctm.directory.impl.VirtualRoomInfo;
import com.calmelio.ctm.directory.impl.VirtualRoomVisibilityInfo;
import com.calmelio.ctm.util.StringUtils;
import com.calmelio.ctm.util.XmlBuilder;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps every directory-side conversion in one final class with a private constructor, so callers
 * use the static methods directly and no instance state exists.
 */
public final class XMLAPIHelper {

	/**
	 * Delegates to the shared com.calmelio.ctm.xmlapi.XMLAPIHelper, so decoding behaviour is
	 * defined there.
	 */
	public static final String parseBase64EncodedValue(String value) {
		return com.calmelio.ctm.xmlapi.XMLAPIHelper.parseBase64EncodedValue(value);
	}

	/**
	 * Used only for TelePresence below, whereas most other boolean flags in this class go through
	 * StringUtils.getBooleanFromString, so the two kinds of flag may accept different spellings.
	 */
	public static final boolean parseBooleanValue(String value) {
		return com.calmelio.ctm.xmlapi.XMLAPIHelper.parseBooleanValue(value);
	}

	/**
	 * Casts the shared parseEnumValue result to the constants enum; how an unrecognised string is
	 * handled is decided by that shared method, not here.
	 */
	public static final XMLAPIConstants.ListResultType parseListResultType(String value) {
		return (XMLAPIConstants.ListResultType)com.calmelio.ctm.xmlapi.XMLAPIHelper.parseEnumValue(XMLAPIConstants.ListResultType.class, value);
	}

	/**
	 * Feeds every SnapshotTimestamp key below, and each setter stores the result through
	 * setLastModified.
	 */
	public static final long parseLongValue(String value) {
		return com.calmelio.ctm.xmlapi.XMLAPIHelper.parseLongValue(value);
	}

	public static final AccountStatus parseAccountStatus(String value) {
		return com.calmelio.ctm.xmlapi.XMLAPIHelper.parseEnumValue(AccountStatus.class, value);
	}

	/**
	 * Used for the Type key in setDirectoryProperty.
	 */
	public static final Directory.Type parseDirectoryType(String value) {
		return com.calmelio.ctm.xmlapi.XMLAPIHelper.parseEnumValue(Directory.Type.class, value);
	}

	public static final XMLAPIConstants.OperationType parseOperationType(String value) {
		return (XMLAPIConstants.OperationType)com.calmelio.ctm.xmlapi.XMLAPIHelper.parseEnumValue(XMLAPIConstants.OperationType.class, value);
	}

	public static final RecordingMode parseRecordingMode(String value) {
		return com.calmelio.ctm.xmlapi.XMLAPIHelper.parseEnumValue(RecordingMode.class, value);
	}

	public static final RecordingPolicy parseRecordingPolicy(String value) {
		return com.calmelio.ctm.xmlapi.XMLAPIHelper.parseEnumValue(RecordingPolicy.class, value);
	}

	public static final StreamingMode parseStreamingMode(String value) {
		return com.calmelio.ctm.xmlapi.XMLAPIHelper.parseEnumValue(StreamingMode.class, value);
	}
	
	public static final UserRole parseUserRole(String value) {
		return com.calmelio.ctm.xmlapi.XMLAPIHelper.parseEnumValue(UserRole.class, value);
	}

	/**
	 * Returns true only when the string names the VISIBLE constant exactly, since Enum.valueOf is
	 * case-sensitive. For example "VISIBLE" gives true, any other constant name gives false, and
	 * an unknown string such as "visible" is logged at SEVERE and also gives false. A null value
	 * makes valueOf throw NullPointerException, which is not caught here and reaches the caller.
	 */
	public static final boolean parseVisibilityType(String value) {
		try {
			return XMLAPIConstants.VisibilityType.valueOf(value) == XMLAPIConstants.VisibilityType.VISIBLE;
		} catch (final IllegalArgumentException e) {
			Logger.getLogger(XMLAPIHelper.class.getPackage().getName()).log(Level.SEVERE, "Unknown visibility type: " + value, e);
		}

		return false;
	}

	public static final WaitingRoomMode parseWaitingRoomMode(String value) {
		return com.calmelio.ctm.xmlapi.XMLAPIHelper.parseEnumValue(WaitingRoomMode.class, value);
	}

	/**
	 * Like every set*Property method, this matches name with case-sensitive String.equals, so a
	 * null name throws NullPointerException and a name differing only in case falls to the warning
	 * branch. Unmatched names are logged without their value and leave the target unchanged.
	 */
	public static final void setAddressBookItemProperty(String name, String value, AddressBookEntry addressBookItem) {
		if (name.equals("EntityID")) {
			addressBookItem.setID(value);
		} else if (name.equals("Imported")) {
			addressBookItem.setImported(StringUtils.getBooleanFromString(value, false));
		} else {
			Logger.getLogger(XMLAPIHelper.class.getPackage().getName()).log(Level.WARNING, "Unknown property: " + name);
		}
	}

	/**
	 * LDAPAttribute supplies the attribute name and LoginID its value, so one alternative login is
	 * built from two separate calls that can come in either order.
	 */
	public static final void setAlternativeLoginIDProperty(String name, String value, AlternativeLoginID alternativeLoginID) {
		if (name.equals("LDAPAttribute")) {
			alternativeLoginID.setAttributeName(value);
		} else if (name.equals("LoginID")) {
			alternativeLoginID.setAttributeValue(value);
		} else {
			Logger.getLogger(XMLAPIHelper.class.getPackage().getName()).log(Level.WARNING, "Unknown property: " + name);
		}
	}

	public static final void setDirectoryProperty(String name, String value, ExternalDirectory directory) {
		if (name.equals("EntityID")) {
			directory.setID(value);
		} else if (name.equals("Host")) {
			directory.setHost(value);
		} else if (name.equals("SearchBase")) {
			// SearchBase goes to an add method rather than a setter, so each SearchBase element is
			// handed over separately instead of being stored in a single field.
			directory.addSearchBase(value);
		} else if (name.equals("Type")) {
			directory.setType(parseDirectoryType(value));
		} else {
			Logger.getLogger(XMLAPIHelper.class.getPackage().getName()).log(Level.WARNING, "Unknown property: " + name);
		}
	}

	/**
	 * All six permission keys are read with StringUtils.getBooleanFromString with false as the
	 * second argument, while MaxBandwidth is stored as the raw string with no numeric parsing.
	 */
	public static final void setGlobalSettingsProperty(String name, String value, GlobalDirectorySettings settings) {
		if (name.equals("EnableUserAuthentication")) {
			settings.setEnableUserAuthentication(StringUtils.getBooleanFromString(value, false));
		} else if (name.equals("AllowGuestsAccessMeeting")) {
			settings.setAllowGuestsAccessMeeting(StringUtils.getBooleanFromString(value, false));
		} else if (name.equals("AllowGuestsAccessStartRecording")) {
			settings.setAllowGuestsAccessStartRecording(StringUtils.getBooleanFromString(value, false));
		} else if (name.equals("AllowGuestsAccessWatchRecording")) {
			settings.setAllowGuestsAccessWatchRecording(StringUtils.getBooleanFromString(value, false));
		} else if (name.equals("AllowGuestsAccessWebcasts")) {
			settings.setAllowGuestsAccessWebcasts(StringUtils.getBooleanFromString(value, false));
		} else if (name.equals("OnlyAuthenticatedUserCanInvite")) {
			settings.setOnlyAuthenticatedUserCanInvite(StringUtils.getBooleanFromString(value, false));
		} else if (name.equals("MaxBandwidth")) {
			settings.setMaxBandwidth(value);
		} else {
			Logger.getLogger(XMLAPIHelper.class.getPackage().getName()).log(Level.WARNING, "Unknown property: " + name);
		}
	}

	/**
	 * The Prefix key maps to setServicePrefix, so element names and setter names differ here;
	 * callers must pass the XML name.
	 */
	public static final void setMeetingTypeProperty(String name, String value, MeetingTypeInfo meetingType) {
		if (name.equals("EntityID")) {
			meetingType.setID(value);
		} else if (name.equals("Prefix")) {
			meetingType.setServicePrefix(value);
		} else if (name.equals("Name")) {
			meetingType.setName(value);
		} else if (name.equals("Description")) {
			meetingType.setDescription(value);
		} else {
			Logger.getLogger(XMLAPIHelper.class.getPackage().getName()).log(Level.WARNING, "Unknown property: " + name);
		}
	}

	public static final void setOrganizationProperty(String name, String value, OrganizationInfo organization) {
		if (name.equals("EntityID")) {
			organization.setID(value);
		} else if (name.equals("Alias")) {
			organization.setAlias(value);
		} else if (name.equals("Name")) {
			organization.setName(value);
		} else {
			Logger.getLogger(XMLAPIHelper.class.getPackage().getName()).log(Level.WARNING, "Unknown property: " + name);
		}
	}

	/**
	 * Shares its EntityID, EMailAddress, FirstName and LastName keys with setUserProperty, which
	 * handles those four plus the user-only keys.
	 */
	public static final void setPersonProperty(String name, String value, GenericPerson person) {
		if (name.equals("EntityID")) {
			person.setID(value);
		} else if (name.equals("EMailAddress")) {
			person.setEmailAddress(value);
		} else if (name.equals("FirstName")) {
			person.setFirstName(value);
		} else if (name.equals("LastName")) {
			person.setLastName(value);
		} else {
			Logger.getLogger(XMLAPIHelper.class.getPackage().getName()).log(Level.WARNING, "Unknown property: " + name);
		}
	}

	/**
	 * Number is stored through setH323Address. This method also serves as the non-H320 branch of
	 * setDualTerminalProperty, so keys added here reach dual terminals too.
	 */
	public static final void setH323TerminalProperty(String name, String value, H323Terminal terminal) {
		if (name.equals("EntityID")) {
			terminal.setID(value);
		} else if (name.equals("Name")) {
			terminal.setName(value);
		} else if (name.equals("Description")) {
			terminal.setDescription(value);
		} else if (name.equals("Bandwidth")) {
			terminal.setBandwidth(value);
		} else if (name.equals("Number")) {
			terminal.setH323Address(value);
		} else if (name.equals("TelePresence")) {
			// TelePresence uses parseBooleanValue rather than getBooleanFromString, so its
			// accepted spellings follow the shared helper.
			terminal.setTelepresence(parseBooleanValue(value));
		} else if (name.equals("SnapshotTimestamp")) {
			terminal.setLastModified(parseLongValue(value));
		} else {
			Logger.getLogger(XMLAPIHelper.class.getPackage().getName()).log(Level.WARNING, "Unknown property: " + name);
		}
	}

	/**
	 * Uses the same key set as the H323 setter, except that SIPURI takes the place of Number.
	 */
	public static final void setSIPTerminalProperty(String name, String value, SIPTerminal terminal) {
		if (name.equals("EntityID")) {
			terminal.setID(value);
		} else if (name.equals("Name")) {
			terminal.setName(value);
		} else if (name.equals("Description")) {
			terminal.setDescription(value);
		} else if (name.equals("Bandwidth")) {
			terminal.setBandwidth(value);
		} else if (name.equals("SIPURI")) {
			terminal.setSIPURI(value);
		} else if (name.equals("TelePresence")) {
			terminal.setTelepresence(parseBooleanValue(value));
		} else if (name.equals("SnapshotTimestamp")) {
			terminal.setLastModified(parseLongValue(value));
		} else {
			Logger.getLogger(XMLAPIHelper.class.getPackage().getName()).log(Level.WARNING, "Unknown property: " + name);
		}
	}

	/**
	 * Number maps to setPhoneNumber here, and ThirdGeneration is read with getBooleanFromString;
	 * this terminal kind has no TelePresence key.
	 */
	public static final void setMobileTerminalProperty(String name, String value, MobileTerminal terminal) {
		if (name.equals("EntityID")) {
			terminal.setID(value);
		} else if (name.equals("Name")) {
			terminal.setName(value);
		} else if (name.equals("Description")) {
			terminal.setDescription(value);
		} else if (name.equals("Bandwidth")) {
			terminal.setBandwidth(value);
		} else if (name.equals("AreaCode")) {
			terminal.setAreaCode(value);
		} else if (name.equals("CountryCode")) {
			terminal.setCountryCode(value);
		} else if (name.equals("Number")) {
			terminal.setPhoneNumber(value);
		} else if (name.equals("SnapshotTimestamp")) {
			terminal.setLastModified(parseLongValue(value));
		} else if (name.equals("ThirdGeneration")) {
			terminal.set3G(StringUtils.getBooleanFromString(value, false));
		} else {
			Logger.getLogger(XMLAPIHelper.class.getPackage().getName()).log(Level.WARNING, "Unknown property: " + name);
		}
	}

	/**
	 * Number is stored through setISDNNumber, and RestrictedMode is a boolean read with
	 * getBooleanFromString.
	 */
	public static final void setH320TerminalProperty(String name, String value, H320Terminal terminal) {
		if (name.equals("EntityID")) {
			terminal.setID(value);
		} else if (name.equals("Name")) {
			terminal.setName(value);
		} else if (name.equals("Description")) {
			terminal.setDescription(value);
		} else if (name.equals("Bandwidth")) {
			terminal.setBandwidth(value);
		} else if (name.equals("AreaCode")) {
			terminal.setAreaCode(value);
		} else if (name.equals("CountryCode")) {
			terminal.setCountryCode(value);
		} else if (name.equals("Number")) {
			terminal.setISDNNumber(value);
		} else if (name.equals("RestrictedMode")) {
			terminal.setRestrictedMode(StringUtils.getBooleanFromString(value, false));
		} else if (name.equals("SnapshotTimestamp")) {
			terminal.setLastModified(parseLongValue(value));
		} else {
			Logger.getLogger(XMLAPIHelper.class.getPackage().getName()).log(Level.WARNING, "Unknown property: " + name);
		}
	}

	/**
	 * Routes by parent, the enclosing element name. When parent equals
	 * TerminalType.H320.toString(), the ISDN-side keys are applied; any other parent is delegated
	 * to setH323TerminalProperty, which compiles because DualTerminal can be passed as an
	 * H323Terminal. For example, Bandwidth under the H320 parent goes to setISDNBandwidth, while
	 * Bandwidth under any other parent goes to setBandwidth. A null parent throws
	 * NullPointerException.
	 */
	public static final void setDualTerminalProperty(String name, String value, String parent, DualTerminal terminal) {
		if (parent.equals(TerminalType.H320.toString())) {
			if (name.equals("Bandwidth")) {
				terminal.setISDNBandwidth(value);
			} else if (name.equals("AreaCode")) {
				terminal.setAreaCode(value);
			} else if (name.equals("CountryCode")) {
				terminal.setCountryCode(value);
			} else if (name.equals("Number")) {
				terminal.setISDNNumber(value);
			} else if (name.equals("RestrictedMode")) {
				terminal.setRestrictedMode(StringUtils.getBooleanFromString(value, false));
			} else if (name.equals("SnapshotTimestamp")) {
				terminal.setLastModified(parseLongValue(value));
			} else {
				// EntityID, Name and Description under the H320 parent land here and are only
				// logged, so those keys must arrive under another parent to be stored.
				Logger.getLogger(XMLAPIHelper.class.getPackage().getName()).log(Level.WARNING, "Unknown property: " + name);
			}
		} else {
			setH323TerminalProperty(name, value, terminal);
		}
	}

	public static final void setLocationProperty(String name, String value, LocationInfo location) {
		if (name.equals("EntityID")) {
			location.setID(value);
		} else if (name.equals("Name")) {
			location.setName(value);
		} else {
			Logger.getLogger(XMLAPIHelper.class.getPackage().getName()).log(Level.WARNING, "Unknown property: " + name);
		}
	}

	/**
	 * The largest dispatcher. Status, Role and RecordingPolicy go through the shared enum parsers,
	 * SnapshotTimestamp goes through parseLongValue, and every Allow* and SystemAdmin flag goes
	 * through getBooleanFromString. The remaining keys, including MaxBandwidth, are stored as raw
	 * strings.
	 */
	public static final void setUserProperty(String name, String value, DirectoryUser user) {
		if (name.equals("EntityID")) {
			user.setID(value);
		} else if (name.equals("EMailAddress")) {
			user.setEmailAddress(value);
		} else if (name.equals("FirstName")) {
			user.setFirstName(value);
		} else if (name.equals("LastName")) {
			user.setLastName(value);
		} else if (name.equals("LoginID")) {
			// LoginID is stored as the login name here, whereas the same key in
			// setAlternativeLoginIDProperty sets the attribute value.
			user.setLoginName(value);
		} else if (name.equals("Status")) {
			user.setAccountStatus(parseAccountStatus(value));
		} else if (name.equals("TelephoneOffice")) {
			user.setOfficePhone(value);
		} else if (name.equals("TelephoneMobile")) {
			user.setMobilePhone(value);
		} else if (name.equals("TimeZone")) {
			user.setTimeZone(value);
		} else if (name.equals("Role")) {
			user.setRole(parseUserRole(value));
		} else if (name.equals("RecordingPolicy")) {
			user.setRecordingPolicy(parseRecordingPolicy(value));
		} else if (name.equals("SnapshotTimestamp")) {
			user.setLastModified(parseLongValue(value));
		} else if (name.equals("AllowLogin")) {
			user.setAllowLogin(StringUtils.getBooleanFromString(value, false));
		} else if (name.equals("AllowMobileLogin")) {
			user.setAllowMobileLogin(StringUtils.getBooleanFromString(value, false));
		} else if (name.equals("MaxBandwidth")) {
			user.setMaxBandwidth(value);
		} else if (name.equals("DirectoryID")) {
			user.setDirectoryID(value);
		} else if (name.equals("DN")) {
			user.setDN(value);
		} else if (name.equals("SIPURI")) {
			user.setSIPURI(value);
		} else if (name.equals("AllowBasicSchedule")) {
			user.setAllowBasicSchedule(StringUtils.getBooleanFromString(value, false));
		} else if (name.equals("AllowAdvancedSchedule")) {
			user.setAllowAdvancedSchedule(StringUtils.getBooleanFromString(value, false));
		} else if (name.equals("AllowStreamMeeting")) {
			user.setAllowStreamMeeting(StringUtils.getBooleanFromString(value, false));
		} else if (name.equals("AllowAccessAdminPortal")) {
			user.setAllowAccessAdminPortal(StringUtils.getBooleanFromString(value, false));
		} else if (name.equals("AllowWriteInAdminPortal")) {
			user.setAllowWriteInAdminPortal(StringUtils.getBooleanFromString(value, false));
		} else if (name.equals("AllowViewAllMeetingsInUserPortal")) {
			user.setAllowViewAllMeetingsInUserPortal(StringUtils.getBooleanFromString(value, false));
		} else if (name.equals("AllowUseOthersVirtualRoom")) {
			user.setAllowUseOthersVirtualRoom(StringUtils.getBooleanFromString(value, false));
		} else if (name.equals("SystemAdmin")) {
			user.setSystemAdmin(StringUtils.getBooleanFromString(value, false));
		} else {
			Logger.getLogger(XMLAPIHelper.class.getPackage().getName()).log(Level.WARNING, "Unknown property: " + name);
		}
	}

	/**
	 * Accepts exactly the element names that writeVirtualRoomProperties emits, so a written room
	 * can be read back field for field; keep the two methods in step when adding a key.
	 */
	public static final void setVirtualRoomProperty(String name, String value, VirtualRoomInfo virtualRoom) {
		if (name.equals("EntityID")) {
			virtualRoom.setID(value);
		} else if (name.equals("Name")) {
			virtualRoom.setName(value);
		} else if (name.equals("MeetingTypeID")) {
			virtualRoom.setMeetingTypeID(value);
		} else if (name.equals("Number")) {
			virtualRoom.setNumber(value);
		} else if (name.equals("MeetingPin")) {
			// Both PIN keys are Base64-decoded through the shared helper, mirroring
			// writeBase64EncodedValue on output.
			virtualRoom.setMeetingPIN(parseBase64EncodedValue(value));
		} else if (name.equals("ModeratorPin")) {
			virtualRoom.setModeratorPIN(parseBase64EncodedValue(value));
		} else if (name.equals("WaitingRoomStatus")) {
			virtualRoom.setWaitingRoomMode(XMLAPIHelper.parseWaitingRoomMode(value));
		} else if (name.equals("RecordingStatus")) {
			virtualRoom.setRecordingMode(XMLAPIHelper.parseRecordingMode(value));
		} else if (name.equals("StreamingStatus")) {
			virtualRoom.setStreamingMode(XMLAPIHelper.parseStreamingMode(value));
		} else if (name.equals("Description")) {
			virtualRoom.setDescription(value);
		} else if (name.equals("OneTimePinRequired")) {
			virtualRoom.setOneTimePINRequired(StringUtils.getBooleanFromString(value, false));
		} else {
			Logger.getLogger(XMLAPIHelper.class.getPackage().getName()).log(Level.WARNING, "Unknown property: " + name);
		}
	}

	/**
	 * Each key becomes a boolean through parseVisibilityType, so an unknown visibility string
	 * marks that field as not visible rather than failing the parse.
	 */
	public static final void setVirtualRoomVisibilityProperty(String name, String value, VirtualRoomVisibilityInfo virtualRoomVisibility) {
		if (name.equals("PIN")) {
			virtualRoomVisibility.setPINVisible(XMLAPIHelper.parseVisibilityType(value));
		} else if (name.equals("WaitingRoom")) {
			virtualRoomVisibility.setWaitingRoomModeVisible(XMLAPIHelper.parseVisibilityType(value));
		} else if (name.equals("RecordMeeting")) {
			virtualRoomVisibility.setRecordingModeVisible(XMLAPIHelper.parseVisibilityType(value));
		} else if (name.equals("Streaming")) {
			virtualRoomVisibility.setStreamingModeVisible(XMLAPIHelper.parseVisibilityType(value));
		} else if (name.equals("Description")) {
			virtualRoomVisibility.setDescriptionVisible(XMLAPIHelper.parseVisibilityType(value));
		} else {
			Logger.getLogger(XMLAPIHelper.class.getPackage().getName()).log(Level.WARNING, "Unknown property: " + name);
		}
	}

    /**
     * Counterpart of parseBase64EncodedValue; the encoding and element format are defined by the
     * shared helper.
     */
    public static final void writeBase64EncodedValue(String name, String value, XmlBuilder xmlBuilder) {
        com.calmelio.ctm.xmlapi.XMLAPIHelper.writeBase64EncodedValue(name, value, xmlBuilder);
    }

	/**
	 * Writes one element called name that wraps the room's fields in a fixed order, opening and
	 * closing with the same name so the builder's nesting stays balanced. EntityID, Name, Number
	 * and the three mode nodes are always written, so the three modes must be non-null because
	 * toString is called on them.
	 */
	public static final void writeVirtualRoomProperties(String name, VirtualRoom virtualRoom, XmlBuilder xmlBuilder) {
		xmlBuilder.openNode(name);

		xmlBuilder.writeNode("EntityID", virtualRoom.getID());
		xmlBuilder.writeNode("Name", virtualRoom.getName());

		// MeetingTypeID, both PINs and Description are skipped when null, so a reader sees no
		// element and leaves the target's field as it was.
		String value = virtualRoom.getMeetingTypeID();
		if (null != value) {
			xmlBuilder.writeNode("MeetingTypeID", value);
		}

		xmlBuilder.writeNode("Number", virtualRoom.getNumber());

		value = virtualRoom.getMeetingPIN();
		if (null != value) {
            XMLAPIHelper.writeBase64EncodedValue("MeetingPin", value, xmlBuilder);
		}

		value = virtualRoom.getModeratorPIN();
		if (null != value) {
            XMLAPIHelper.writeBase64EncodedValue("ModeratorPin", value, xmlBuilder);
		}

		xmlBuilder.writeNode("WaitingRoomStatus", virtualRoom.getWaitingRoomMode().toString());
		xmlBuilder.writeNode("RecordingStatus", virtualRoom.getRecordingMode().toString());
		xmlBuilder.writeNode("StreamingStatus", virtualRoom.getStreamingMode().toString());

		value = virtualRoom.getDescription();
		if (null != value) {
			xmlBuilder.writeNode("Description", value);
		}

		// OneTimePinRequired appears only when true. When the element is absent, the reader never
		// calls setOneTimePINRequired, so false is carried by omission rather than by a written
		// value.
		if (virtualRoom.isOneTimePINRequired()) {
			xmlBuilder.writeNode("OneTimePinRequired", true);
		}

		xmlBuilder.closeNode(name);
	}
	
	/**
	 * The private constructor keeps the class from being instantiated, since all its behaviour is
	 * static.
	 */
	private XMLAPIHelper() { /* empty */ }
}
