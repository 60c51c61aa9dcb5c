/*
 * Keeps terminals in an in-memory concurrent map, loaded from members.xml under the deploy data
 * path, and serves them as both the DirectoryAgent and the DirectoryManager for one directory
 * without organizations. init() must run before any terminal method, because it creates the map
 * they all use. Each add, each update and each delete that removes an entry rewrites the whole XML
 * file from the map through saveTerminals, while reads come only from memory. User operations
 * either throw UnsupportedOperationException or return null or empty results, and settings, status
 * and visibility are fixed values built fresh on each call.
 */
package com.calmelio.ctm.directory.sds;

import com.calmelio.ctm.directory.Directory;
import com.calmelio.ctm.directory.DirectoryAgent;
import com.calmelio.ctm.directory.DirectoryManager;
import com.calmelio.ctm.directory.DirectoryStatus;
import com.calmelio.ctm.directory.GlobalSettings;
import com.calmelio.ctm.directory.Organization;
import com.calmelio.ctm.directory.Terminal;
import com.calmelio.ctm.directory.User;
import com.calmelio.ctm.directory.VirtualRoomVisibility;
import com.calmelio.ctm.directory.errors.DirectoryAccessException;
import com.calmelio.ctm.directory.errors.DirectoryException;
import com.calmelio.ctm.directory.errors.TerminalNotFoundException;
import com.calmelio.ctm.directory.impl.GenericTerminal;
import com.calmelio.ctm.directory.impl.GlobalDirectorySettings;
import com.calmelio.ctm.directory.impl.VirtualRoomVisibilityInfo;
import com.calmelio.ctm.util.FileUtils;
import com.calmelio.ctm.util.ListUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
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

public class LocalDirectory implements DirectoryAgent, DirectoryManager
{
	private static final Logger LOGGER = Logger.getLogger(LocalDirectory.class.getPackage().getName());
	
	/**
	 * Resolved against FileUtils.getDeployDataPath() in both loadTerminals and saveTerminals, so a
	 * saved file is what the next init() reads.
	 */
	private static final String TERMINALS_XML = "members.xml";
	
	/**
	 * Keyed by terminal ID; stays null until init() runs, and each init() replaces it with a newly
	 * loaded map.
	 */
	private ConcurrentMap<String, Terminal> m_TerminalMap;
	
	public void init() throws DirectoryException
	{
		// If loading throws, the field is not assigned and keeps its previous map.
		m_TerminalMap = loadTerminals();
	}
	
	public void cleanup()
	{
		// Empties memory only; the file is untouched, so a later init() reloads the same
		// terminals.
		if(m_TerminalMap != null)
		{
			m_TerminalMap.clear();
		}
	}
	
	// DirectoryAgent interface

	@Override
	public String addTerminal(Terminal terminal) throws DirectoryException
	{
		String sName = terminal.getName();
		// Name and dial string must each be non-null and non-empty; failures throw before anything
		// is stored or written.
		if(null == sName || sName.length() == 0)
		{
			throw new IllegalArgumentException("Terminal name is empty");
		}
		String sAddress = terminal.getDialString();
		if(null == sAddress || sAddress.length() == 0)
		{
			throw new IllegalArgumentException("Terminal address is empty");
		}
		GenericTerminal terminalObj;
		// A GenericTerminal is stored as the same object, so its ID is overwritten; any other
		// Terminal is passed to the GenericTerminal constructor, and setID is applied only to that
		// new object. An ID supplied by the caller is never kept.
		if(terminal instanceof GenericTerminal)
		{
			terminalObj = (GenericTerminal)terminal;
		}
		else
		{
			terminalObj = new GenericTerminal(terminal);
		}
		boolean added = false;
		// retry with a fresh random ID until it does not collide with an existing one
		do
		{
			String id = UUID.randomUUID().toString();
			terminalObj.setID(id);

			// putIfAbsent returns null only when the key was free, so the collision check and the
			// insert are one atomic step even under concurrent adds.
			added = (m_TerminalMap.putIfAbsent(id, terminalObj) == null);
		}
		while(!added);
		
		// Runs after the insert, so the file includes the new terminal; a DirectoryAccessException
		// from saving propagates while the terminal stays in the map.
		saveTerminals();
		
		return terminalObj.getID();
	}

