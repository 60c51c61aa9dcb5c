/*
 * Authenticates a user with JAAS, using a password that is decrypted with the request's session ID
 * as the key, and then resolves that login to a directory user in the chosen organization. It then
 * records the user's identity in the session's Authentication and writes user XML to the response.
 * It also writes meeting policy XML when the session already names a meeting, and client
 * properties when the request asks for them. The steps run in a fixed order: decrypt, login,
 * directory lookup, allow-login check, session fields, XML, and updateSession last, so an
 * exception at any step leaves the session unpersisted. The decrypted password and the callback
 * handler are cleared in the finally block on every path.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.authentication.sds.NamePasswordCallbackHandler;
import com.calmelio.ctm.authentication.sds.UserPrincipal;
import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.directory.Person;
import com.calmelio.ctm.directory.User;
import com.calmelio.ctm.directory.VirtualRoom;
import com.calmelio.ctm.encryption.IEncryptor;
import com.calmelio.ctm.encryption.errors.EncryptionException;
import com.calmelio.ctm.httpapi.AbstractSessionCommand;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.errors.LoginFailedException;
import com.calmelio.ctm.httpapi.errors.NotAuthorizedException;
import com.calmelio.ctm.meetings.IMeeting;

import java.security.Principal;
import java.util.Arrays;
import java.util.Iterator;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Used to authenticate a user before making an authorized operation over the HTTP API. If successful, a session is
 * opened and the following information is returned:
 * 
 * <pre>
 *  user details
 *  client properties
 * </pre>
 */
