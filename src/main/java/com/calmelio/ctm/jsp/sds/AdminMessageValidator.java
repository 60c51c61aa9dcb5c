package com.calmelio.ctm.jsp.sds;

import com.calmelio.ctm.jsp.localization.IResource;
import com.calmelio.ctm.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.LocatorImpl;

/**
 * SDS_MOTD Parser
 * 
 * This XML parser currently doesn't conform to some aspects of this XML grammar because
 * there are some areas where SDS and HTML tend to overlap. (e.g. self-closing tags 
 * aren't always allowed in HTML: <p>).
 */
public class AdminMessageValidator implements ErrorHandler
{
	public static final String MOTD_FILENAME = "motd.html";
	public static final String DIAL_PLAN_HELP_FILENAME = "dialplanhelp.html";
	
	/**
	 * The DTD placeholder is filled in by validate. This header is two lines long, and doException
	 * subtracts that count from parser line numbers.
	 */
	private static final String PREPEND_TEXT =
		"<!DOCTYPE SDS_MOTD SYSTEM \"" + "[DTD_PATH]\">\n" +
		"<SDS_MOTD>\n";
	
	private static final String APPEND_TEXT =
		"\n</SDS_MOTD>";

	private String m_targetText;
	
	private ArrayList<AdminMessageValidatorError> m_errors = new ArrayList<AdminMessageValidatorError>();
	
	private IResource m_resource;
	
	public AdminMessageValidator(String validateText, IResource resource) throws IOException
	{
		m_targetText = validateText;
		m_resource = resource;
		validate();
	}
	
	private void validate() throws IOException
	{
		if (null == m_targetText)
		{
			throw new IOException("no input to validate!");	
		}
		
		try 
		{
			/*
			 * Set up the parser. 
			 */
			DocumentBuilderFactory docFactory = 
			   DocumentBuilderFactory.newInstance();
		    // Validating against the DTD in the header sends validity errors to this handler,
		    // which records them in m_errors instead of stopping the parse.
		    docFactory.setValidating(true);
		    DocumentBuilder builder = docFactory.newDocumentBuilder();
		    
			builder.setErrorHandler(this);

			File dtdFile = new File(FileUtils.composeAbsolutePath("sds_motd.dtd"));
			String sPrependText = PREPEND_TEXT.replaceFirst("\\[DTD_PATH\\]", dtdFile.toURI().toString());

			
			// The whole text is lowercased, including attribute values and content, so the DTD and
			// the URL check only ever see lowercase names. Messages show the lowercased form.
			String manipulated = m_targetText.toLowerCase();
			// fix up <br> elements  
			Pattern pattern = Pattern.compile("<(\\s*br[^>/]*)>(?!(\\s*<\\s*/\\s*br\\s*>))"); 
			Matcher matcher = pattern.matcher(manipulated);
			// For example "<br>" becomes "<br />". A <br> already followed by </br> is left as is,
			// and "<br/>" does not match because '/' is excluded.
			manipulated = matcher.replaceAll("<$1 />");
			// fix up <img> elements with an http(s) source
			pattern = Pattern.compile("<\\s*(img[^>/]* src=[\"']https?://[^\"']+[\"'][^>/]*)>(?!(\\s*<\\s*/\\s*img\\s*>))");
			matcher = pattern.matcher(manipulated);
			manipulated = matcher.replaceAll("<$1 />");
			
			// add the header and footer and create the stream to feed the parser
			StringBuffer normalized = new StringBuffer();
			normalized.append(sPrependText);
			normalized.append(manipulated);
			normalized.append(APPEND_TEXT);
			// The header has no encoding declaration, so the UTF-8 bytes match the XML default.
			Document motdDoc = builder.parse( new ByteArrayInputStream(normalized.toString().
										getBytes(Charset.forName("UTF-8")) ) );

			// only http(s) and mailto URLs are allowed in links and sources
			String[] aTagsToCheck = {"a", "img", "iframe", "area"};
			String[] aAttribsToCheck = {"href", "src", "usemap"};

			for (String sTag : aTagsToCheck)
			{
				NodeList nodeList = motdDoc.getElementsByTagName(sTag);
				for (int i=0; i<nodeList.getLength(); i++)
				{
					Node node = nodeList.item(i);
					if (node.hasAttributes())
					{
						NamedNodeMap nodeMap = node.getAttributes();
						for (String sCheckAttr : aAttribsToCheck)
						{
							Node attr = nodeMap.getNamedItem(sCheckAttr);

							if (null != attr)
							{
								String sAttribVal = attr.getNodeValue();
								// Leading whitespace is allowed, and the value is already
								// lowercase. Relative paths or other schemes such as "#map" fail
								// this check.
								if (!sAttribVal.matches("^\\s*(https?|mailto):.*"))
								{
					
									String exMessage = "a tag of type \"" + node.getNodeName() + "\" contains an invalid URL \"" + sAttribVal + "\"";
								
									LocatorImpl locator = new LocatorImpl();
									// -1 marks an error with no source position, and doException
									// passes it through unchanged.
									locator.setLineNumber(-1);
									locator.setColumnNumber(-1);
		
		
									// The wording must keep matching the invalid-URL pattern in
									// AdminMessageValidatorError.getSDMessage.
									doException( new SAXParseException( exMessage, locator ) );	
								}
							}
						}
					}
				}
			}
	        
		}
		catch (SAXException e)
		{
			// A SAXParseException comes from the parse itself. It is dropped here so validation
			// returns normally. The URL checks after the parse do not run in that case.
			if (!(e instanceof SAXParseException))
				throw new IOException(e);
		} 
		catch (ParserConfigurationException e) 
		{
			throw new IOException("couldn't load XML parser");
		}
	}
	
	/**
	 * Warnings are recorded too, so any warning makes the text invalid.
	 */
	public boolean isValid()
	{
		return (m_errors.size() == 0);
	}
	
	public ArrayList<AdminMessageValidatorError> getValidationErrors()
	{
		return m_errors;
	}

	@Override
	public void error(SAXParseException exception) throws SAXException 
	{
		doException(exception);
	}

	@Override
	public void fatalError(SAXParseException exception) throws SAXException 
	{
		doException(exception);
	}

	@Override
	public void warning(SAXParseException exception) throws SAXException
	{
		doException(exception);
	}

	private void doException(SAXParseException e)
	{
		// report line numbers relative to the user's text, not the prepended header
		int displayLineNum = e.getLineNumber() > 0 ? e.getLineNumber() - PREPEND_TEXT.split("\\n").length : e.getLineNumber(); 
		
		// For example, parser line 5 is shown as line 3. Positions of 0 or less are kept as they
		// are.
		AdminMessageValidatorError parseErr = new AdminMessageValidatorError(e.getMessage(), displayLineNum, 
																			 e.getColumnNumber(), m_resource);
		m_errors.add(parseErr);
	}
	
	/**
	 * validate does not call this. For example "a & b" becomes "a &amp; b", while "&amp;" is
	 * unchanged.
	 */
	public static String prepMessage(String sMessage)
	{
		String retVal = sMessage;
		
		// an '&' followed by whitespace is rejected by the parser, so escape it
		// before parsing
		Pattern pattern = Pattern.compile("&(\\s)"); 
		Matcher matcher = pattern.matcher(sMessage);
		String manipulated = matcher.replaceAll("&amp;$1");
		retVal = manipulated;
		
		return retVal;
	}
	
}