	@Override
	public String addUser(User user)
	{
		throw new UnsupportedOperationException(
				"DirectoryAgent#addUser is not supported in " + this.getClass().getName());
	}

	@Override
	public void deleteTerminal(String id) throws DirectoryException
	{
		// An unknown ID is ignored silently, and the file is rewritten only when an entry was
		// actually removed.
		Terminal removed = m_TerminalMap.remove(id);
		if(removed != null)
		{
			saveTerminals();
		}
	}

	@Override
	public void deleteUser(String id)
	{
		throw new UnsupportedOperationException(
				"DirectoryAgent#deleteUser is not supported in " + this.getClass().getName());
	}

	@Override
	public void updateTerminal(Terminal terminal) throws DirectoryException
	{
		// Only an existing ID is replaced. The given object is stored without wrapping, and
		// must have a name and an address.
		if(null == terminal.getName() || null == terminal.getDialString())
		{
			throw new IllegalArgumentException("Terminal name or address is missing");
		}
		// replace returns null when the ID has no entry, which becomes TerminalNotFoundException
		// with the file left unwritten.
		if(m_TerminalMap.replace(terminal.getID(), terminal) == null)
		{
			throw new TerminalNotFoundException("Could not find terminal record with specified ID");
		}
		saveTerminals();
	}

	@Override
	public void updateUser(User user)
	{
		throw new UnsupportedOperationException(
				"DirectoryAgent#updateUser is not supported in " + this.getClass().getName());
	}

	@Override
	public Directory[] getExternalDirectories()
	{
		// An empty array, not null.
		return new Directory[] {};
	}

	@Override
	public GlobalSettings getGlobalSettings()
	{
		// A new object per call, so a caller changing it cannot affect later calls.
		GlobalDirectorySettings settings = new GlobalDirectorySettings();

		settings.setAllowGuestsAccessMeeting(true);
		
		settings.setAllowGuestsAccessStartRecording(true);
		
		settings.setAllowGuestsAccessWatchRecording(true);
		
		settings.setAllowGuestsAccessWebcasts(true);

		settings.setOnlyAuthenticatedUserCanInvite(false);
		
		return settings;
	}

	@Override
	public Organization[] getOrganizations()
	{
		return null;
	}

	@Override
	public Terminal getTerminal(String id)
	{	
		// Returns null for an unknown ID.
		return m_TerminalMap.get(id);
	}

	@Override
	public List<Terminal> getTerminalList()
	{
		// Null filters and sorters with start 0 and page size 0 skip filtering, sorting and
		// paging, so every terminal is returned.
		return getTerminalList(null, null, 0, 0);
	}

	@Override
	public ListUtils.PagedList<Terminal> getTerminalList(ListUtils.Filter[] filters, ListUtils.Sorter[] sorters, int startIndex, int pageSize)
	{
		// Starts from every terminal now in the map; filters run before sorters, and paging
		// applies to the filtered, sorted result.
		ListUtils.PagedArrayList<Terminal> l = new ListUtils.PagedArrayList<Terminal>(m_TerminalMap.values());

		if(filters != null)
		{
			ListUtils.filter(l, filters);
		}
		if(sorters != null)
		{
			ListUtils.sort(l, sorters);
		}

		// A negative start counts as 0. Paging runs only if start > 0 or pageSize > 0; otherwise
		// the whole list returns without setTotalCount. With 10 items: start 4, size 3 gives items
		// 4 to 6; start 8, size 5 clips to items 8 and 9; start 4, size 0 gives items 4 to 9;
		// start 12 gives an empty page.
		int start = Math.max(0,startIndex);
		if(start > 0 || pageSize > 0)
		{
			int totalSize = l.size();
			if(start < totalSize)
			{
				List<Terminal> sublist = l.subList(start,(pageSize > 0) ? Math.min(start+pageSize,totalSize) : totalSize);
				l = new ListUtils.PagedArrayList<Terminal>(sublist);
			}
			else
			{
				l = new ListUtils.PagedArrayList<Terminal>(0);
			}

			// The total is the size after filtering and before paging, so in each example above it
			// stays 10.
			l.setTotalCount(totalSize);
		}

		return l;
	}