public class LoginUserCommand
		extends AbstractSessionCommand
{
	/**
	 * Name of the JAAS configuration entry handed to LoginContext; the login modules that actually
	 * run come from that entry.
	 */
	private static final String LOGIN_CONTEXT = "UserPortal";

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.calmelio.ctm.httpapi.ICommand#execute(com.calmelio.ctm.httpapi
	 * .Authentication, javax.servlet.http.HttpServletRequest,
	 * javax.servlet.http.HttpServletResponse, com.calmelio.ctm.httpapi.Parameters,
	 * java.lang.StringBuilder)
	 */
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp,
			Parameters params, StringBuilder sb)
		throws Exception
	{
		String userName = params.getNotEmptyStringParameter("username");
		String encryptedPassword = params.getNotEmptyStringParameter("password");

		IEncryptor encryptor = (IEncryptor)ObjectFactory.getObject("Encryptor");
		// The session ID the client sent, not one created here, serves as the decryption key, so a
		// request that carries none is rejected before any decryption is attempted.
		String key = req.getRequestedSessionId();
		if (key == null)
		{
			throw new LoginFailedException("Request is missing the session ID");
		}

		// If the organization is not given, default to the current organization
		String orgID = params.getNotEmptyStringParameter("orgid", auth.getOrganizationID());

		char[] password = null;
		NamePasswordCallbackHandler callbackHandler = null;
		try
		{
			try
			{
				// Wrapping EncryptionException makes a wrong key or a malformed password surface
				// as an ordinary failed login.
				password = encryptor.decryptToCharArray(key, encryptedPassword);
			}
			catch (EncryptionException ex)
			{
				throw new LoginFailedException(ex.getMessage(), ex);
			}

			callbackHandler = new NamePasswordCallbackHandler(orgID, userName, password);

			// JAAS login to get UserDetails
			LoginContext loginContext = new LoginContext(LOGIN_CONTEXT, callbackHandler);
			// Bad credentials make login() throw LoginException, which the catch below rethrows
			// unchanged.
			loginContext.login();

			User user = null;
			// Principals that are not UserPrincipal, or that carry no Person, are skipped; the
			// first Person that resolves to a user in orgID ends the search.
			Iterator<Principal> iUserPrincipals = loginContext.getSubject().getPrincipals().iterator();
			while (iUserPrincipals.hasNext())
			{
				Principal principal = iUserPrincipals.next();
				if (!(principal instanceof UserPrincipal))
				{
					continue;
				}

				Person person = ((UserPrincipal)principal).getUserInfo();
				if ((null == person))
				{
					continue;
				}

				user = Helper.Directory.getUser(orgID, person.getID());
				if (null != user)
				{
					break;
				}
			}

			// Reached when JAAS succeeded but no principal mapped to a directory user in this
			// organization.
			if (user == null)
			{
				throw new LoginFailedException("User authenticated, but not found in the directory: " + userName);
			}

			// This one flag both enforces the user's allow-login setting and adds client
			// properties to the response further down.
			boolean bFromContactList = params.getBoolParameter("clientproperties", false);
			if (bFromContactList && !user.getAllowLogin())
			{
				throw new NotAuthorizedException("User authenticated, but is not authorized to access requested functionality: " + userName);
			}

			// valid login - add user info to session
			auth.setFirstName(user.getFirstName());
			auth.setLastName(user.getLastName());
			auth.setLoginName(userName);
			auth.setUserID(user.getID());
			auth.setUserRole(user.getRole());
			// orgID may be the session's current organization when the request omitted orgid.
			auth.setUserOrganization(orgID);

			// build xml response containing the user details
			Helper.buildUserXML(sb, user, auth, false, req.getLocales());

			// also, return any meeting/policies info requested,
			String meetingID = auth.getMeetingID();
			// The meeting comes from the existing session, not from this request, so policies are
			// only added for a meeting the session already holds.
			if (null != meetingID)
			{
				IMeeting meeting = Helper.Tools.getMeetingMgr().getMeeting(meetingID);
				if (null != meeting)
				{
					boolean isValidUser = auth.isValidUser();

					// If the user is a mobile guest.
					boolean isMobileGuest = isValidUser ? false : Helper.isMobileRequest(req);

					// When a virtual room exists for this user and meeting, the session is marked
					// as authorized for the meeting and the policies are built with fixed true
					// flags; otherwise the validity flag comes from auth.isValidMeeting.
					VirtualRoom virtualRoom = Helper.Directory.getVirtualRoom(user, orgID, meetingID);
					if (null != virtualRoom)
					{
						auth.setMeeting(meetingID, true);
						Helper.buildPoliciesXML(sb, isValidUser ? user : null, meeting, auth.getOrganizationID(), true, true, false, isMobileGuest);
					}
					else
					{
						Helper.buildPoliciesXML(sb, isValidUser ? user : null, meeting, auth.getOrganizationID(), auth.isValidMeeting(meetingID, true), false, false, isMobileGuest);
					}
				}
				else
				{
					// The session named a meeting that no longer exists, so the stale reference is
					// dropped.
					auth.removeMeeting();
				}
			}

			if (bFromContactList)
			{
				Helper.buildClientProperties(sb, req, auth);
			}
			// finally, update the session object in the servlet context
			updateSession(req, auth);
		}
		catch (LoginException e)
		{
			// LoginException, LoginFailedException and NotAuthorizedException are rethrown as they
			// are, so only other exceptions reach the wrapping catch-all below.
			throw e;
		}
		catch (LoginFailedException e)
		{
			throw e;
		}
		catch (NotAuthorizedException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			// Any other failure is reported as a failed login that keeps the original message and
			// cause.
			throw new LoginFailedException(e.getMessage(), e);
		}
		finally
		{
			// Clear the password from memory
			if (password != null)
			{
				Arrays.fill(password, Character.MIN_VALUE);
			}

			if (callbackHandler != null)
			{
				// The handler was given the password, so it is cleared through its own method as
				// well.
				callbackHandler.clearPassword();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.calmelio.ctm.httpapi.ICommand#getPublicErrorCodes()
	 */
	public int[] getPublicErrorCodes()
	{
		return new int[] {1080, 1070, 1098, 1099};
	}
}
