/*
 * Turns a failed call's status into a typed conference exception, and every message ends with the
 * status text. The disconnect reason string is first matched against exact values, each mapped to
 * its own exception. A non-standard reason is resolved by building an exception class name from a
 * numeric reject code in the status details. Anything still unmatched is sorted by reason prefix
 * into a gatekeeper or MCU failure. A cascade-failure exception covers every remaining case,
 * including a null reason, so the result is never null.
 */
package com.calmelio.ctm.util;

import com.calmelio.ctm.conference.ICallStatus;
import com.calmelio.ctm.conference.RejectReason;
import com.calmelio.ctm.conference.errors.ConferenceCapacityException;
import com.calmelio.ctm.conference.errors.ConferenceCascadeFailedException;
import com.calmelio.ctm.conference.errors.ConferenceCascadeNotSupportedException;
import com.calmelio.ctm.conference.errors.ConferenceDialNumberUnknownException;
import com.calmelio.ctm.conference.errors.ConferenceEncryptedException;
import com.calmelio.ctm.conference.errors.ConferenceException;
import com.calmelio.ctm.conference.errors.ConferenceLockedException;
import com.calmelio.ctm.conference.errors.ConferencePasswordException;
import com.calmelio.ctm.conference.errors.ConferenceSizeLimitException;
import com.calmelio.ctm.conference.errors.GkNotRegisteredException;
import com.calmelio.ctm.conference.errors.MCUCapacityException;
import com.calmelio.ctm.conference.errors.MCUFailedCallException;
import com.calmelio.ctm.conference.errors.rejectedcalls.RejectedCallException;

import java.lang.reflect.Constructor;

public final class ConferenceHelper
{
	private ConferenceHelper()
	{}

	/**
	 * The exception is returned rather than thrown, so the caller decides whether to throw it, log
	 * it or wrap it.
	 */
	public static ConferenceException composeError(String sDialNumber, ICallStatus status)
	{
		ConferenceException error = null;
		Constructor<?> exceptionConstructor = null;

		// A null disconnect reason skips all classification and ends in the cascade-failure
		// default at the bottom.
		String sMode = status.getDisconnectReason();
		Object[] arguments = null;
		if (null != sMode)
		{
			if (sMode.equals("ErrorManagerInitiatedCalledPartyUnknown"))
			{
				// Without a dial number the message uses generic wording instead of printing null.
				if (null != sDialNumber)
					error = new ConferenceDialNumberUnknownException("Conference with number " + sDialNumber + " does not exist. " + status.toString());
				else
					error = new ConferenceDialNumberUnknownException("Conference with number that has been dialed does not exist. " + status.toString());
			}
			else if (sMode.equals("ErrorServerInitiatedIncorrectPassword"))
			{
				error = new ConferencePasswordException("The conference you are trying to connect to is password protected. Please enter valid conference password. " + status.toString());
			}
			else if (sMode.equals("ErrorServerInitiatedReverseCascadeNotSupported"))
			{
				error = new ConferenceCascadeNotSupportedException("The MCU you are trying to connect to has old software which needs to be updated. " + status.toString());
			}
			else if (sMode.equals("ScopiaMCUInitiatedConferenceIsFull"))
			{
				error = new ConferenceCapacityException("The conference you are trying to connect to is full. " + status.toString());
			}
			else if (sMode.equals("ScopiaMCUInitiatedConferenceAtAdministratorLimit"))
			{
				error = new ConferenceSizeLimitException("The conference you are trying to connect to has reached max participants limit. " + status.toString());
			}
			else if (sMode.equals("ScopiaMCUInitiatedMcuIsFull"))
			{
				error = new MCUCapacityException("The MCU you are trying to connect to is full. " + status.toString());
			}
			else if (sMode.equals("ScopiaMCUInitiatedMeetingIsLocked"))
			{
				error = new ConferenceLockedException("The conference you are trying to connect to is locked. " + status.toString());
			}
			else if (sMode.equals("ScopiaMCUInitiatedEncryptionIsRequired"))
			{
				error = new ConferenceEncryptedException("The conference you are trying to connect to requires encryption. " + status.toString());
			}
			else if (sMode.equals("ScopiaMCUInitiatedInvalidMeeting"))
			{
				// An invalid meeting is reported with the same exception type as an unknown
				// number, with different wording.
				error = new ConferenceDialNumberUnknownException("Conference with number that has been dialed cannot be created. " + status.toString());
			}
			else if (sMode.equals("ManagerInitiatedNonStandard") || sMode.equals("ClientInitiatedNonStandard"))
			{
				// Any failure in this block is swallowed and leaves error null for the prefix
				// checks below. Null or non-numeric details make parseInt throw. A reason with no
				// matching class makes forName throw. A class without a String constructor, or one
				// that is not a ConferenceException, fails as well.
				try
				{
					// we want to be able to extract detailed information about why the call was rejected by the gk

					// extract the reject reason
					RejectReason reason = RejectReason.valueOf(Integer.parseInt(status.getDetails()));

					// translate the reason into thrown exception class name
					// for example:
					// RejectReason.CalledPartyNotRegistered => com.calmelio.ctm.conference.errors.rejectedcalls.CalledPartyNotRegisteredException
					Class<?> exceptionClass = Class.forName("com.calmelio.ctm.conference.errors.rejectedcalls." + reason.name() + "Exception");

					// get the constructor with single String argument
					exceptionConstructor = exceptionClass.getConstructor(String.class);

					// create inputs to constructor
					arguments = new Object[] { "Call cannot be completed. " + status.toString() };

					// create a new exception instance
					error = (ConferenceException) exceptionConstructor.newInstance(arguments);
				}
				catch (Throwable t)
				{}
			}

			// a non-standard reason that could not be translated falls through to the generic checks
			if (null == error)
			{
				// Registration failure is tested first because its reason carries a server prefix
				// that neither prefix group below would catch.
				if (sMode.equals("ErrorServerInitiatedCallFailedNotRegisteredToGK"))
				{
					error = new GkNotRegisteredException("Not registered to Gatekeeper. " + status.toString());
				}
				else if (sMode.startsWith("ErrorManagerInitiated") || sMode.equals("ManagerInitiatedNonStandard"))
				{
					// The non-standard manager reason is named explicitly because it lacks the
					// ErrorManagerInitiated prefix. It reaches this branch only when its reject
					// code could not be turned into a specific exception.
					error = new RejectedCallException("Gatekeeper rejected the call. " + status.toString());
				}
				else if (sMode.startsWith("ScopiaMCUInitiated") || sMode.startsWith("ErrorClientInitiated") || sMode.startsWith("NormalClientInitiated") || sMode.equals("ClientInitiatedNonStandard"))
				{
					// The non-standard client reason is likewise listed by name, since it matches
					// none of the client or MCU prefixes.
					error = new MCUFailedCallException("MCU failed the call. " + status.toString());
				}
			}
		}

		// Reached for a null reason, for server-initiated reasons other than the ones matched
		// above, and for any other unrecognised reason.
		if (null == error)
			error = new ConferenceCascadeFailedException("Failed to establish cascade channel. " + status.toString());

		return error;
	}
}