	@Override
	public User getUser(String id)
	{
		return null;
	}

	@Override
	public User getUserByLoginName(String loginName)
	{
		return null;
	}

	@Override
	public List<User> getUserList()
	{
		return new ArrayList<User>(0);
	}

	@Override
	public ListUtils.PagedList<User> getUserList(ListUtils.Filter[] filters, ListUtils.Sorter[] sorters, int startIndex, int pageSize)
	{
		return new ListUtils.PagedArrayList<User>(0);
	}

	@Override
	public VirtualRoomVisibility getVirtualRoomVisibility()
	{
		return new VirtualRoomVisibilityInfo();
	}
	
	// DirectoryManager interface
	
	@Override
	public DirectoryAgent getDirectoryAgent(String organization)
	{
		// Only a null organization is accepted, and it returns this same object as the agent; any
		// named organization is rejected.
		if (null == organization)
		{
			return this;
		}
		else
		{
			throw new UnsupportedOperationException("Organizations are not supported when using local directory");
		}
	}

	@Override
	public DirectoryStatus getDirectoryStatus()
	{
		// Always reports SYNCHRONIZED with no error, because synchronizeDirectory does nothing for
		// this directory.
		return new DirectoryStatus()
		{
			@Override
			public DirectoryException getSynchronizationError()
			{
				return null;
			}
			
			@Override
			public SynchronizationState getSynchronizationState()
			{
				return SynchronizationState.SYNCHRONIZED;
			}
		};
	}

	@Override
	public void synchronizeDirectory()
	{
	} //nop
	
	// NOTE: this entire method is synchronized through a lock on the terminals map object
	// This is to avoid concurrency issues while saving a file that may be changing during the process.
	private void saveTerminals() throws DirectoryException
	{
		XMLOutputFactory of = null;
		Writer writer = null;
		XMLStreamWriter xml = null;
		final String NL = "\n";
		// Each member sits on its own line indented four spaces, and its fields are indented
		// eight.
		final String NL_INDENT = NL + "    ";
		final String NL_INDENT_INDENT = NL + "        ";
		String file = FileUtils.getDeployDataPath() + File.separatorChar + TERMINALS_XML;
		synchronized(m_TerminalMap)
		{
		    try
		    {
		    	of = XMLOutputFactory.newInstance();
		    	// Opening truncates any existing file; the UTF-8 encoding matches the one declared
		    	// in writeStartDocument below.
		    	writer = new OutputStreamWriter(new FileOutputStream(file),"UTF-8");
		    	xml = of.createXMLStreamWriter(writer);
		    	
		    	xml.writeStartDocument("UTF-8","1.0");
		    	xml.writeCharacters(NL);
		    	xml.writeStartElement("members");

		    	// Each terminal is written as a member element with id, displayName and
		    	// e164Address children, the element names that loadTerminals looks for.
		    	for(Terminal terminal : m_TerminalMap.values())
		    	{
	    			xml.writeCharacters(NL_INDENT);
		    		xml.writeStartElement("member");
		    		
		    		xml.writeCharacters(NL_INDENT_INDENT);
	    			xml.writeStartElement("id");
					// writeCharacters escapes markup characters such as < and &, so such names
					// round-trip through loadTerminals.
					xml.writeCharacters(terminal.getID());
					xml.writeEndElement();
	    			
	    			xml.writeCharacters(NL_INDENT_INDENT);
	    			xml.writeStartElement("displayName");
					xml.writeCharacters(terminal.getName());
					xml.writeEndElement();
		    		
		    		xml.writeCharacters(NL_INDENT_INDENT);
		    		xml.writeStartElement("e164Address");
		    		xml.writeCharacters(terminal.getDialString());
		    		xml.writeEndElement();
		    		
			    	xml.writeCharacters(NL_INDENT);
			        xml.writeEndElement();
		    	}
		        xml.writeCharacters(NL);
		    	xml.writeEndElement();
		    	xml.writeEndDocument();
		    	xml.flush();
		    	writer.flush();
		    }
		    catch(IOException ioe)
		    {
		        // IO and stream errors both become DirectoryAccessException with the cause
		        // attached.
		        throw new DirectoryAccessException("IO error while saving terminals file",ioe);
		    }
		    catch(XMLStreamException se)
		    {
		        throw new DirectoryAccessException("XML stream error while saving terminals file",se);
		    }
		    finally
		    {
		    	// Errors while closing are only logged, so they never replace an exception already
		    	// thrown from the try block.
		    	if(xml != null)
		    	{
		    		try
		    		{
		    			// Closing an XMLStreamWriter does not close its underlying Writer, so the
		    			// writer is closed separately below.
		    			xml.flush();
		    			xml.close();
		    		}
		    		catch(XMLStreamException e)
		    		{
		    			LOGGER.log(Level.WARNING, "Unable to close the XML stream", e);
		    		}
		    	}
		    	if(writer != null)
		    	{
		    		try
		    		{
		    			writer.flush();
		    			writer.close();
		    		}
		    		catch(IOException e)
		    		{
		    			LOGGER.log(Level.WARNING, "Unable to close the XML writer", e);
		    		}
		    	}
			}
		}
	}
	
