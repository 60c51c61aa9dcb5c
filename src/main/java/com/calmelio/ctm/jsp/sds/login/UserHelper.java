package com.calmelio.ctm.jsp.sds.login;

import com.calmelio.ctm.authentication.errors.AccountNotLicensedException;
import com.calmelio.ctm.core.settings.ISettingsMgr;
import com.calmelio.ctm.directory.GlobalSettings;
import com.calmelio.ctm.directory.User;
import com.calmelio.ctm.directory.VirtualRoom;
import com.calmelio.ctm.directory.sds.UnknownGlobalSettings;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.errors.InternalServerErrorException;
import com.calmelio.ctm.httpapi.errors.LoginFailedException;
import com.calmelio.ctm.httpapi.errors.NotAuthorizedException;
import com.calmelio.ctm.httpapi.sds.Helper;
import com.calmelio.ctm.jsp.sds.Settings;
import com.calmelio.ctm.recording.IRecordedMeeting;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.sds.DeploymentType;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.security.auth.login.AccountLockedException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Per-request view of the session's Authentication. The session is read once, in the constructor;
 * global settings are fetched once per helper.
 */
public class UserHelper
{
	/**
	 * The session key is the Authentication class name; the key used here and in canAttemptSSO
	 * must match.
	 */
	private static final String ATTR_AUTH = Authentication.class.getName();

	private boolean bIsSSOLogin = false;

	private Authentication oAuthentication       = null;
	private GlobalSettings oGlobalSettings       = null;
	private HttpServletRequest m_request         = null;


	public UserHelper(final HttpServletRequest request)
	{
		m_request = request;

		// getSession(false) means constructing a helper never creates a session. Without one the
		// user is anonymous and the getters return null.
		final HttpSession session = request.getSession(false);
		if (null != session) {
			oAuthentication = (Authentication)session.getAttribute(ATTR_AUTH);
			// The SSO flag is read once here and does not follow later session changes.
			bIsSSOLogin = (session.getAttribute("com.calmelio.ctm.sso.ntlm.SSOFilter.SSO_LOGIN") != null);
		}
	}

	/**
	 * Checks if the user is the owner of a recording by comparing the recording's owner ID to the
	 * user ID of the Authentication object.
	 * 
	 * @return true if the recording has an owner and the owner's ID is equal to the
	 *         authenticated user's ID, false otherwise.
	 */
	public boolean isRecordingOwner(IRecordedMeeting recording)
	{
		String sOwnerID = recording.getOwnerID();
		// A recording without an owner is never owned. An anonymous user has a null ID, so the
		// comparison fails too.
		return (null != sOwnerID && sOwnerID.equals(getUserID()));
	}

	/**
	 * Returns true if the authentication against the user's credentials is enabled for the
	 * user's organization.
	 * 
	 * @return true if the authentication against the user's credentials is enabled for the
	 *         user's organization.
	 * 
	 * @throws InternalServerErrorException
	 */
	public boolean isAuthenticationEnabled()
	throws InternalServerErrorException
	{
		return getCachedGlobalSettings().getEnableUserAuthentication();
	}
	
	/**
	 * Returns true if meeting and recording information should not be exposed, which is the case
	 * when the global settings of the organization are unknown.
	 * 
	 * @return true if the meeting and recording information should be hidden.
	 * @throws InternalServerErrorException
	 */
	public boolean isAuthorizationLimited()
	throws InternalServerErrorException
	{
		// Limited only when the directory returned UnknownGlobalSettings for the user's
		// organization.
		return getCachedGlobalSettings() instanceof UnknownGlobalSettings;
	}

	
	/**
	 * Checks if the user is a valid user.
	 * 
	 * @return true if the user is a valid user
	 */
	private boolean isValidUser() {
		return ((null != oAuthentication) && (oAuthentication.isValidUser()));
	}
	
	/**
	 * Checks if the user is properly logged in *and* his credentials are fine.
	 * 
	 * @return true if the session has valid user credentials, false otherwise
	 */
	public boolean isLoggedIn() {
		return isValidUser();
	}

