// Stand-in for the Sametime SDK (com.lotus.sametime): texts of the reason codes the stand-in community reports.
package com.lotus.sametime.core.constants;

public class STError {

	public static final int ST_OK = 0;
	public static final int ST_CONNECT_FAILED = 0x80000001;
	public static final int ST_CONNECTION_BROKEN = 0x80000002;
	public static final int ST_PLACE_NOT_FOUND = 0x81000001;
	public static final int ST_ACTIVITY_NOT_FOUND = 0x81000002;
	public static final int ST_NO_SERVER_APP = 0x81000003;
	public static final int ST_USER_NOT_FOUND = 0x82000001;
	/** the activity is in the place already */
	public static final int ST_ACTIVITY_EXISTS = 0x81060000;

	public static String getMessageString(int reason) {
		switch (reason) {
			case ST_OK: return "Success";
			case ST_CONNECT_FAILED: return "Could not connect to the community server";
			case ST_CONNECTION_BROKEN: return "Connection to the community server lost";
			case ST_PLACE_NOT_FOUND: return "No such place";
			case ST_ACTIVITY_NOT_FOUND: return "No such activity in the place";
			case ST_NO_SERVER_APP: return "No server application provides the activity";
			case ST_USER_NOT_FOUND: return "No such user";
			case ST_ACTIVITY_EXISTS: return "Activity already exists in the place";
			default: return "Error 0x" + Integer.toHexString(reason);
		}
	}
}