	private ConcurrentMap<String,Terminal> loadTerminals() throws DirectoryException
	{
		// Entries are gathered in a plain HashMap and copied into a ConcurrentHashMap only at the
		// end, so a parse failure returns no partial map.
		Map<String,Terminal> terminalMap = new HashMap<String,Terminal>();
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		String file = FileUtils.getDeployDataPath() + File.separatorChar + TERMINALS_XML;
		File xmlFile = new File(file);
		// A missing file is not an error; it gives an empty map.
		if(xmlFile.exists())
		{
		    try
		    {
				// reject DOCTYPE declarations to prevent external entity expansion
				f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				f.setXIncludeAware(false);
				f.setExpandEntityReferences(false);
				DocumentBuilder builder = f.newDocumentBuilder();
				Document document = builder.parse(xmlFile);

				Element e = document.getDocumentElement();
				
				String name = e.getNodeName();
				// Any root element other than members is reported as a corrupt file.
				if(!"members".equals(name))
				{
					throw new DirectoryAccessException("Terminals XML file is corrupt");
				}
				
				NodeList children = e.getChildNodes();
				// Only children named member are read; whitespace text nodes and other elements
				// are skipped.
				for(int i = 0; i < children.getLength(); i++)
				{
					Node n = children.item(i);
					name = n.getNodeName();

					if("member".equals(name))
					{
						NodeList terminalNode = n.getChildNodes();
						
						GenericTerminal terminal = new GenericTerminal();
						// Unknown child elements are ignored, and a repeated field keeps its last
						// value.
						for(int index = 0; index < terminalNode.getLength(); index++)
						{
							Node dataNode = terminalNode.item(index);
							String dataName = dataNode.getNodeName();
							
							if ("id".equals(dataName))
							{
								String value = getFirstValue(dataNode);
								terminal.setID(value);
							}
							else if ("displayName".equals(dataName))
							{
								String value = getFirstValue(dataNode);
								terminal.setName(value);
							}
							else if ("e164Address".equals(dataName))
							{
								String value = getFirstValue(dataNode);
								terminal.setDialString(value);
							}
						}
						// Keyed by the parsed id, so a later member with the same id replaces an
						// earlier one.
						terminalMap.put(terminal.getID(), terminal);
					}
				}
		    }
		    catch(ParserConfigurationException pce)
		    {
		        throw new DirectoryAccessException("XML parser configuation error while loading terminals file",pce);
		    }
		    catch(SAXException saxe)
		    {
		        throw new DirectoryAccessException("XML parser error while loading terminals file",saxe);
		    }
		    catch(IOException ioe)
		    {
		        throw new DirectoryAccessException("IO error while loading terminals file",ioe);
		    }
		}
		return new ConcurrentHashMap<String,Terminal>(terminalMap);
	}
	
	private String getFirstValue(Node n)
	{
		// Reads only the first child node, trimmed; <displayName>  Room A </displayName> yields
		// "Room A". An empty element, or a first child with a null node value such as an element,
		// gives "".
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
}