	public boolean isSSOLogin() {
		return bIsSSOLogin;
	}

	/**
	 * Returns the user's display name if the user is a valid user. The display name is of the "first
	 * last" format.
	 * 
	 * @return the user's display name.
	 */
	public String getDisplayName() {
		// Uses the request's preferred locales, in the order the client sent them.
		return ((null != oAuthentication) && (!oAuthentication.isEmpty())) ? oAuthentication.getDisplayName(m_request.getLocales()) : null;
	}

	/**
	 * Returns the user's display name if the user is a valid user. The display name is of the "first
	 * last" format.
	 * 
	 * @return the user's display name.
	 */
	public String getDisplayName(final Locale locale) {
		return ((null != oAuthentication) && (!oAuthentication.isEmpty())) ? oAuthentication.getDisplayName(locale) : null;
	}

	/**
	 * Returns the user's login name if the user is a valid user, null otherwise.
	 * 
	 * @return the user's login name if the user is a valid user, null otherwise.
	 */
	public String getLoginName() {
		return ((null != oAuthentication) && (!oAuthentication.isEmpty())) ? oAuthentication.getLoginName() : null;
	}

	/**
	 * Returns the organization alias if the user is a valid user, null otherwise.
	 * 
	 * @return the organization alias if the user is a valid user, null otherwise.
	 */
	public String getOrganizationAlias() {
		return ((null != oAuthentication) && (!oAuthentication.isEmpty())) ? oAuthentication.getOrganizationAlias() : null;
	}

	/**
	 * Returns the organization ID if the user is a valid user, null otherwise.
	 * 
	 * @return the organization ID if the user is a valid user, null otherwise.
	 */
	public String getOrganizationID() {
		return ((null != oAuthentication) && (!oAuthentication.isEmpty())) ? oAuthentication.getOrganizationID() : null;
	}

	/**
	 * Returns the user ID if the user is a valid user, null otherwise.
	 * 
	 * @return the user ID if the user is a valid user, null otherwise.
	 */
	public String getUserID() {
		// These getters test isEmpty(), not isValidUser(). A non-empty Authentication that is not
		// a valid user still yields its IDs and names.
		return ((null != oAuthentication) && (!oAuthentication.isEmpty())) ? oAuthentication.getUserID() : null;
	}

	/**
	 * Checks if the user has any virtual rooms associated.
	 * 
	 * @return true if the user has any virtual rooms
	 */
	public boolean hasVirtualRoom()
	throws InternalServerErrorException
	{
		final VirtualRoom[] rooms = getVirtualRooms();
		// Null and an empty array both mean the user has no room.
		return ((null != rooms) && (0 != rooms.length));
	}

	/**
	 * Returns an array of the virtual rooms that belong to an authenticated user.
	 * 
	 * @return an array of virtual rooms belonging to the user or null if the user is not
	 *         a valid user or could not be found
	 * 
	 * @throws InternalServerErrorException
	 */
	public VirtualRoom[] getVirtualRooms()
	throws InternalServerErrorException
	{
		// Rooms require a valid user, while getUser() only needs a user ID.
		if (isValidUser()) {
			final User user = getUser();
			if (null != user) {
				return user.getVirtualRooms();
			}
		}

		return null;
	}

	/**
	 * Returns the stored user object associated with the authenticated user (if the user is
	 * authenticated). If not, null is returned.
	 * 
	 * @return the user object associated with the authenticated user.
	 * 
	 * @throws InternalServerErrorException
	 */
	public User getUser()
	throws InternalServerErrorException
	{
		// get the user ID
		final String sUserID = getUserID();

		// if the user ID has been found
		if (null != sUserID) {
			// Any failure, including looking up the organization's directory agent, is reported as
			// an internal server error.
			try {
				// get the user from the organization's directory agent
				return Helper.Directory.getDirectoryAgent(getOrganizationID()).getUser(sUserID);
			} catch (Throwable e) {
				throw new InternalServerErrorException("couldn't get user by login name", e);
			}
		}

		return null;
	}

