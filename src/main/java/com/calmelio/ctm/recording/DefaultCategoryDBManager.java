/*
 * Keeps category names in memory and stores them as an XML file inside a directory named by a
 * system property. The constructor loads that file if it is present. Each add, remove or replace
 * first checks its preconditions, then changes the set, then rewrites the whole file through
 * saveDB. Every public method is synchronized on the instance, so the set and the file are changed
 * by one thread at a time. An add removes its new entries again if saving fails.
 */
package com.calmelio.ctm.recording;

import com.calmelio.ctm.recording.errors.CategoryAlreadyExistsException;
import com.calmelio.ctm.recording.errors.CategoryNotFoundException;
import com.calmelio.ctm.recording.errors.RecordedMeetingException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DefaultCategoryDBManager implements ICategoryDBManager
{
	private static final Logger LOGGER = Logger.getLogger(DefaultCategoryDBManager.class.getPackage().getName());
	
	/**
	 * The case-insensitive comparator makes "Sales" and "sales" one entry, so contains and remove
	 * match regardless of case, and iteration, and with it getCategories and the file, runs
	 * alphabetically ignoring case.
	 */
	private Set<String> DB;
	private final String dbFile = "recorder_categories.xml";
	private String dbDirectory;
	
	public DefaultCategoryDBManager() throws RecordedMeetingException
	{
		String dataDirectory = System.getProperty("com.calmelio.ctm.recording.DefaultCategoryDBManager.dataDirectory");
		if(dataDirectory == null)
		{
			// A missing property makes construction fail, and the factory passes that failure on
			// to its caller.
			throw new RecordedMeetingException("Property \"com.calmelio.ctm.recording.DefaultCategoryDBManager.dataDirectory\" not set");
		}
		else
		{
			dbDirectory = dataDirectory;
		}
		
		DB = new TreeSet<String>(new Comparator<String>(){
			public int compare(String o1, String o2) {
				return o1.compareToIgnoreCase(o2);
			}
		});

		// If the file is absent the set starts empty; the first successful change creates the
		// file.
		File f = new File(dbDirectory + File.separator + dbFile);
		if(f.exists())
		{
			loadDB(f);			
		}	
	}
	
	public synchronized boolean addCategories(String[] categories) throws RecordedMeetingException
	{
		checkForNull(categories);
		
		// check if any categories already exist and fail if so
		Set<String> s = new TreeSet<String>(Arrays.asList(categories));
		// The copy uses case-sensitive ordering, but retainAll asks DB.contains, which ignores
		// case. For example, adding {"SALES"} when "sales" exists leaves s non-empty and throws.
		s.retainAll(DB);
		if(!s.isEmpty())
		{
			throw new CategoryAlreadyExistsException("One or more categories already exists");
		}
		// addAll is true when at least one element went in. It is false for an empty array, which
		// ends in the exception below. For {"a","A"}, only "a" is stored.
		boolean result = Collections.addAll(DB, categories);
		if(result)
		{
			try
			{
				saveDB();
			}
			catch(RecordedMeetingException e)
			{
				// none of them existed before, so all of them are taken out again
				for(String category : categories)
				{
					DB.remove(category);
				}
				throw e;
			}
			return result;
		}
		else
		{
			throw new RecordedMeetingException("Unable to add categories");
		}
	}
	
	public synchronized boolean addCategory(String category) throws RecordedMeetingException
	{
		if(category == null)
		{
			throw new IllegalArgumentException("category cannot be null");
		}
		
		// check if the category already exists and fail if so
		if(DB.contains(category))
		{
			throw new CategoryAlreadyExistsException("Category already exists: " + category);
		}
		
		boolean result = DB.add(category);
		if(result)
		{
			try
			{
				// Saving comes after the in-memory add, and on failure the entry is removed again
				// so memory matches the file.
				saveDB();
			}
			catch(RecordedMeetingException e)
			{
				DB.remove(category);
				throw e;
			}
			return result;
		}
		else
		{
			throw new RecordedMeetingException("Unable to add category: " + category);
		}
	}
	
	public synchronized boolean removeCategories(String[] categories) throws RecordedMeetingException
	{
		checkForNull(categories);
		
		List<String> l = Arrays.asList(categories);
		// check if all of the categories already exists and fail if not all exist
		if(!DB.containsAll(l))
		{
			// containsAll also ignores case. An empty array passes this check, leaves result false
			// and reaches the exception below.
			throw new CategoryNotFoundException("One or more categories not found");
		}
		
		// remove one by one so the case-insensitive comparison of the set is used
		boolean result = false;
		for(String category : l)
		{
			// The |= keeps result true when a later duplicate such as "A" after "a" finds nothing
			// left to remove.
			result |= DB.remove(category);
		}
		if(result)
		{
			saveDB();
			return result;
		}
		else
		{
			throw new RecordedMeetingException("Unable to remove the categories");
		}
	}
	
	public synchronized boolean removeCategory(String category) throws RecordedMeetingException
	{
		if(category == null)
		{
			throw new IllegalArgumentException("category cannot be null");
		}
		
		// fail if the category doesnt exist
		if(!DB.contains(category))
		{
			throw new CategoryNotFoundException("Category not found: " + category);
		}
		
		boolean result = DB.remove(category);
		if(result)
		{
			saveDB();
			return result;
		}
		else
		{
			throw new RecordedMeetingException("Unable to remove category: " + category);
		}
	}
	
	/**
	 * The old name is removed before the new one is checked, so a rename that only changes case
	 * (for example "sales" to "Sales") passes the existence check and stores the new spelling.
	 */
	public synchronized boolean replaceCategory(String oldCategory, String newCategory) throws RecordedMeetingException
	{
		if(oldCategory == null)
		{
			throw new IllegalArgumentException("oldCategory cannot be null");
		}
		if(newCategory == null)
		{
			throw new IllegalArgumentException("newCategory cannot be null, use removeCategory() to delete this category");
		}
		// fail if the old category is not found
		if(!DB.contains(oldCategory))
		{
			throw new CategoryNotFoundException("Category not found: " + oldCategory);
		}
		// remove the old category
		if(!DB.remove(oldCategory))
		{
			throw new RecordedMeetingException("Unable to modify category: " + oldCategory);
		}
		// fail if the new category already exists
		if(DB.contains(newCategory))
		{
			// re-add the old category
			DB.add(oldCategory);
			// The old name has just been re-added, so the set is unchanged when this exception
			// leaves.
			throw new CategoryAlreadyExistsException("Category already exists: " + newCategory);
		}
		// add in the new category
		if(DB.add(newCategory))
		{
			saveDB();
			return true;
		}
		else
		{
			// re-add the old category before failing
			DB.add(oldCategory);
			throw new RecordedMeetingException("Unable to modify category: " + oldCategory);
		}	
	}
	
	public synchronized boolean isValidCategories(String[] categories)
	{
		checkForNull(categories);
		
		// Matching ignores case, and an empty array yields true.
		return DB.containsAll(Arrays.asList(categories));
	}
	
	public synchronized boolean isValidCategory(String category)
	{
		if(category == null)
		{
			throw new IllegalArgumentException("category cannot be null");
		}
		
		return DB.contains(category);
	}
	
	public synchronized String[] getCategories()
	{
		// The result is a new array in case-insensitive alphabetical order.
		return DB.toArray(new String[DB.size()]);
	}
	
	/**
	 * Rejects a null array or any null element before anything else runs. This keeps null out of
	 * the set, whose comparator would fail on it.
	 */
	private void checkForNull(String[] categories)
	{
		if(categories == null)
		{
			throw new IllegalArgumentException("categories cannot be null");
		}
		// check for nulls in the categories list
		for(String s: categories)
		{
			if(s == null)
			{
				throw new IllegalArgumentException("Elements of categories array cannot be null");
			}
		}
		
	}
	
	/**
	 * The root element must be named categories. Each direct child named category adds its trimmed
	 * first text. Other children, such as whitespace text, are skipped. Names that differ only in
	 * case collapse into the first one read.
	 */
	private void loadDB(File db) throws RecordedMeetingException
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		
		try
		{
			// the category database never contains a DOCTYPE, so refuse one
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = f.newDocumentBuilder();
			
			// build a DOM document from the input
			Document document = builder.parse(db);
			
			// get the root element
			Element e = document.getDocumentElement();
			
			String name = e.getNodeName();

			if(!"categories".equals(name))
			{
				throw new RecordedMeetingException("XML missing categories node");
			}
			else
			{			
				// get the children of this node
				NodeList children = e.getChildNodes();
				
				// used to temporarily store nodes
				Node n;
				for (int i = 0; i < children.getLength(); i++)
				{
					n = children.item(i);
					name = n.getNodeName();
					if("category".equals(name))
					{
						// An empty category element adds the empty string.
						DB.add(getFirstValue(n));
					}
				}
			}
		}
		catch (ParserConfigurationException pce)
		{
			// Parse and read errors are wrapped, so the constructor fails rather than starting
			// with a partial set.
			throw new RecordedMeetingException(pce);
		}
		catch (SAXException saxe)
		{
			throw new RecordedMeetingException(saxe);
		}
		catch (IOException ioe)
		{
			throw new RecordedMeetingException(ioe);
		}
	}
	
	/**
	 * Return the value of the first child of 'n' trimmed.
	 *
	 * @param n the node to read
	 * @return the value, or an empty string if there is none
	 */
	private String getFirstValue(Node n)
	{
		Node firstChild = n.getFirstChild();
		if(firstChild != null)
		{
			String value = firstChild.getNodeValue();
			if(value != null)
			{
				return value.trim();
			}
		}
		return "";
	}
	
	/**
	 * Rebuilds the file from the whole set on each call. FileOutputStream truncates any existing
	 * file. mkdir creates only the last directory level, so its parent must already exist.
	 */
	private void saveDB() throws RecordedMeetingException
	{
		XMLOutputFactory of = null;
		
		Writer writer = null;
		XMLStreamWriter xml = null;

		String NL = "\n";
		// These newlines put one category element on each line, indented four spaces under the
		// root.
		String NL_INDENT = "\n    ";
		
		try
		{
			of = XMLOutputFactory.newInstance();
			
			File meetingDir = new File(dbDirectory);
			if(meetingDir.mkdir())
			{
				LOGGER.fine("Created directory: "+meetingDir.getAbsolutePath());
			}
			String file = meetingDir.getAbsolutePath() + File.separator + dbFile;			
			// The writer encodes in UTF-8 to match the encoding declared in the XML header.
			writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8"); 
			xml = of.createXMLStreamWriter(writer);
			
			xml.writeStartDocument("UTF-8", "1.0");
			xml.writeCharacters(NL);			
			xml.writeStartElement("categories");

			for(String category : DB)
			{
				xml.writeCharacters(NL_INDENT);
				xml.writeStartElement("category");
				// writeCharacters escapes markup characters, so names read back through loadDB.
				// That load trims, so leading or trailing spaces are lost.
				xml.writeCharacters(category);
				xml.writeEndElement();
			}
			xml.writeCharacters(NL);
			xml.writeEndElement();
			
			xml.writeEndDocument();
			// Flushing inside the try makes write errors surface as RecordedMeetingException. The
			// flushes in finally only log their errors.
			xml.flush();
			writer.flush();
		}
		catch (IOException ioe)
		{
			throw new RecordedMeetingException("Error saving the category database", ioe);
		}
		catch (XMLStreamException se)
		{
			throw new RecordedMeetingException("Error saving the category database",se);
		}
		finally
		{
			// The stream writer is closed first, then the underlying Writer, because closing an
			// XMLStreamWriter does not close the stream beneath it.
			if(xml != null)
			{
				try
				{
					xml.flush();
					xml.close();
				}
				catch (XMLStreamException e)
				{
					LOGGER.log(Level.WARNING,"Error closing the category database",e);
				}
			}
			if(writer != null)
			{
				try
				{
					writer.flush();
					writer.close();
				}
				catch (IOException e)
				{
					LOGGER.log(Level.WARNING,"Error closing the category database",e);
				}
			}		
		}
	}
}
