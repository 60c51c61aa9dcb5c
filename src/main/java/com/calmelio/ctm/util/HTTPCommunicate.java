package com.calmelio.ctm.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The HTTPCommunicate class sends HTTP requests from the application side.
 * This class performs as a client: it posts a form-encoded command or event
 * to a URL and returns the response.
 *
 */
public class HTTPCommunicate
{
	/** Hypertext Transfer Protocol prefix (http://) */
	private static final String STR_HTTP = "http://";
	/** Hypertext Transfer Protocol Secure prefix (https://) */
	private static final String STR_HTTPS = "https://";
	/** HTTP colon separator (:) */
	private static final String SEP_COLON = ":";
	/** HTTP slash separator (/) */
	private static final String SEP_SLASH = "/";
	/** HTTP ampersand separator (&) */
	private static final String SEP_AND = "&";
	/** HTTP equality token (=) */
	private static final String SEP_EQUAL = "=";
	/** The line separator in the current platform and OS */
	private static final String SEP_LINE = System.getProperty("line.separator");
	
	/** The HTTP content-type identifying token */
	private static final String STR_CONTENTTYPE = "Content-Type";
	/** The HTTP content-type data */
	private static final String STR_CONTENTTYPE_VALUE = "application/x-www-form-urlencoded";
	
	/** HTTP response status property */
	private static final String STR_STATUS = "STATUS";
	
	/** hold if the communication is done with a secure connection or not, default = NO */
	private boolean m_bHttps = false;
	
	/** hold the host address for the HTTP connection */
	private String m_sHost = null;
	
	/** the port number for HTTP. 0 means default */
	private int m_iPort = 0;
	
	/** the target path appended to the URL */
	private String m_sTarget = null;
	
	/** the body of the request */
	private StringBuilder m_body = null;
	
	/** An URL to send the data to */
	private URL m_URL = null;
	
	/** HTTP connection to use to send the data */
	private URLConnection m_conn = null;
	
	/**
	 * Create a new HTTP object used for HTTP cmunnication
	 * 
	 */
	public HTTPCommunicate()
	{
		super();
	}
	
	/**
	 * Create a new HTTP object used for HTTP cmunnication
	 * 
	 * @param sHost host address to set
	 */
	public HTTPCommunicate(String sHost)
	{
		this();
		setHost(sHost);
	}
	
	/**
	 * Create a new HTTP object used for HTTP cmunnication
	 * 
	 * @param sHost host address to set
	 * @param iPort port to set
	 */
	public HTTPCommunicate(String sHost, int iPort)
	{
		this(sHost);
		
		setPort(iPort);
	}
	
	/**
	 * Create a new HTTP object used for HTTP communication
	 * 
	 * @param sHost host address to set
	 * @param iPort port to set
	 * @param sTarget target path to set
	 */
	public HTTPCommunicate(String sHost, int iPort, String sTarget)
	{
		this(sHost, iPort);
		
		setTarget(sTarget);
	}

	/**
	 * Create a new HTTP object used for HTTP cmunnication
	 * 
	 * @param sHost host address to set
	 * @param sTarget target path to set
	 */
	public HTTPCommunicate(String sHost, String sTarget)
	{
		this(sHost);
		
		setTarget(sTarget);
	}

	/**
	 * Appends "&name=value" only after initCmd has created the body and only for a non-empty name;
	 * a null name, an empty name, or a missing body drops the pair without error. The value is
	 * form-encoded as UTF-8, so a null value becomes the text "null". For example, initCmd("X") then
	 * addCmdPair("A", "1") gives "COMMAND=X&A=1".
	 */
	public void addCmdPair(String sName, String sValue)
	{
		if (null != m_body && null != sName && sName.length() > 0)
		{
			m_body.append(SEP_AND);
			m_body.append(sName);
			m_body.append(SEP_EQUAL);
			try
			{
				m_body.append(URLEncoder.encode(String.valueOf(sValue), "UTF-8"));
			}
			catch (UnsupportedEncodingException ex)
			{
				throw new IllegalStateException(ex);
			}
		}
	}
	
	/**
	 * Compose an URL
	 * 
	 * @throws MalformedURLException in case there was a problem forming the URL using the elements given
	 */
	private void createURL() throws MalformedURLException
	{
		if (null == m_sHost)
		{
			throw new MalformedURLException(
									"no target host specified in " + getClass().getName());
		}
		
		StringBuilder sb = new StringBuilder(m_bHttps ? STR_HTTPS : STR_HTTP);

		sb.append(m_sHost);
		
		// A port of 0 or below is left out of the URL, so the scheme's default port applies.
		if (m_iPort > 0)
		{
			sb.append(SEP_COLON);
			sb.append(m_iPort);
		}
		
		if (null != m_sTarget)
		{
			if (!m_sTarget.startsWith(SEP_SLASH))
			{
				sb.append(SEP_SLASH);
			}
			
			sb.append(m_sTarget);
		}
		
		// The URL is cached here and reused by every send until a setter clears it.
		m_URL = new URL(sb.toString());
	}