	/**
	 * Returns true if the user (authenticated or not) can join a meeting.
	 * 
	 * <p>
	 * A user can join a meeting if:
	 * <ol>
	 *  <li>
	 *   the 'joinmeeting' key in the 'entry' section is set to true
	 *  </li>
	 *  <li>
	 *   we are not in 'P2P only' mode
	 *  </li>
	 *  <li>
	 *   user authentication is enabled and the user is a valid user, or guests are
	 *   allowed to access meetings
	 *  </li>
	 * </ol>
	 * 
	 * @return true if the user (authenticated or not) can join a meeting.
	 */
	public boolean canJoinMeeting()
	throws InternalServerErrorException
	{
		// get the settings manager
		final ISettingsMgr settings = Settings.getManager();

		// if join meeting is not turn on, or we are running the server in 'P2P only' mode, return false
		if (!settings.getPropertyAsBoolean("entry", "joinmeeting", true) || isP2POnly()) {
			// 'joinmeeting' defaults to true when absent, and P2P-only mode overrides it. Past
			// this point a valid user passes only when authentication is enabled; otherwise the
			// guest setting decides.
			return false;
		}

		// get the cached global settings
		final GlobalSettings global = getCachedGlobalSettings();

		// if user authentication is enabled and the user is a valid user, return true, otherwise the value of allowing guests access to the meeting
		return ((global.getEnableUserAuthentication() && isValidUser()) ? true : global.getAllowGuestsAccessMeeting());
	}

	/**
	 * Returns true if the user (authenticated or not) can watch a webcast.
	 * 
	 * <p>
	 * A user can watch a webcast if:
	 * <ol>
	 *  <li>
	 *   the 'watchwebcast' key in the 'entry' section is set to true
	 *  </li>
	 *  <li>
	 *   we are not in 'P2P only' mode
	 *  </li>
	 *  <li>
	 *   the 'webcasturl' key in the 'entry' section is set or a streaming server is present
	 *  </li>
	 *  <li>
	 *   user authentication is enabled and the user is a valid user, or guests are
	 *   allowed to access webcasts
	 *  </li>
	 * </ol>
	 * 
	 * @return true if the user (authenticated or not) can watch a webcast.
	 */
	public boolean canWatchWebcast()
	throws InternalServerErrorException
	{
		// get the settings manager
		final ISettingsMgr settings = Settings.getManager();

		// if watch webcast is not turn on, or we are running the server in 'P2P only' mode, or the
		// web cast base url setting is not present and no server is present
		// return false (user is not allowed to watch a webcast)
		if (!settings.getPropertyAsBoolean("entry", "watchwebcast", true) || isP2POnly() ||
				((settings.getProperty("entry", "webcasturl", null) == null) && !Settings.isServerTypePresent(IServer.Type.STREAMING))) {
			// A webcast needs a configured 'webcasturl' or a streaming server, the same sources
			// Settings.getWebcastURL uses. The server pool is queried only when the setting is
			// missing. With authentication disabled, even a valid user is subject to the guest
			// setting.
			return false;
		}

		// get the cached global settings
		final GlobalSettings global = getCachedGlobalSettings();

		// if user authentication is enabled and the user is a valid user, return true, otherwise the value of allowing guests access to webcasts
		return ((global.getEnableUserAuthentication() && isValidUser()) ? true : global.getAllowGuestsAccessWebcasts());
	}

