/*
 * Serves recordings from a map keyed by ID and writes the whole map to an XML file in a data
 * folder named by a system property. The constructor reads the property, builds the file path and
 * loads the file if it exists; the getters read only the map. addRecordedMeeting,
 * removeRecordedMeetings and saveRecordedMeeting each end in saveDB, so the file follows memory
 * after each change.
 */
package com.calmelio.ctm.recording;

import com.calmelio.ctm.recording.errors.RecordedMeetingException;
import com.calmelio.ctm.recording.errors.RecordedMeetingNotFoundException;
import com.calmelio.ctm.recording.xmlapi.Helper;
import com.calmelio.ctm.util.XmlBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Keeps the recordings in memory and rewrites recorder_recordings.xml in full after each change.
 * Each recording is stored with the same elements as the recording XML API (Helper), so the file
 * reads back through Helper.setRecordingProperty. All public methods lock this instance.
 */
public class DefaultRecordedMeetingsDBManager implements IRecordedMeetingsDBManager
{
	/**
	 * Must be set before construction, or the constructor throws.
	 */
	public static final String DATA_DIRECTORY_PROPERTY = "com.calmelio.ctm.recording.DefaultRecordedMeetingsDBManager.dataDirectory";

	/**
	 * Insertion order is kept, so the file and getRecordedMeetings list recordings in the order
	 * they were loaded or added.
	 */
	private final Map<String, RecordedMeeting> DB = new LinkedHashMap<String, RecordedMeeting>();
	private final File dbFile;

	public DefaultRecordedMeetingsDBManager() throws RecordedMeetingException
	{
		String dataDirectory = System.getProperty(DATA_DIRECTORY_PROPERTY);
		if (dataDirectory == null)
		{
			throw new RecordedMeetingException("Property \"" + DATA_DIRECTORY_PROPERTY + "\" not set");
		}
		dbFile = new File(dataDirectory, "recorder_recordings.xml");
		// A missing file means an empty database; the file first appears on the first save.
		if (dbFile.exists())
		{
			loadDB();
		}
	}

	public synchronized IRecordedMeeting getRecordedMeeting(String id) throws RecordedMeetingException
	{
		// Returns the stored object itself, so a caller's changes reach memory at once but reach
		// the file only on the next save, for example through saveRecordedMeeting.
		RecordedMeeting recording = DB.get(id);
		if (recording == null)
		{
			throw new RecordedMeetingNotFoundException("No recording with ID: " + id);
		}
		return recording;
	}

	public synchronized IRecordedMeeting[] getRecordedMeetings()
	{
		// Copies the values into a new array, so later additions or removals do not change it.
		return DB.values().toArray(new IRecordedMeeting[DB.size()]);
	}

	public synchronized void addRecordedMeeting(IRecordedMeeting recordedMeeting) throws RecordedMeetingException
	{
		// Null and duplicate IDs are refused before anything is stored.
		if (recordedMeeting.getID() == null || DB.containsKey(recordedMeeting.getID()))
		{
			throw new RecordedMeetingException("Recording ID missing or already stored: " + recordedMeeting.getID());
		}
		// Other implementations are copied into a RecordedMeeting so that saveDB can write every
		// entry; the caller's own object is then not the stored one.
		DB.put(recordedMeeting.getID(), recordedMeeting instanceof RecordedMeeting ? (RecordedMeeting)recordedMeeting : new RecordedMeeting(recordedMeeting));
		saveDB();
	}

	public synchronized boolean removeRecordedMeeting(String id) throws RecordedMeetingException
	{
		// Delegates, so a single removal also rewrites the file.
		return removeRecordedMeetings(new String[] { id });
	}

	public synchronized boolean removeRecordedMeetings(String[] ids) throws RecordedMeetingException
	{
		boolean all = true;
		for (String id : ids)
		{
			// Every ID is tried even after a miss, and the result is false if any was absent: for
			// [a, x] with only a stored, a is removed and false is returned.
			all &= (DB.remove(id) != null);
		}
		// Writes the file even when nothing was removed, including for an empty array.
		saveDB();
		return all;
	}

	/**
	 * Persists changes made to recordings fetched earlier; the ID is only checked, because saveDB
	 * writes every recording.
	 */
	public synchronized void saveRecordedMeeting(String id) throws RecordedMeetingException
	{
		if (!DB.containsKey(id))
		{
			throw new RecordedMeetingNotFoundException("No recording with ID: " + id);
		}
		saveDB();
	}

	private void loadDB() throws RecordedMeetingException
	{
		try
		{
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// The parse fails with an exception if the file contains a DOCTYPE declaration; that
			// failure is wrapped below.
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element root = f.newDocumentBuilder().parse(dbFile).getDocumentElement();
			// The root must be recordings; child nodes other than Recording are skipped.
			if (!"recordings".equals(root.getNodeName()))
			{
				throw new RecordedMeetingException("XML missing recordings node: " + dbFile);
			}
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
			{
				if ("Recording".equals(n.getNodeName()))
				{
					RecordedMeeting recording = new RecordedMeeting();
					for (Node p = n.getFirstChild(); p != null; p = p.getNextSibling())
					{
						// Categories are the element children of Category_List, each added with
						// trimmed text in order; whitespace text nodes between them are skipped.
						if ("Category_List".equals(p.getNodeName()))
						{
							for (Node c = p.getFirstChild(); c != null; c = c.getNextSibling())
							{
								if (c instanceof Element)
								{
									recording.addCategory(c.getTextContent().trim());
								}
							}
						}
						else if (p instanceof Element)
						{
							// Every other element child is handed to Helper by its element name
							// and trimmed text.
							Helper.setRecordingProperty(recording, p.getNodeName(), p.getTextContent().trim());
						}
					}
					// A repeated ID replaces the earlier recording but keeps that earlier position
					// in the map.
					DB.put(recording.getID(), recording);
				}
			}
		}
		catch (RecordedMeetingException e)
		{
			// Rethrown as is, so the missing-root message is not wrapped a second time.
			throw e;
		}
		catch (Exception e)
		{
			// Parser, I/O and Helper failures are wrapped with the file path, which makes the
			// constructor fail too.
			throw new RecordedMeetingException("Error loading the recordings database " + dbFile, e);
		}
	}

	private void saveDB() throws RecordedMeetingException
	{
		// The whole document is built in memory before the file is opened.
		XmlBuilder xml = new XmlBuilder();
		xml.writeXML("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.openNode("recordings");
		for (RecordedMeeting recording : DB.values())
		{
			Helper.writeRecordingProperties(recording, xml);
		}
		xml.closeNode("recordings");
		// Creates the data folder if needed; the result is ignored, so a failure only shows when
		// the stream opens.
		dbFile.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(dbFile))
		{
			// Opening the stream truncates the old file, and the whole document is then written in
			// a single call.
			out.write(xml.toByteArray());
		}
		catch (IOException e)
		{
			throw new RecordedMeetingException("Error saving the recordings database " + dbFile, e);
		}
	}
}