	/**
	 * Extract all the parameters from an 'ini file' like content (sequence of name=value lines)
	 * 
	 * @param sReturnedData the text to parse
	 * @return response map, where the keys are the parameter names and values
	 * are a <code>List</code> of string values
	 */
	private Map<String, List<String>> extractData(String sReturnedData)
	{
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		
		if (null != sReturnedData)
		{
			int ind1 = 0;
			int ind2 = sReturnedData.indexOf(SEP_LINE, ind1);
			
			// Each pass takes one separator-delimited line. When no separator remains, the rest of
			// the text is the last line. Setting ind1 past the end then stops the loop.
			while (ind2 > 0 || ind1 < sReturnedData.length())
			{
				String sData = sReturnedData.substring(ind1, ind2 != -1 ? ind2 : sReturnedData.length());
				int ind3 = sData.indexOf(SEP_EQUAL);
				
				// Lines without '=', or with '=' first (an empty name), are skipped. Only the
				// first '=' splits, so the value may itself contain '='.
				if (ind3 > 0)
				{
					String sName = sData.substring(0, ind3).trim();
					// Names are stored upper-case; the static getters upper-case their key, which
					// makes lookups case-insensitive.
					sName = sName.toUpperCase();
					String sVal = sData.substring(ind3 + 1).trim();
					
					// A repeated name collects all its values in order of appearance. For example,
					// "STATUS=200", "X=a", "X=b" gives {STATUS=[200], X=[a, b]}.
					List<String> list = map.get(sName);
					
					if (null == list)
					{
						list = new ArrayList<String>();
						list.add(sVal);
						map.put(sName, list);
					}
					else
					{
						list.add(sVal);
					}
				}
				
				// Skipping one character is enough even for a two-character line separator,
				// because the leftover character is removed by trim().
				ind1 = ind2 != -1 ? ind2 + 1 : sReturnedData.length() + 1;
				ind2 = sReturnedData.indexOf(SEP_LINE, ind1);
			}
			
			return map;
		}
		else
		{
			return map;
		}
	}
	
	private Map<String, List<String>> getResponseAsMap() throws Exception
	{
		if (null == m_conn)
		{
			throw new Exception("no HTTP connection established in " + getClass().getName());
		}
		
		return extractData(getResponseAsString());
	}
	
	private InputStream getResponseAsStream() throws Exception
	{
		if (null == m_conn)
		{
			throw new Exception("no HTTP connection established in " + getClass().getName());
		}
		
		try
		{
			return m_conn.getInputStream();
		}
		finally
		{
			// The connection is cleared even when getInputStream throws, so a response can be read
			// only once per send; a second read throws.
			m_conn = null;
		}
	}
	
	private String getResponseAsString() throws Exception
	{
		if (null == m_conn)
		{
			throw new Exception("no HTTP connection established in " + getClass().getName());
		}
		
		BufferedReader dataIn = null;
		StringBuilder response = null;
		
		try
		{
			dataIn = new BufferedReader(new InputStreamReader(getResponseAsStream()));
			response = new StringBuilder();
			
			String sLine = dataIn.readLine();
			
			while (sLine != null)
			{
				// The server's line breaks become the platform separator, with none after the last
				// line; this matches what extractData splits on.
				if (response.length() > 0)
				{
					response.append(SEP_LINE);
				}
				
				response.append(sLine);
				
				sLine = dataIn.readLine();
			}
		}
		finally
		{
			if (null != dataIn)
			{
				try
				{
					dataIn.close();
				}
				catch (IOException ex)
				{
					// ignore
				}
			}
		}
		
		return response.toString();
	}
	
	/**
	 * Retrieve the HTTP response status.
	 * 
	 * @param response the HTTP response parameters
	 * @return the status code as was given in the status response data
	 */
	public static int getResponseStatus(Map<String, List<String>> response)
	{
		// Returns 0 when the map is null, STATUS is missing, or its first value is not an integer.
		int iVal = 0;
		
		if (null != response)
		{
			String s = HTTPCommunicate.getResponseString(response, HTTPCommunicate.STR_STATUS);
			
			if (null != s)
			{
				try
				{
					iVal = Integer.parseInt(s);
				}
				catch (NumberFormatException ex)
				{
					// ignore
				}
			}
		}
		
		return iVal;
	}
	
	/**
	 * Retrieve a parameter from the response as a <code>String</code>.
	 * 
	 * @param response the response map
	 * @param name the key (response parameter name) to extract (not case sensitive)
	 * @return the parameter (if more than one, returns only the first)
	 */
	public static String getResponseString(Map<String, List<String>> response, String name)
	{
		String s = null;
		
		if (null != response && null != name)
		{
			List<String> list = response.get(name.toUpperCase());
			
			if (null != list && !list.isEmpty())
			{
				s = list.get(0);
			}
		}
		
		return s;
	}
	