	/**
	 * Returns true if the user (authenticated or not) can watch a recording.
	 * 
	 * <p>
	 * A user can watch a recording if:
	 * <ol>
	 *  <li>
	 *   the 'watchrecording' key in the 'entry' section is set to true
	 *  </li>
	 *  <li>
	 *   we are not in 'P2P only' mode
	 *  </li>
	 *  <li>
	 *   the 'recordingurl' key in the 'entry' section is set or a recording server is present
	 *  </li>
	 *  <li>
	 *   user authentication is enabled and the user is a valid user, or guests are
	 *   allowed to watch recordings
	 *  </li>
	 * </ol>
	 * 
	 * @return true if the user (authenticated or not) can watch a recording.
	 */
	public boolean canWatchRecording()
	throws InternalServerErrorException
	{
		// get the settings manager
		final ISettingsMgr settings = Settings.getManager();

		// if watch recording is not turn on, or we are running the server in 'P2P only' mode, or the
		// recording base url setting is not present and no server is present
		// return false (user is not allowed to watch a recording)
		if (!settings.getPropertyAsBoolean("entry", "watchrecording", true) || isP2POnly() ||
				((settings.getProperty("entry", "recordingurl", null) == null) && !Settings.isServerTypePresent(IServer.Type.RECORDING))) {
			// A recording needs a configured 'recordingurl' or a recording server, the same
			// sources Settings.getRecordingURL uses. The server pool is queried only when the
			// setting is missing.
			return false;
		}

		// get the cached global settings
		final GlobalSettings global = getCachedGlobalSettings();

		// if user authentication is enabled and the user is a valid user, return true, otherwise the value of allowing guests to watch recordings
		return ((global.getEnableUserAuthentication() && isValidUser()) ? true : global.getAllowGuestsAccessWatchRecording());
	}
	
	/**
	 * Checks if the configured deployment type is 'P2P only'.
	 * 
	 * @return true if the server is running in 'P2P only' mode
	 * 
	 * @throws InternalServerErrorException
	 */
	public boolean isP2POnly()
	throws InternalServerErrorException
	{
		// The deployment type is read from settings on every call and is not cached.
		return DeploymentType.P2P_ONLY == Settings.getDeploymentType();
	}

	/**
	 * Returns the global settings; this method will, if it hasn't been called before, save the global settings in a global variable.
	 * 
	 * @return the global settings
	 * 
	 * @throws InternalServerErrorException
	 */
	private GlobalSettings getCachedGlobalSettings()
	throws InternalServerErrorException
	{
		// if we haven't cached the global settings yet 
		if (null == oGlobalSettings) {
			// obtain and store the global settings
			oGlobalSettings = getGlobalSettings(getOrganizationID());
		}

		// return the stored object
		return oGlobalSettings;
	}

	/**
	 * Returns the global settings.
	 * 
	 * @return the global settings
	 * 
	 * @throws InternalServerErrorException
	 */
	private static GlobalSettings getGlobalSettings(String orgID)
	throws InternalServerErrorException
	{
		try {
			// A null organization ID, from an anonymous user or SSO check, is passed through as
			// is. Any failure becomes an internal server error.
			return Helper.Directory.getAuthorizationSettings(orgID);
		} catch (Throwable e) {
			throw new InternalServerErrorException("couldn't get global settings", e);
		}
	}

