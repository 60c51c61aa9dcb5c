package com.calmelio.ctm.sso.ntlm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.calmelio.ctm.directory.User;
import com.calmelio.ctm.httpapi.Authentication;

// PLACEHOLDER (issue 9): the NTLM handshake to be written.
public class NTLM {

	public static final String SSO_LOGIN = "com.calmelio.ctm.sso.ntlm.SSOFilter.SSO_LOGIN";

	public static NTLM getInstance() {
		return new NTLM();
	}

	public User negotiate(HttpServletRequest req, HttpServletResponse resp, Authentication authentication) throws Exception {
		throw new UnsupportedOperationException("NTLM");
	}
}
