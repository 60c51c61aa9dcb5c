package com.calmelio.ctm.icm.xmlapi.schedule;

/**
 * The ICM XML API constants used when dealing with ICM.
 */
public final class XMLAPIConstants {
	/**
	 * MEETING, TERMINAL and USER are taken from these constant names. ScheduleRequest writes the
	 * same names as EntityType text, and responses are parsed back into this enum. Renaming a
	 * constant changes the tag, the request text and the values accepted when parsing.
	 */
	public enum EntityType {
		Meeting, Terminal, User
	}

	/** meeting tag */
	public static final String MEETING = EntityType.Meeting.name();

	/** terminal tag */
	public static final String TERMINAL = EntityType.Terminal.name();

	/** user tag */
	public static final String USER = EntityType.User.name();

	/** invitee tag */
	public static final String INVITEE = "Invitee";

	/** name tag */
	public static final String NAME = "Name";

	/** first name tag */
	public static final String FIRSTNAME = "FirstName";

	/** last name tag */
	public static final String LASTNAME = "LastName";

	/** isExternal tag */
	public static final String ISEXTERNAL = "IsExternal";

	/** isDialIn tag */
	public static final String ISDIALIN = "IsDialIn";

	/** isController tag */
	public static final String ISCONTROLLER = "IsController";

	/** isHost tag */
	public static final String ISHOST = "IsHost";

	/** isOrganizer tag */
	public static final String ISORGANIZER = "IsOrganizer";

	/** isOwner tag */
	public static final String ISOWNER = "IsOwner";

	/** request ID tag */
	public static final String REQUESTID = "RequestID";

	/** entity ID tag */
	public static final String ENTITYID = "EntityID";

	/** entity type tag */
	public static final String ENTITYTYPE = "EntityType";

	/** end time tag */
	public static final String ENDTIME = "EndTime";

	/** start time tag */
	public static final String STARTTIME = "StartTime";

	/** organization tag */
	public static final String ORGANIZATION = "Organization";

	/** recurrent ID tag */
	public static final String RECURRENTID = "RecurrentId";

	/** ID tag */
	public static final String ID = "ID";

	/** dial number tag */
	public static final String DIALNUMBER = "DialNumber";

	/** subject tag */
	public static final String SUBJECT = "Subject";

	/** duration tag */
	public static final String DURATION = "Duration";

	/** location tag */
	public static final String LOCATION = "Location";

	/** zone prefix tag */
	public static final String ZONEPREFIX = "ZonePrefix";

	/** access info tag */
	public static final String ACCESSINFO = "AccessInfo";

	/** IP terminal tag */
	public static final String IPTERMINALACCESS = "IPTerminalAccess";

	/** phone access tag */
	public static final String PHONEACCESS = "PhoneAccess";

	/** desktop access tag */
	public static final String DESKTOPACCESS = "DesktopAccess";

	/** request tag */
	public static final String RETRIEVE_SCHEDULE_REQUEST = "Retrieve_Schedule_Request";

	/** response tag */
	public static final String RETRIEVE_SCHEDULE_RESPONSE = "Retrieve_Schedule_Response";

	/**
	 * Prevents anybody from ever sub-classing this class, or instantiating it from outside.
	 */
	private XMLAPIConstants() {
	}
}