	/**
	 * Logs the given user in and sets the appropriate properties in the Authentication object.
	 * 
	 * @param sUserName the user's login name
	 * @param sPassword the user's login password
	 * 
	 * @throws AccountNotLicensedException
	 * @throws AccountLockedException
	 * @throws LoginFailedException
	 * @throws NotAuthorizedException
	 * @throws InternalServerErrorException
	 */
	public void doLogin(String sUserName, String sPassword)
	throws
			AccountNotLicensedException, AccountLockedException, LoginFailedException, NotAuthorizedException, InternalServerErrorException
	{
		// all the actual work is done in the LoginHelper class
		// create a dummy authentication object if none is present
		final Authentication tmpAuth = (null != oAuthentication) ? oAuthentication : new Authentication();
		// attempt to log user in
		LoginHelper.login(tmpAuth, sUserName, sPassword, m_request.getRequestedSessionId(), LoginHelper.Context.USER);
		// if valid credentials were provided
		if (tmpAuth.isValidUser()) {
			// original object null?
			if (null == oAuthentication) {
				// copy over credentials
				oAuthentication = tmpAuth;
			}

			// get current session
			HttpSession session = m_request.getSession(false);
			// session null or invalidated?
			if (null == session) {
				// create session
				session = com.calmelio.ctm.httpapi.Helper.createSession(m_request);
				// overwrite session credentials with authentication object
				session.setAttribute(ATTR_AUTH, oAuthentication);
			} else {
				// keep the attributes of the current session
				final Map<String, Object> attributes = new HashMap<String, Object>();
				// The password was decrypted with the requested session ID as its key. So the
				// session is replaced only after LoginHelper.login has used that ID. Attributes
				// are copied out first because they cannot be read once the session is
				// invalidated.
				final Enumeration<?> names = session.getAttributeNames();
				while (names.hasMoreElements()) {
					final String name = (String)names.nextElement();
					attributes.put(name, session.getAttribute(name));
				}
				// replace the current session with a new one
				session.invalidate();
				// A successful login always ends in a new session ID. Every attribute of the old
				// session is carried across, then ATTR_AUTH is overwritten with the logged-in
				// Authentication.
				session = com.calmelio.ctm.httpapi.Helper.createSession(m_request);
				for (Map.Entry<String, Object> entry : attributes.entrySet()) {
					session.setAttribute(entry.getKey(), entry.getValue());
				}
				// overwrite session credentials
				session.setAttribute(ATTR_AUTH, oAuthentication);
			}

		} else {
			// Reached when login returned normally but left the Authentication not marked as a
			// valid user.
			throw new NotAuthorizedException("User " + sUserName + " does not have user privileges");
		}
	}

	/**
	 * Checks whether a single sign-on attempt can be made for the request.
	 * 
	 * @param request the current request
	 * @param response the response the SSO cookie is added to
	 * @param bDoLogin whether to set the SSO cookie if it is not present yet
	 * @return true if a single sign-on attempt can be made
	 * @throws InternalServerErrorException
	 */
	public static boolean canAttemptSSO(final HttpServletRequest request, final HttpServletResponse response, boolean bDoLogin)
	throws InternalServerErrorException
	{
		// Stays null when there is no session or no Authentication, and is passed to the directory
		// unchanged.
		String sOrgID = null;
		final HttpSession session = request.getSession(false);
		if (null != session) {
			// A session carrying "NtlmHttpAuth", or one with a valid user, never gets another
			// attempt.
			if (null != session.getAttribute("NtlmHttpAuth")) {
				return false;
			}

			final Authentication auth = (Authentication)session.getAttribute(ATTR_AUTH);
			if (null != auth) {
				if (auth.isValidUser()) {
					return false;
				} else {
					sOrgID = auth.getOrganizationID();
				}
			}
		}

		final GlobalSettings globalSettings = getGlobalSettings(sOrgID);

		// check that user authentication is enabled for the organization and that
		// authentication with integrated Windows authentication is turned on
		if (globalSettings.getEnableUserAuthentication()) {
			final ISettingsMgr settingsMgr = Settings.getManager();
			// Both switches are needed. 'enabled' defaults to true and 'integratewindowsauth' to
			// false, so SSO stays off unless it is configured.
			if (settingsMgr.getPropertyAsBoolean("authentication", "enabled", true) &&
					settingsMgr.getPropertyAsBoolean("authentication", "integratewindowsauth", false)) {
				final Cookie[] cookies = request.getCookies();

				// an existing SSO cookie decides whether to retry
				if (cookies != null) {
					for (Cookie cookie : cookies) {
						if (cookie.getName().equals("SSO")) {
							// An existing "SSO" cookie alone decides the result: only the value
							// "1" allows an attempt. bDoLogin is then ignored.
							return cookie.getValue().equals("1");
						}
					}
				}

				if (bDoLogin) {
					final Cookie cookie = new Cookie("SSO", "1");
					// The cookie is kept for Integer.MAX_VALUE seconds, about 68 years. The
					// context path limits it to this application's URLs.
					cookie.setMaxAge(Integer.MAX_VALUE);
					cookie.setPath(request.getContextPath());
					response.addCookie(cookie);

					// Without an SSO cookie and with bDoLogin false, no attempt is made.
					return true;
				}
			}
		}

		return false;
	}
}
