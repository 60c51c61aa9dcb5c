/*
 * Runs the NTLM login command as a servlet with one fixed command instead of looking commands up
 * in a map. doService builds the session authentication, authorizes the command and executes it
 * into an XML buffer. On success it appends the status node and footer, writes the UTF-8 bytes and
 * logs the response. Failures come out as HttpAPIException: existing ones pass through unchanged,
 * and mapped codes the command lists as public keep their code. Everything else becomes an
 * internal server error.
 */
package com.calmelio.ctm.httpapi.ntlm;

import com.calmelio.ctm.httpapi.AbstractCommandProcessor;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Command;
import com.calmelio.ctm.httpapi.XmlTags;
import com.calmelio.ctm.httpapi.errors.ErrorCodeMap;
import com.calmelio.ctm.httpapi.errors.HttpAPIException;
import com.calmelio.ctm.httpapi.errors.InternalServerErrorException;

import java.io.IOException;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet handling NTLM login requests
 */
public class NTLMLoginServlet extends AbstractCommandProcessor
{
	private static final long serialVersionUID = -8715757826500465959L;

	private final Command	command	= new LoginUserNTLMCommand();

	/**
	 * Constructor
	 */
	public NTLMLoginServlet()
	{
		super();
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.httpapi.AbstractCommandProcessor#findErrorCode(java.lang.Throwable)
	 */
	@Override
	protected int findErrorCode(Throwable cause)
	{
		return ErrorCodeMap.findErrorCode(cause);
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.httpapi.AbstractCommandProcessor#doService(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void doService(HttpServletRequest req, HttpServletResponse resp) throws HttpAPIException, IOException
	{
		StringBuilder sb;
		try
		{
			Authentication authentication = createAuthentication(req);
			// Parameters are passed as null to both calls, so the command must work from the
			// request and session alone.
			command.authorizeRequest(authentication, req, resp, null);
			sb = new StringBuilder();
			XmlTags.addHeader(sb);
			command.execute(authentication, req, resp, null, sb);
		}
		catch (Throwable e)
		{
			// Exceptions already carrying an API code pass through unchanged, keeping the code
			// chosen where they were thrown.
			if (e instanceof HttpAPIException)
			{
				throw (HttpAPIException)e;
			}

			String sError = e.getMessage();
			if (null == sError)
			{
				sError = "Error while processing the login user NTLM command";
			}

			int errorCode = findErrorCode(e);
			// Codes 0 and 1 are never exposed. For example, a cause mapped to 1080 matches the
			// command's public list and is sent as 1080, while a cause mapped to any unlisted code
			// becomes an internal server error.
			if (errorCode != 0 && errorCode != 1)
			{
				int[] publicErrorCodes = command.getPublicErrorCodes();
				if (null != publicErrorCodes)
				{
					for (int publicErrorCode : publicErrorCodes)
					{
						if (errorCode == publicErrorCode)
						{
							throw new HttpAPIException(errorCode, sError, e);
						}
					}
				}
			}
			throw new InternalServerErrorException(sError, e);
		}

		// Status and footer are appended only after the command finishes without throwing, so a
		// partly built buffer is never written.
		XmlTags.addStatusNode(sb);
		XmlTags.addFooter(sb);

		String response = sb.toString();

		writeResponse(req, resp, "text/xml", response.getBytes("UTF-8"));

		logResponse(response, null);
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.httpapi.AbstractCommandProcessor#initializeCommandMap()
	 */
	@Override
	protected void initializeCommandMap()
	{
		// The map stays empty because doService calls the single command directly.
		commands = Collections.emptyMap();
	}
}
