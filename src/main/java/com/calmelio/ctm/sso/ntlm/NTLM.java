package com.calmelio.ctm.sso.ntlm;

import com.calmelio.ctm.directory.User;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.errors.ConfigurationException;
import com.calmelio.ctm.httpapi.errors.LoginFailedException;
import com.calmelio.ctm.httpapi.sds.Helper;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jcifs.UniAddress;
import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbSession;
import jcifs.util.Base64;

/**
 * NTLM single sign-on: the HTTP 401 handshake (Negotiate, Challenge, Authenticate messages in the
 * Authorization and WWW-Authenticate headers), with the challenge from the domain controller and
 * the user's answer checked by it ([authentication] domaincontroller = host[:port], port 445 by
 * default). The Windows user then logs in as the directory user of the same login name.
 */
public class NTLM {

	public static final String SSO_LOGIN = SSOFilter.SSO_LOGIN;

	/** The session attribute of the checked Windows credentials (as jcifs' own filter keeps them). */
	static final String NTLM_AUTH = "NtlmHttpAuth";

	private static final NTLM INSTANCE = new NTLM();

	public static NTLM getInstance() {
		return INSTANCE;
	}

	/**
	 * Runs one step of the handshake. Returns null while it challenges the client (status 401 with
	 * its WWW-Authenticate header set); returns the directory user once the domain controller has
	 * accepted the client's answer, with the authentication filled in and the session marked as an
	 * SSO login.
	 */
	public User negotiate(HttpServletRequest req, HttpServletResponse resp, Authentication authentication) throws Exception {
		String header = req.getHeader("Authorization");
		if (null == header || !header.startsWith("NTLM ")) {
			challenge(resp, "NTLM");
			return null;
		}

		String dcSetting = Helper.Tools.getSettingMgr().getProperty("authentication", "domaincontroller", null);
		if (null == dcSetting || dcSetting.trim().isEmpty()) {
			throw new ConfigurationException("No domain controller in [authentication] domaincontroller");
		}
		int colon = dcSetting.lastIndexOf(':');
		UniAddress dc = UniAddress.getByName(colon > 0 ? dcSetting.substring(0, colon).trim() : dcSetting.trim(), true);
		int port = colon > 0 ? Integer.parseInt(dcSetting.substring(colon + 1).trim()) : 445;
		byte[] challenge = SmbSession.getChallenge(dc, port);

		byte[] message = Base64.decode(header.substring(5));
		if (message.length > 8 && 1 == message[8]) {
			Type2Message type2 = new Type2Message(new Type1Message(message), challenge, null);
			challenge(resp, "NTLM " + Base64.encode(type2.toByteArray()));
			return null;
		}
		Type3Message type3 = new Type3Message(message);
		NtlmPasswordAuthentication ntlm = new NtlmPasswordAuthentication(type3.getDomain(), type3.getUser(), challenge,
				type3.getLMResponse(), type3.getNTResponse());
		try {
			SmbSession.logon(dc, port, ntlm);
		}
		catch (SmbAuthException e) {
			throw new LoginFailedException("Windows login failed: " + ntlm.getName(), e);
		}

		HttpSession session = com.calmelio.ctm.httpapi.Helper.createSession(req);
		session.setAttribute(NTLM_AUTH, ntlm);

		String orgID = authentication.getOrganizationID();
		User user = Helper.Directory.getDirectoryAgent(orgID).getUserByLoginName(ntlm.getUsername());
		if (null == user) {
			throw new LoginFailedException("User authenticated, but not found in the directory: " + ntlm.getUsername());
		}
		authentication.setFirstName(user.getFirstName());
		authentication.setLastName(user.getLastName());
		authentication.setLoginName(ntlm.getUsername());
		authentication.setUserID(user.getID());
		authentication.setUserRole(user.getRole());
		authentication.setUserOrganization(orgID);
		session.setAttribute(SSO_LOGIN, Boolean.TRUE);
		return user;
	}

	private static void challenge(HttpServletResponse resp, String value) throws IOException {
		resp.setHeader("WWW-Authenticate", value);
		resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
	}
}
