/*
 * Answers two commands, getStrings for one uri and lcid and getLanguages, with data from a
 * localization manager that is looked up once through ObjectFactory and then reused. The data's
 * checksum becomes the ETag, so a client that repeats it can get a 304 with no body. The body goes
 * out either encoded with a Content-Encoding header or decoded, depending on request headers.
 * Errors become an XML status document and a log entry.
 */
package com.calmelio.ctm.localization;

import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.core.tools.errors.ObjectFactoryException;
import com.calmelio.ctm.httpapi.AbstractServlet;
import com.calmelio.ctm.httpapi.XmlTags;
import com.calmelio.ctm.httpapi.errors.HttpAPIException;
import com.calmelio.ctm.httpapi.errors.InternalServerErrorException;
import com.calmelio.ctm.httpapi.errors.InvalidParameterException;
import com.calmelio.ctm.httpapi.errors.MissingParameterException;
import com.calmelio.ctm.localization.errors.ResourceNotFoundException;
import com.calmelio.ctm.util.DebugHelper;

import java.io.IOException;
import java.util.logging.Level;
import java.util.zip.Checksum;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LocalizationServlet extends AbstractServlet
{
	private static final long serialVersionUID = 1L;
	private volatile ILocalizationMgr m_LocalizationMgr;

	@Override
	protected void doService(HttpServletRequest request, HttpServletResponse response) throws HttpAPIException, IOException
	{
		EncodedData data = null;
		String command = getStringParameter(request, "command");
		
		if (command.equals("getStrings"))
		{
			// Both parameters are required; a missing one aborts with MissingParameterException
			// before the manager is touched.
			String uri = getStringParameter(request, "uri");
			String lcid = getStringParameter(request, "lcid");
			
			try
			{
				data = getLocalizationMgr().getStrings(uri, lcid);
			}
			catch (ResourceNotFoundException e)
			{
				// A resource the manager cannot find is reported as a bad uri parameter, not as a
				// server error.
				throw new InvalidParameterException("uri=" + uri, e);
			}
		}
		else if (command.equals("getLanguages"))
		{
			data = getLocalizationMgr().getLanguages();
		}
		else
		{
			throw new InvalidParameterException("command=" + command);
		}
		
		if (null != data)
		{
			Checksum checksum = data.getChecksum();
			// Example: a checksum value of 255 gives the ETag "FF"; the comparison below is
			// case-sensitive.
			String serverCRC = Long.toHexString(checksum.getValue()).toUpperCase();
			
			// check the If-Modified-Since header
			if (null != request.getHeader("If-Modified-Since"))
			{
				// The 304 is sent only when If-Modified-Since is present and If-None-Match equals
				// serverCRC exactly; the date value itself is never compared.
				String clientCRC = request.getHeader("If-None-Match");
				
				// the client's version is the same if their CRC is the same
				if (serverCRC.equals(clientCRC))
				{
					response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
					return;
				}
			}
			
			// Last-Modified is the time of this response, not of the data.
			long lLastModified = System.currentTimeMillis();
			response.setHeader("ETag", serverCRC);
			response.setDateHeader("Last-Modified", lLastModified);
			
			// content type
			response.setContentType("text/xml");
			
			String sAcceptEncoding = request.getHeader("Accept-Encoding");
			String sUserAgent = request.getHeader("User-Agent");
			byte[] bytes;
			// Example: Accept-Encoding "gzip, deflate" with an encoding of "gzip" selects the
			// encoded bytes, because the test below is a plain substring match.
			String encoding = data.getEncoding();
		
			// IF (accept-encoding contains the requested encoding AND the
			// user-agent isn't IE6) THEN use encoded bytes;
			// ELSE use decoded bytes.
			if (	null != sAcceptEncoding && sAcceptEncoding.contains(encoding)
					&& (null == sUserAgent || !sUserAgent.contains("MSIE 6")))
			{
				bytes = data.getEncodedBytes();
				response.setHeader("Content-Encoding", encoding);
			}
			else
			{
				bytes = data.getDecodedBytes();
			}
		
			//write header
			response.setContentLength(bytes.length);
	
			ServletOutputStream out = response.getOutputStream();
			out.write(bytes);
			out.flush();
			out.close();
		}
	}

	@Override
	protected void writeError(HttpServletRequest request, HttpServletResponse response, HttpAPIException error) throws IOException
	{
		// The error is logged only after the UTF-8 XML body has been written.
		StringBuilder sb = new StringBuilder();
		XmlTags.addHeader(sb);
		XmlTags.addStatusNode(sb, error);
		XmlTags.addFooter(sb);
		String xml = sb.toString();

		// convert to bytes and write the response.
		writeResponse(request, response, "text/xml", xml.getBytes("UTF-8"));
		DebugHelper.logger.log(Level.SEVERE, toLogString(request), error);
	}
	
	/**
	 * Only absence is rejected; an empty value is returned as is.
	 */
	private String getStringParameter(HttpServletRequest request, String name) throws MissingParameterException
	{
		String sParameter = request.getParameter(name);
		
		if (null == sParameter)
		{
			throw new MissingParameterException(name);
		}
		
		return sParameter;
	}
	
	/**
	 * Double-checked lookup: the volatile read skips locking once the manager is set, and
	 * setLocalizationMgr re-checks under the lock so concurrent first calls fetch it once. A
	 * failed lookup leaves the field null, so the next request tries again.
	 */
	private ILocalizationMgr getLocalizationMgr() throws InternalServerErrorException
	{
		if (null == m_LocalizationMgr)
		{
			setLocalizationMgr();
		}
		
		return m_LocalizationMgr;
	}
	
	private synchronized void setLocalizationMgr() throws InternalServerErrorException
	{
		if (null == m_LocalizationMgr)
		{
			try
			{
				m_LocalizationMgr = (ILocalizationMgr) ObjectFactory.getObject("LocalizationMgr");
			}
			catch (ObjectFactoryException e)
			{
				throw new InternalServerErrorException("Could not obtain localization manager", e);
			}
		}
	}
}