	/**
	 * Retrieve a parameter from the response as a list (<code>java.util.List</code>) of strings (all the values of the parameter).
	 * 
	 * @param response the response map
	 * @param name the key (response parameter name) to extract (not case sensitive)
	 * @return a list of all the parameter values, if more than one exists
	 */
	public static List<String> getResponseList(Map<String, List<String>> response, String name)
	{
		if (null != response && null != name)
		{
			return response.get(name.toUpperCase());
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Init the HTTP body as a command
	 * 
	 * @param sCmdName name of command to init
	 */
	public void initCmd(String sCmdName)
	{
		initCmd(sCmdName, true);
	}
	
	/**
	 * Init the HTTP body as a command or an event
	 * 
	 * @param sCmdName name of command to set
	 * @param bCmd indicate if this is a command or an event
	 */
	public void initCmd(String sCmdName, boolean bCmd)
	{
		if (bCmd)
		{
			// Replaces any earlier body, so pairs added before this call are lost.
			m_body = new StringBuilder("COMMAND=" + sCmdName);
		}
		else
		{
			m_body = new StringBuilder("EVENT=" + sCmdName);
		}
	}

	/**
	 * open an HTTP communication stream
	 * 
	 * @throws Exception in case of an error
	 */
	private void openConnection() throws Exception
	{
		// The URL is built lazily from host, port and target, unless setURL supplied one.
		if (null == m_URL)
		{
			createURL();
		}
		
		try
		{
			m_conn = m_URL.openConnection();
			
			m_conn.setUseCaches(false);
			m_conn.setAllowUserInteraction(true);
			m_conn.setDoOutput(true);
			m_conn.setDoInput(true);
			m_conn.setRequestProperty(STR_CONTENTTYPE, STR_CONTENTTYPE_VALUE);
		}
		catch (IOException ex)
		{
			// Clears a half-configured connection so that later response reads throw instead of
			// using it.
			if (null != m_conn)
			{
				m_conn = null;
			}
			
			throw ex;
		}
	}
	
	/**
	 * send the current command and get the response as a <code>Map</code>.
	 * The map's keys are the parameter names and the values are a list of strings.
	 * 
	 * @return response map
	 * @throws Exception in case of an error
	 */
	public Map<String, List<String>> sendAndGetResponseAsMap() throws Exception
	{
		sendRequest();
		
		return getResponseAsMap();
	}
	
	/**
	 * send the current command and get the response as a stream.
	 * 
	 * @return the respones stream
	 * @throws Exception in case of an error
	 */
	public InputStream sendAndGetResponseAsStream() throws Exception
	{
		sendRequest();
		
		return getResponseAsStream();
	}
	
	/**
	 * send the current command and get the response as a string, lines joined with the platform line separator
	 * 
	 * @return the respones as a string
	 * @throws Exception in case of an error
	 */
	public String sendAndGetResponseAsString() throws Exception
	{
		sendRequest();
		
		return getResponseAsString();
	}
	
	private void sendRequest() throws Exception
	{
		openConnection();
		
		// Without initCmd the output stream is never opened and no body is sent.
		if (null != m_body)
		{
			PrintWriter outStream = new PrintWriter(m_conn.getOutputStream());
			
			outStream.print(m_body);
			outStream.flush();
			// Closing the writer ends the request body before the response is read.
			outStream.close();
		}
	}

	/**
	 * Sets host address to communicate with
	 * 
	 * @param host in the format: "x.x.x.x" or DNS name
	 */
	public void setHost(String host)
	{
		// Every setter drops the cached URL and connection so the next send rebuilds the URL from
		// the current fields.
		if (null != m_conn)
		{
			m_conn = null;
		}
		if (null != m_URL)
		{
			m_URL = null;
		}
		
		// An empty host is stored as null, so the next send fails in createURL.
		m_sHost = null != host && host.length() > 0 ? host : null;
	}
	
	/**
	 * Sets whether the connection should be with SSL or not
	 * 
	 * @param bHttps flag indicating if SSL should be used
	 */
	public void setHttps(boolean bHttps)
	{
		if (null != m_conn)
		{
			m_conn = null;
		}
		if (null != m_URL)
		{
			m_URL = null;
		}
		
		m_bHttps = bHttps;
	}
	
	/**
	 * Sets port for communication, 0 means default
	 * 
	 * @param port to use for communication
	 */
	public void setPort(int port)
	{
		if (null != m_conn)
		{
			m_conn = null;
		}
		if (null != m_URL)
		{
			m_URL = null;
		}
		
		m_iPort = port;
	}
	
	/**
	 * Sets the target path appended to the URL
	 * 
	 * @param target the target path
	 */
	public void setTarget(String target)
	{
		if (null != m_conn)
		{
			m_conn = null;
		}
		if (null != m_URL)
		{
			m_URL = null;
		}
		
		m_sTarget = null != target && target.length() > 0 ? target : null;
	}
	
	/**
	 * A URL given here replaces host, port, target and the HTTPS flag until another setter clears
	 * it. A null or empty string leaves no URL, so the next send builds one from the fields.
	 */
	public void setURL(String sURL) throws MalformedURLException
	{
		if (null != m_conn)
		{
			m_conn = null;
		}
		if (null != m_URL)
		{
			m_URL = null;
		}
		
		if (null != sURL && sURL.length() > 0)
		{
			m_URL = new URL(sURL);
		}
	}
}
