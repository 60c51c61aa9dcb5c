/*
 * Base for participant commands that need the call-me feature. After the parent's authorization it
 * adds two checks: the callbackenabled setting must be on, and the session must hold a CALLME
 * attribute.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.errors.MissingParameterException;
import com.calmelio.ctm.httpapi.errors.NotAuthorizedException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractCallMeCommand extends AbstractParticipantCommand
{
	protected AbstractCallMeCommand()
	{
		// The no-argument form disables the CUID check in the parent.
		super(false);
	}

	/**
	 * @param bCheckCUID
	 */
	protected AbstractCallMeCommand(boolean bCheckCUID)
	{
		super(bCheckCUID);
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.httpapi.AbstractSessionCommand#authorizeRequest(com.calmelio.ctm.httpapi.Authentication, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, com.calmelio.ctm.httpapi.Parameters)
	 */
	@Override
	public void authorizeRequest(Authentication authentication, HttpServletRequest req, HttpServletResponse resp, Parameters params) throws Exception
	{
		super.authorizeRequest(authentication, req, resp, params);
		// A missing setting counts as enabled.
		boolean bCallback = Helper.Tools.getSettingMgr().getPropertyAsBoolean("settings", "callbackenabled", true);
		if (!bCallback)
		{
			throw new NotAuthorizedException("CALLME feature is disabled");
		}
		// This runs after the feature check, so a disabled feature reports "not authorized" even
		// when the attribute is also absent.
		if (null == authentication.getAttribute("CALLME"))
		{
			throw new MissingParameterException("No CALLME address in the session");
		}
	}
}
