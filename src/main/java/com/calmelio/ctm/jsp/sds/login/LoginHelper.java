package com.calmelio.ctm.jsp.sds.login;

import com.calmelio.ctm.authentication.errors.AccountNotLicensedException;
import com.calmelio.ctm.authentication.sds.NamePasswordCallbackHandler;
import com.calmelio.ctm.authentication.sds.UserPrincipal;
import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.directory.Person;
import com.calmelio.ctm.directory.UserRole;
import com.calmelio.ctm.encryption.IEncryptor;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.errors.InternalServerErrorException;
import com.calmelio.ctm.httpapi.errors.LoginFailedException;
import com.calmelio.ctm.httpapi.errors.NotAuthorizedException;
import com.calmelio.ctm.util.StringUtils;

import java.util.EnumSet;

import javax.security.auth.login.AccountLockedException;
import javax.security.auth.login.AccountNotFoundException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;

/**
 * Logs the given user in and sets the appropriate properties in the Authentication object.
 * 
 */
public class LoginHelper
{
	/**
	 * Defines the login contexts in use.
	 * 
	 */
	public enum Context
	{
		/**
		 * This login context is used to limit access to admins only, when logging in to the Admin Portal.
		 */
		ADMIN("AdminPortal", EnumSet.of(UserRole.ADMIN)),

		/**
		 * This login context is used to limit access to admins, organizers, operators, and regular users only,
		 * when logging in to the User Portal.
		 */
		USER("UserPortal", EnumSet.of(UserRole.ADMIN, UserRole.ORGANIZER, UserRole.OPERATOR, UserRole.REGULAR_USER));


		/**
		 * The name selects the login configuration entry passed to LoginContext.
		 */
		private String m_name;
		private EnumSet<UserRole> m_roles;

		private Context(final String name, final EnumSet<UserRole> roles) {
			m_name  = name;
			m_roles = roles;
		}

		/**
		 * Returns the login context name. See LoginConfiguration for more details.
		 * 
		 * @return the login context name. See LoginConfiguration for more details.
		 */
		public String getName() {
			return m_name;
		}

		/**
		 * Returns the roles that have login permissions to the particular context.
		 * 
		 * @return the roles that have login permissions to the particular context.
		 */
		public EnumSet<UserRole> getUserRoles() {
			// Returns the set held by the constant itself; changing it changes who may log in to
			// that context.
			return m_roles;
		}
	}


	/**
	 * Logs the given user in and sets the appropriate properties in the Authentication object.
	 * 
	 * <p>
	 * The login context is used to limit the logins to either the Admin Portal or the User Portal and is described in the
	 * LoginConfiguration class.
	 * 
	 * @param auth the authentication object to set the user information into
	 * @param sUserName the user's login name
	 * @param sPassword the user's encrypted login password
	 * @param sEncKey the key used to decrypt the password
	 * @param oContext the login context to use
	 * @throws AccountNotLicensedException
	 * @throws AccountLockedException
	 * @throws LoginFailedException
	 * @throws NotAuthorizedException
	 * @throws InternalServerErrorException
	 */
	public static void login(
			final Authentication auth, final String sUserName, final String sPassword, final String sEncKey, final Context oContext)
	throws
			AccountNotLicensedException, AccountLockedException, LoginFailedException, NotAuthorizedException, InternalServerErrorException
	{
		// An empty user name is a login failure, but an empty password is accepted; only null is
		// rejected. A missing key or context is a caller error. These checks run before the try,
		// so their exceptions are not wrapped.
		if ((null == sUserName) || (0 == sUserName.length())) {
			throw new LoginFailedException("username cannot be null or zero-length");
		}
		if (null == sPassword) {
			throw new LoginFailedException("password cannot be null");
		}
		if ((null == sEncKey) || (0 == sEncKey.length())) {
			throw new IllegalArgumentException("encryption key cannot be null or zero-length");
		}
		if (null == oContext) {
			throw new IllegalArgumentException("context cannot be null");
		}

		char[] password = null;
		NamePasswordCallbackHandler callbackHandler = null;

		try {
			// get the encryptor and decrypt the password
			IEncryptor encryptor = (IEncryptor)ObjectFactory.getObject("Encryptor");
			// Kept as a char array so the decrypted password can be wiped in the finally block.
			password = encryptor.decryptToCharArray(sEncKey, sPassword);

			// create a callback handler to provide username/password to authentication modules
			final String orgID = auth.getOrganizationID();
			callbackHandler = new NamePasswordCallbackHandler(orgID, sUserName, password);

			// create a login context
			LoginContext loginContext = new LoginContext(oContext.getName(), callbackHandler);
			// attempt to log user in
			loginContext.login();

			// Principals whose role is not allowed in the context are skipped, and the first
			// allowed one fills in auth. A principal lacking person or role aborts the login even
			// if a later one would qualify.
			boolean bAuthorized = false;
			// get the user credentials from the subject
			for (UserPrincipal principal : loginContext.getSubject().getPrincipals(UserPrincipal.class)) {
				// get the user's role
				final UserRole userRole = principal.getUserRole();
				// obtain user information
				final Person person = principal.getUserInfo();

				// validate credentials
				if (null == person || null == userRole) {
					throw new InternalServerErrorException("unable to get user information");
				}

				// verify that user role is allowed to log in in this context
				if (!oContext.getUserRoles().contains(userRole)) {
					continue;
				}
				
				// mark user as authorized to log in
				bAuthorized = true;

				// set the authentication information 
				auth.setLoginName(principal.getName());
				auth.setFirstName(person.getFirstName());
				auth.setLastName(person.getLastName());
				auth.setUserID(person.getID());
				auth.setUserRole(userRole);
				// The organization stored is the one auth already carried before login, not one
				// taken from the principal.
				auth.setUserOrganization(orgID);

				break;// only the first authorized principal is used
			}

			if (!bAuthorized) {
				throw new NotAuthorizedException("User " + sUserName + " does not have user privileges");
			}
		} catch (AccountNotLicensedException e) {
			// These must stay ahead of the Throwable catch, which would otherwise wrap them as
			// internal server errors.
			throw e;
		} catch (AccountLockedException e) {
			throw e;
		} catch (NotAuthorizedException e) {
			throw e;
		} catch (AccountNotFoundException e) {
			throw new LoginFailedException("Account not found", e);
		} catch (FailedLoginException e) {
			throw new LoginFailedException("Login failed", e);
		} catch (Throwable e) {
			throw new InternalServerErrorException("Error during login", e);
		} finally {
			// Runs on every path, including failures, so the decrypted password never outlives
			// this call.
			if (null != password) {
				StringUtils.clear(password);
			}
			if (null != callbackHandler) {
				callbackHandler.clearPassword();
			}
		}
	}
}
