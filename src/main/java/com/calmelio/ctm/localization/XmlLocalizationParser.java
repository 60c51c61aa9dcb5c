/*
 * Reads the two XML formats of localization plugins with SAX: a context document listing languages
 * and resources, and a strings document mapping ids to text. Each public method builds an empty
 * result, hands it to a handler through parseDocument, and returns it once parsing ends.
 */
package com.calmelio.ctm.localization;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;
import org.xml.sax.helpers.XMLReaderFactory;

public final class XmlLocalizationParser
{
	public static XmlLocalizationContext parseContext(URL file) throws FileNotFoundException, IOException
	{
		XmlLocalizationContext context = new XmlLocalizationContext(file);
		parseDocument(file, new ContextHandler(context));
		return context;
	}
	
	public static Map<String, String> parseStrings(URL file) throws FileNotFoundException, IOException
	{
		Map<String, String> strings = new TreeMap<String, String>();
		parseDocument(file, new StringHandler(strings));
		return strings;
	}
	
	private static void parseDocument(URL file, DefaultHandler2 document) throws FileNotFoundException, IOException
	{
		try
		{
			XMLReader xreader = XMLReaderFactory.createXMLReader();
			// do not resolve external entities
			xreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The one handler receives content, lexical and error callbacks.
			xreader.setContentHandler(document);
			xreader.setProperty("http://xml.org/sax/properties/lexical-handler", document);
			xreader.setErrorHandler(document);
			xreader.parse(new InputSource(file.openStream()));
		}
		catch (SAXException e)
		{
			// SAX failures surface as IOException carrying the document URL, so callers deal with
			// a single exception type.
			throw new IOException("Failed to parse document '" + file.toExternalForm() + "'", e);
		}
		
	}
	
	private static class ContextHandler extends DefaultHandler2
	{
		private XmlLocalizationContext context;
		/**
		 * File list of the most recent resource element; file elements attach to it, so each must
		 * follow a resource element.
		 */
		private List<AttributeMap> resource;

		ContextHandler(XmlLocalizationContext context)
		{
			this.context = context;
		}
		
		@Override
		public void startElement(String uri, String name, String qName, Attributes atts)
		{
			if (name.equals("resource"))
			{
				resource = new ArrayList<AttributeMap>();
				// The list is registered before its files are read and filled in place afterwards;
				// a repeated uri replaces the earlier list.
				context.addResource(atts.getValue("uri"), resource);
			}
			else if (name.equals("file"))
			{
				resource.add(new AttributeMap(atts));
			}
			else if (name.equals("language"))
			{
				context.addLanguage(new AttributeMap(atts));
			}
			else if (name.equals("localization"))
			{
				String loadOrder = atts.getValue("loadorder");
				
				if (null != loadOrder)
				{
					// A non-numeric loadorder throws NumberFormatException out of the parse.
					context.setLoadOrder(Integer.parseInt(loadOrder));
				}
			}
		}
	}
	
	private static class StringHandler extends DefaultHandler2
	{
		Map<String, String> strings;
		StringBuilder element;
		/**
		 * element is non-null only between a string start tag and the next end tag, and id belongs
		 * to that string.
		 */
		String id = null;
		
		protected StringHandler(Map<String, String> strings)
		{
			this.strings = strings;
		}
		
		@Override
		public void startElement(String uri, String name, String qName, Attributes atts)
		{
			if (name.equals("string"))
			{
				id = atts.getValue("id");
				element = new StringBuilder();
			}
		}
	
		@Override
		public void endElement(String uri, String name, String qName)
		{
			if (element != null)
			{
				// Any end tag closes the capture, so string text must not contain child elements;
				// a repeated id keeps the last text.
				strings.put(id, element.toString());
				element = null;
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
		{
			if (element != null)
			{
				// SAX may split one text run across several calls, so pieces are appended rather
				// than assigned.
				element.append(String.copyValueOf(ch, start, length));
			}
		}
	}
}
