/*
 * Runs recordings of meetings on a conference server and keeps their records, categories and
 * settings on disk. The manager is a single shared instance: setters supply the data folder,
 * properties file and selector, and init() must run before the other calls, because it opens the
 * two databases, loads the recorder settings and connects to the conference server. A recording
 * moves from startRecording through capture, which creates a server conference and places a call
 * to the meeting, to the server events handled in onConferenceEvent, and ends through
 * stopRecording, fail or finish. The captures and durations maps tie each server conference ID to
 * its recording while that capture lives, and release clears them. Every change is saved to the
 * database and reported to the one registered event listener.
 */
package com.calmelio.ctm.recording;

import com.calmelio.ctm.cs.telnet.ITelnetEventHandler.ITelnetEventConsumer;
import com.calmelio.ctm.cs.telnet.TelnetCommands;
import com.calmelio.ctm.cs.telnet.TelnetEvent;
import com.calmelio.ctm.cs.telnet.TelnetResponses.LicenseInfo;
import com.calmelio.ctm.net.NetAddress;
import com.calmelio.ctm.nio.channels.SelectorManager;
import com.calmelio.ctm.recording.cs.CSConnection;
import com.calmelio.ctm.recording.cs.errors.CSCommandFailedException;
import com.calmelio.ctm.recording.cs.errors.CSConnectionException;
import com.calmelio.ctm.recording.errors.CategoryNotFoundException;
import com.calmelio.ctm.recording.errors.DeleteRecordedMeetingFailedException;
import com.calmelio.ctm.recording.errors.InvalidConferenceIDException;
import com.calmelio.ctm.recording.errors.NotEnoughDiskSpaceException;
import com.calmelio.ctm.recording.errors.RecordedMeetingException;
import com.calmelio.ctm.recording.errors.RecordedMeetingNotFoundException;
import com.calmelio.ctm.recording.errors.RecorderLicenseMissingException;
import com.calmelio.ctm.recording.errors.RecorderNotConfiguredException;
import com.calmelio.ctm.recording.errors.RecordingAlreadyInProgressException;
import com.calmelio.ctm.recording.errors.RecordingLimitExceededException;
import com.calmelio.ctm.recording.slider.ISliderManager;
import com.calmelio.ctm.recording.slider.SliderManagerFactory;
import com.calmelio.ctm.recording.slider.errors.SliderException;
import com.calmelio.ctm.recording.slider.impl.SliderConfig;
import com.calmelio.ctm.recording.slider.impl.SliderManager;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The recorder engine of the recorder host. Recordings are kept by the recordings database and
 * categories by the category database, both in the recorder data folder, together with
 * recorder_config.xml. The media itself is captured by the conference server (CS): a recording
 * is a CS conference that calls the meeting through the MCU gateway and records it with
 * start-recording, the way the slider manager captures slides on the same CS connection. The
 * recorder licence is the recording part of the CS licence.
 */
public class RecordedMeetingsManager implements IRecordedMeetingsManager, ITicketManager
{
	/**
	 * Logs under the package name, not the class name.
	 */
	private static final Logger LOGGER = Logger.getLogger(RecordedMeetingsManager.class.getPackage().getName());
	/**
	 * Created eagerly, so getInstance never returns null; the private constructor keeps it the
	 * only instance.
	 */
	private static final RecordedMeetingsManager INSTANCE = new RecordedMeetingsManager();

	private static final String CONFIG_FILE = "recorder_config.xml";
	/**
	 * Ticket lifetime in milliseconds: 5 * 60 * 1000 = 300000, that is five minutes.
	 */
	private static final long TICKET_LIFETIME = 5 * 60 * 1000L;
	/**
	 * Minimum usable space in kilobytes, 100 * 1024 = 102400 KB, about 100 MB; startRecording
	 * compares it with getRecordedMeetingsDirectoryFreeSpace, which is also in kilobytes.
	 */
	private static final long MIN_FREE_SPACE_KB = 100 * 1024L;
	/**
	 * Used only when the conference server address in the properties has no port of its own.
	 */
	private static final int DEFAULT_CS_PORT = 7641;

	private String dataDirectory;
	/**
	 * Read from the data folder by init and passed on to the slider manager under the same name.
	 */
	private String propertiesFile = "csagent.properties";
	private SelectorManager selectorManager;
	private boolean debug;
	/**
	 * Set at the very end of init, so a failed init leaves it false and init can be called again.
	 */
	private boolean initialized;

	private ICategoryDBManager categories;
	private IRecordedMeetingsDBManager recordings;
	private RecorderConfig config;
	/**
	 * Version attribute read from the settings file, kept only so saveConfig can write it back
	 * unchanged.
	 */
	private String configVersion;
	/**
	 * Media folder; each recording gets a subfolder named after its recording ID.
	 */
	private File recordingsDirectory;
	private String localBindAddress;
	/**
	 * Placed between the meeting ID and the conference PIN in the dial string; init may replace it
	 * with a non-empty value from the properties.
	 */
	private String pinDelimiter = "***";
	private CSConnection connection;
	private SliderManager sliderManager;
	private IRecordingEventListener listener;

	/**
	 * Supplies the server conference IDs that key the captures and durations maps.
	 */
	private final ConferenceIDGenerator conferenceIDs = new ConferenceIDGenerator();
	/** Recording ID and maximum duration by the ID of the CS conference capturing it. */
	private final Map<Integer, String> captures = new HashMap<Integer, String>();
	/**
	 * Maximum duration per conference, passed to the start-recording command once the call
	 * connects.
	 */
	private final Map<Integer, Integer> durations = new HashMap<Integer, Integer>();
	/**
	 * Ticket string to a pair of recording ID and expiry time in milliseconds, stored as a Long.
	 */
	private final Map<String, Object[]> tickets = new HashMap<String, Object[]>();
	private final SecureRandom random = new SecureRandom();

	public static RecordedMeetingsManager getInstance()
	{
		return INSTANCE;
	}

	private RecordedMeetingsManager()
	{
	}

	/**
	 * Must be called before init, which refuses to run without it.
	 */
	public void setRecorderDataDirectory(String dataDirectory)
	{
		this.dataDirectory = dataDirectory;
	}

	public void setRecorderPropertiesFile(String propertiesFile)
	{
		this.propertiesFile = propertiesFile;
	}

	public void setSelectorManager(SelectorManager selectorManager)
	{
		this.selectorManager = selectorManager;
	}

	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}

	public ISliderManager getSliderManager()
	{
		return sliderManager;
	}

	/**
	 * Reads the recorder properties and configuration, opens both databases and the CS connection
	 * and initializes the slider manager on that connection. Recordings left unfinished by an
	 * earlier run are marked failed.
	 */
	public synchronized void init() throws RecordedMeetingException
	{
		// A second call does nothing until destroy has reset the flag.
		if (initialized)
		{
			return;
		}
		if (dataDirectory == null)
		{
			throw new RecorderNotConfiguredException("Recorder data directory not set");
		}
		// The properties file is resolved against the data folder; a missing or unreadable file
		// stops init.
		Properties properties = new Properties();
		try (Reader reader = new FileReader(new File(dataDirectory, propertiesFile)))
		{
			properties.load(reader);
		}
		catch (IOException e)
		{
			throw new RecorderNotConfiguredException("Unable to read the recorder properties " + propertiesFile, e);
		}
		String delimiter = properties.getProperty("com.calmelio.ctm.recorder.recorded.meetings.pindelimiter");
		if (delimiter != null && delimiter.length() > 0)
		{
			pinDelimiter = delimiter;
		}
		// Recordings folder: the explicit property if set, otherwise a recordings subfolder of the
		// dssFolder property or, failing that, of the data folder.
		recordingsDirectory = new File(properties.getProperty("com.calmelio.ctm.recorder.recorded.meetings.directory",
			properties.getProperty("com.calmelio.ctm.csagent.dssFolder", dataDirectory) + File.separator + "recordings"));
		recordingsDirectory.mkdirs();
		localBindAddress = properties.getProperty("com.calmelio.ctm.csagent.localBindAddress");

		// both databases keep their files in the recorder data folder unless told otherwise
		if (System.getProperty("com.calmelio.ctm.recording.DefaultCategoryDBManager.dataDirectory") == null)
		{
			System.setProperty("com.calmelio.ctm.recording.DefaultCategoryDBManager.dataDirectory", dataDirectory);
		}
		// Both system properties are set before the factory calls below, and a value already
		// present is never overwritten.
		if (System.getProperty(DefaultRecordedMeetingsDBManager.DATA_DIRECTORY_PROPERTY) == null)
		{
			System.setProperty(DefaultRecordedMeetingsDBManager.DATA_DIRECTORY_PROPERTY, dataDirectory);
		}
		categories = CategoryDBManagerFactory.getCategoryDBManager();
		recordings = RecordedMeetingsDBManagerFactory.getRecordedMeetingsDBManager();
		config = loadConfig();

		// The capture maps start empty, so no server event can reach a recording that was running
		// in an earlier run; such recordings are marked failed and saved instead of staying in
		// progress for ever.
		for (IRecordedMeeting recording : recordings.getRecordedMeetings())
		{
			if (isInProgress(recording))
			{
				((RecordedMeeting)recording).setRecordingStatusAndDetails(IRecordedMeeting.RecordingStatus.FAILED, "Recorder was restarted");
				recordings.saveRecordedMeeting(recording.getID());
			}
		}

		// The slider manager is created before the connection because the connection needs its
		// event consumer and event categories.
		sliderManager = (SliderManager)SliderManagerFactory.getSliderManager();
		// The server address defaults to localhost when the property is absent.
		NetAddress cs = new NetAddress(properties.getProperty("com.calmelio.ctm.csagent.conferenceServer", "localhost"));
		try
		{
			// Both consumers get every event of this connection: the slider manager's and this
			// manager's, which filters on the conferences it created.
			connection = new CSConnection(cs.getHost(), cs.getPort() > 0 ? cs.getPort() : DEFAULT_CS_PORT,
				new ITelnetEventConsumer[] { sliderManager.getEventConsumer(), getEventConsumer() },
				selectorManager, sliderManager.getEventCategories(), debug);
			Map<String, Object> initMap = new HashMap<String, Object>();
			initMap.put(SliderManager.PROPERTY_CONFERENCE_SERVER_CONNECTION, connection);
			initMap.put(SliderManager.PROPERTY_LOCAL_BIND_ADDRESS, localBindAddress);
			initMap.put(SliderManager.PROPERTY_DATA_DIRECTORY, dataDirectory);
			initMap.put(SliderManager.PROPERTY_CONFIG_FILE_NAME, propertiesFile);
			sliderManager.init(initMap);
		}
		catch (CSConnectionException e)
		{
			throw new RecordedMeetingException("Unable to set up the conference server connection", e);
		}
		catch (SliderException e)
		{
			// The connection is closed and cleared when the slider manager cannot start, so a
			// retried init builds a fresh one.
			connection.destroy();
			connection = null;
			throw new RecordedMeetingException("Unable to initialize the slider manager", e);
		}
		// The slider manager takes its MCU address and content codecs from the recorder settings
		// loaded above.
		sliderManager.setSliderConfig(toSliderConfig(config));
		initialized = true;
	}

	/**
	 * Clearing the maps drops every capture still tracked; later events for those conferences are
	 * ignored.
	 */
	public synchronized void destroy()
	{
		if (sliderManager != null)
		{
			sliderManager.destroy();
		}
		if (connection != null)
		{
			connection.destroy();
			connection = null;
		}
		captures.clear();
		durations.clear();
		tickets.clear();
		listener = null;
		// Resetting the flag lets init run again on the same instance.
		initialized = false;
	}

	/**
	 * Parameters in the order the recorder XML API passes them. Every check before the capture runs
	 * in this order: meeting ID, categories, a recording already running for the meeting, the
	 * licence, the recorder configuration, the licensed number of recordings and disk space.
	 */
	public synchronized IRecordedMeeting startRecording(String name, String description, String meetingID, String displayMeetingID,
		String organizationID, String ownerID, int maxDuration, RecordingRate rate, IRecordedMeeting.RecordingVisibility visibility,
		String conferencePIN, String ownerPIN, String accessPIN, String[] recordingCategories) throws RecordedMeetingException
	{
		// A null or empty meeting ID is rejected before any other check.
		if (meetingID == null || meetingID.length() == 0)
		{
			throw new InvalidConferenceIDException("A meeting ID is required to start a recording");
		}
		checkCategories(recordingCategories);
		// Only a recording in progress blocks a new one for the same meeting; finished or failed
		// ones do not.
		for (IRecordedMeeting recording : recordings.getRecordedMeetings())
		{
			if (meetingID.equals(recording.getMeetingID()) && isInProgress(recording))
			{
				throw new RecordingAlreadyInProgressException("A recording is already in progress for meeting " + meetingID);
			}
		}
		IRecorderLicense license = getRecorderLicense();
		// A licence read without a server licence keeps its default maximum, which this check
		// treats as no licence when it is zero or less.
		if (license.getMaxRecordings() <= 0)
		{
			throw new RecorderLicenseMissingException("The recorder has no recording license");
		}
		if (config.getMCUAddress() == null)
		{
			throw new RecorderNotConfiguredException("No MCU address in the recorder configuration");
		}
		// Counts in-progress recordings from the database, so pending and stopping ones use up a
		// licensed slot too.
		if (getRecorderStatus().getRecordingsInProgress() >= license.getMaxRecordings())
		{
			throw new RecordingLimitExceededException("All " + license.getMaxRecordings() + " licensed recordings are in progress");
		}
		// Usable space in kilobytes against 102400 KB; for example 80000 KB free fails the
		// request.
		if (getRecordedMeetingsDirectoryFreeSpace() < MIN_FREE_SPACE_KB)
		{
			throw new NotEnoughDiskSpaceException("Not enough disk space in " + recordingsDirectory);
		}

		// Each recording gets a random UUID as its ID; a missing or undefined rate falls back to
		// the configured maximum bit rate, and a missing visibility becomes public.
		RecordedMeeting recording = new RecordedMeeting(UUID.randomUUID().toString(), name, description, meetingID, displayMeetingID,
			organizationID, ownerID, accessPIN, ownerPIN, recordingCategories,
			rate == null || rate == RecordingRate.RATE_UNDEFINED ? config.getMaxBitRate() : rate,
			visibility != null ? visibility : IRecordedMeeting.RecordingVisibility.PUBLIC);
		recording.setStartDateAndTime(new Date());
		recording.setAudioCodec(config.getAudioCodec());
		recording.setVideoCodec(config.getVideoCodec());
		String[] contentCodecs = config.getContentCodec();
		// Only the first configured content codec is stored on the recording; capture still offers
		// all of them in the call.
		recording.setContentCodec(contentCodecs.length > 0 ? contentCodecs[0] : null);
		if (license.isDemo())
		{
			recording.setEvaluationMaxDuration(license.getDemoRecordingDuration());
		}
		// Duration choice, traced: a request of 0 takes the configured maximum; with a demo
		// licence of 30, a request of 60 becomes 30, a request of 20 stays 20, and 0 with no
		// configured maximum also becomes 30.
		int duration = maxDuration > 0 ? maxDuration : config.getMaxRecordingDuration();
		if (license.isDemo() && (duration <= 0 || duration > license.getDemoRecordingDuration()))
		{
			duration = license.getDemoRecordingDuration();
		}
		// The recording is stored before the capture starts, so a failed capture can be saved as
		// failed rather than lost.
		recordings.addRecordedMeeting(recording);
		try
		{
			capture(recording, conferencePIN, duration);
		}
		catch (RecordedMeetingException e)
		{
			// The failure reason becomes the recording's details before the exception is passed on
			// to the caller.
			recording.setRecordingStatusAndDetails(IRecordedMeeting.RecordingStatus.FAILED, e.getMessage());
			recordings.saveRecordedMeeting(recording.getID());
			throw e;
		}
		// The listener is read once into a local, so the check and the call see the same object.
		IRecordingEventListener l = listener;
		if (l != null)
		{
			l.onRecordingStarted(recording);
		}
		// The caller receives a new RecordedMeeting built from the stored one, not the stored
		// object itself.
		return new RecordedMeeting(recording);
	}

	/**
	 * Creates the CS conference of the recording and calls the meeting into it through the MCU;
	 * recording starts when the call connects (see onCalloutStatus).
	 */
	private void capture(RecordedMeeting recording, String conferencePIN, int maxDuration) throws RecordedMeetingException
	{
		// A fresh conference ID per capture keys both maps until release.
		int confID = conferenceIDs.nextID();
		// Dial string, traced: MCU address mcu, meeting 1234, PIN 99 and the default delimiter
		// give mcu,TEL:1234***99; without a PIN it is mcu,TEL:1234.
		String destination = config.getMCUAddress() + ",TEL:" + recording.getMeetingID() + (conferencePIN != null ? pinDelimiter + conferencePIN : "");
		// Content codecs are joined with a trailing space each, for example a and b give "a b ".
		StringBuilder contentCodec = new StringBuilder();
		for (String codec : config.getContentCodec())
		{
			contentCodec.append(codec).append(' ');
		}
		String callRate = recording.getRecordingRate().getRateString();
		// Conference creation, H.323, people and content, and switching the conference on are sent
		// as one batch; if it fails, nothing has been added to the maps yet.
		sendCommands(Arrays.asList(TelnetCommands.confAddCmd(confID, "RECORDING" + recording.getMeetingID(), true),
			TelnetCommands.h323Cmd(confID, true), TelnetCommands.peopleAndContentCmd(confID, true), TelnetCommands.confOnCmd(confID)));
		// The maps are filled before the call is placed, so the call's status events can find the
		// recording and its duration.
		captures.put(confID, recording.getID());
		durations.put(confID, maxDuration);
		try
		{
			sendCommands(Arrays.asList(TelnetCommands.callGatewayCmd(confID, destination, conferencePIN, null, config.getAudioCodec(),
				recording.getRecordingRate().getCodec(), contentCodec.toString(), callRate, localBindAddress, null, true, false,
				"recorder", false, callRate, null)));
		}
		catch (RecordedMeetingException e)
		{
			// A failed call command removes the mappings and deletes the conference before the
			// error reaches startRecording, which marks the recording failed.
			release(confID);
			throw e;
		}
	}

	/**
	 * A recording that is not pending, recording or stopping is left as it is.
	 */
	public synchronized void stopRecording(String id) throws RecordedMeetingException
	{
		RecordedMeeting recording = (RecordedMeeting)recordings.getRecordedMeeting(id);
		if (!isInProgress(recording))
		{
			return;
		}
		// Finds the conference capturing this recording by scanning the map; if none is tracked,
		// confID stays null.
		Integer confID = null;
		for (Map.Entry<Integer, String> entry : captures.entrySet())
		{
			confID = id.equals(entry.getValue()) ? entry.getKey() : confID;
		}
		// Only an actively recording capture is stopped through the server; it moves to STOPPING,
		// and the stopped event later releases it and completes it.
		if (confID != null && recording.getRecordingStatus() == IRecordedMeeting.RecordingStatus.RECORDING)
		{
			// the recording completes with the CS event that it has stopped
			recording.setRecordingStatus(IRecordedMeeting.RecordingStatus.STOPPING);
			recordings.saveRecordedMeeting(id);
			try
			{
				sendCommands(Arrays.asList(TelnetCommands.stopRecordingCmd(confID.toString(), "Stopped by request")));
			}
			catch (RecordedMeetingException e)
			{
				// If the stop command cannot be sent, the capture is released and the recording
				// failed, and the error still reaches the caller.
				fail(confID, recording, e);
				throw e;
			}
			return;
		}
		// A pending capture, or one already stopping, is torn down at once and the recording
		// completed here without waiting for server events.
		if (confID != null)
		{
			release(confID);
		}
		finish(recording, IRecordedMeeting.RecordingStatus.COMPLETED, null);
	}

	/**
	 * Returns new RecordedMeeting objects built from the stored ones, for every owner.
	 */
	public synchronized IRecordedMeeting[] listRecordedMeetings() throws RecordedMeetingException
	{
		return copies(recordings.getRecordedMeetings(), null);
	}

	/**
	 * Same as the unfiltered list, but only recordings whose owner ID equals the given one.
	 */
	public synchronized IRecordedMeeting[] listRecordedMeetings(String ownerID) throws RecordedMeetingException
	{
		return copies(recordings.getRecordedMeetings(), ownerID);
	}

	public synchronized IRecordedMeeting getRecordedMeeting(String meetingID) throws RecordedMeetingException
	{
		return new RecordedMeeting(recordings.getRecordedMeeting(meetingID));
	}

	/**
	 * Changes the name, description, PINs, categories, time offsets and visibility; the rest of a
	 * recording belongs to the recorder.
	 */
	public synchronized IRecordedMeeting updateRecordedMeeting(IRecordedMeeting updated) throws RecordedMeetingException
	{
		// The stored recording is looked up by the ID of the updated one; the other fields of the
		// argument are copied onto it below.
		RecordedMeeting recording = (RecordedMeeting)recordings.getRecordedMeeting(updated.getID());
		// Categories are checked before anything changes, so an unknown category leaves the
		// recording untouched.
		checkCategories(updated.getCategories());
		recording.setName(updated.getName());
		recording.setDescription(updated.getDescription());
		recording.setAccessPIN(updated.getAccessPIN());
		recording.setOwnerPIN(updated.getOwnerPIN());
		recording.setCategories(updated.getCategories());
		recording.setStartTimeOffset(updated.getStartTimeOffset());
		recording.setStopTimeOffset(updated.getStopTimeOffset());
		// A null visibility keeps the current one; the other fields are copied as given, nulls
		// included.
		if (updated.getRecordingVisibility() != null)
		{
			recording.setRecordingVisibility(updated.getRecordingVisibility());
		}
		// Saves the recording and reports it to the listener.
		recordingChanged(recording);
		return new RecordedMeeting(recording);
	}

	/**
	 * Delegates to the batch form with a single ID, which holds the lock.
	 */
	public void deleteRecordedMeeting(String meetingID) throws RecordedMeetingException
	{
		deleteRecordedMeetings(new String[] { meetingID });
	}

	/**
	 * Every ID is checked before anything is deleted: an unknown one, or a recording still in
	 * progress, fails the whole request. The media folder of each recording goes with it.
	 */
	public synchronized void deleteRecordedMeetings(String[] meetingIDs) throws RecordedMeetingException
	{
		// All IDs are checked before the database is touched, so one in-progress recording fails
		// the whole batch with nothing deleted.
		for (String id : meetingIDs)
		{
			if (isInProgress(recordings.getRecordedMeeting(id)))
			{
				throw new DeleteRecordedMeetingFailedException("Recording is in progress: " + id);
			}
		}
		// The database removal is one call for the whole batch; a false result stops before any
		// media folder is deleted.
		if (!recordings.removeRecordedMeetings(meetingIDs))
		{
			throw new DeleteRecordedMeetingFailedException("Unable to delete the recordings " + Arrays.toString(meetingIDs));
		}
		IRecordingEventListener l = listener;
		for (String id : meetingIDs)
		{
			// Each media folder is removed recursively, and the listener is told once per ID.
			deleteFiles(new File(recordingsDirectory, id));
			if (l != null)
			{
				l.onRecordingDeleted(id);
			}
		}
	}

	/**
	 * Usable bytes divided by 1024, that is kilobytes; for example 209715200 bytes give 204800 KB.
	 */
	public long getRecordedMeetingsDirectoryFreeSpace()
	{
		return recordingsDirectory.getUsableSpace() / 1024;
	}

	/**
	 * Sums every file below the recordings folder, in kilobytes.
	 */
	public long getRecordedMeetingsDirectoryUsedSpace()
	{
		return size(recordingsDirectory) / 1024;
	}

	public synchronized void setRecorderConfig(IRecorderConfig newConfig) throws RecordedMeetingException
	{
		// The new settings are stored as a new RecorderConfig built from the argument before they
		// are written to disk.
		config = new RecorderConfig(newConfig);
		saveConfig();
		// The slider manager receives the new MCU address and content codecs from the same
		// settings.
		sliderManager.setSliderConfig(toSliderConfig(config));
		IRecordingEventListener l = listener;
		if (l != null)
		{
			// The listener gets its own RecorderConfig built from the current settings, not the
			// stored object.
			l.onRecorderConfigChanged(new RecorderConfig(config));
		}
	}

	public synchronized IRecorderConfig getRecorderConfig()
	{
		return new RecorderConfig(config);
	}

	/**
	 * Uses the connection opened by init.
	 */
	public synchronized IRecorderStatus getRecorderStatus() throws RecordedMeetingException
	{
		RecorderStatus status = new RecorderStatus();
		status.setTelnetConnectionStatus(connection.getConnectionStatus());
		int completed = 0, inProgress = 0, reconstructed = 0;
		for (IRecordedMeeting recording : recordings.getRecordedMeetings())
		{
			// The three counters are independent: a completed recording may also be counted as
			// reconstructed.
			completed += recording.getRecordingStatus() == IRecordedMeeting.RecordingStatus.COMPLETED ? 1 : 0;
			inProgress += isInProgress(recording) ? 1 : 0;
			reconstructed += recording.isReconstructed() ? 1 : 0;
		}
		status.setCompletedRecordings(completed);
		status.setRecordingsInProgress(inProgress);
		status.setReconstructedRecordings(reconstructed);
		status.setRecordedMeetingsDirectory(recordingsDirectory.getAbsolutePath());
		status.setLocalBindAddress(localBindAddress);
		// Shifting by 20 turns bytes into mebibytes before the int cast; for example 5368709120
		// bytes become 5120.
		status.setMaxStorageCapacity((int)(recordingsDirectory.getTotalSpace() >> 20));
		status.setUsedStorageCapacity((int)(size(recordingsDirectory) >> 20));
		status.setAvailableDiskSpace((int)(recordingsDirectory.getUsableSpace() >> 20));
		return status;
	}

	/**
	 * Only one listener is held; setting a new one replaces the old.
	 */
	public synchronized void setRecordingEventListener(IRecordingEventListener listener)
	{
		this.listener = listener;
	}

	public synchronized void removeRecordingEventListener()
	{
		this.listener = null;
	}

	/**
	 * Checking and saving happen in changeCategories, which adds the names to every listed
	 * recording.
	 */
	public synchronized void addCategoriesToRecordedMeetings(String[] meetingIDs, String[] newCategories) throws RecordedMeetingException
	{
		changeCategories(meetingIDs, newCategories, true);
	}

	public synchronized void removeCategoriesFromRecordedMeetings(String[] meetingIDs, String[] oldCategories) throws RecordedMeetingException
	{
		changeCategories(meetingIDs, oldCategories, false);
	}

	/**
	 * The recorder licence is the recording part of the CS licence; without a CS licence (or a CS
	 * connection) it allows no recordings.
	 */
	public IRecorderLicense getRecorderLicense()
	{
		// A default licence is returned when the server reports none or the request fails; the
		// failure is only logged.
		RecorderLicense license = new RecorderLicense();
		LicenseInfo info = null;
		try
		{
			info = connection.getLicense();
		}
		catch (CSConnectionException e)
		{
			LOGGER.log(Level.FINE, "No CS license", e);
		}
		if (info != null)
		{
			license.setMaxRecordings(info.recordings);
			license.setDemo(info.recordingDemo);
			license.setDemoDaysRemaining(info.recordingDemoDaysLeft);
			license.setDemoRecordingDuration(info.recordingDemoDuration);
		}
		return license;
	}

	public boolean addCategory(String category) throws RecordedMeetingException
	{
		return addCategories(new String[] { category });
	}

	/**
	 * The listener is told about the added names whatever the database returns.
	 */
	public synchronized boolean addCategories(String[] newCategories) throws RecordedMeetingException
	{
		boolean added = categories.addCategories(newCategories);
		categoriesChanged(newCategories, null);
		return added;
	}

	public boolean removeCategory(String category) throws RecordedMeetingException
	{
		return removeCategories(new String[] { category });
	}

	/**
	 * A removed category is also taken off every recording that carries it.
	 */
	public synchronized boolean removeCategories(String[] oldCategories) throws RecordedMeetingException
	{
		// The category database is updated first, then every recording still carrying one of the
		// names.
		boolean removed = categories.removeCategories(oldCategories);
		for (IRecordedMeeting recording : recordings.getRecordedMeetings())
		{
			// Only recordings that actually lost a category are saved and reported.
			if (((RecordedMeeting)recording).removeCategories(oldCategories))
			{
				recordingChanged(recording);
			}
		}
		categoriesChanged(null, oldCategories);
		return removed;
	}

	public synchronized String[] listCategories()
	{
		return categories.getCategories();
	}

	public synchronized boolean hasCategory(String category)
	{
		return categories.isValidCategory(category);
	}

	/**
	 * Recordings that carry the old name carry the new one afterwards.
	 */
	public synchronized boolean renameCategory(String oldCategory, String newCategory) throws RecordedMeetingException
	{
		// The database replace and the recordings update run independently; recordings are renamed
		// even when the replace reports false.
		boolean renamed = categories.replaceCategory(oldCategory, newCategory);
		for (IRecordedMeeting recording : recordings.getRecordedMeetings())
		{
			// A recording gets the new name only if it carried the old one.
			if (((RecordedMeeting)recording).removeCategory(oldCategory))
			{
				((RecordedMeeting)recording).addCategory(newCategory);
				recordingChanged(recording);
			}
		}
		categoriesChanged(new String[] { newCategory }, new String[] { oldCategory });
		return renamed;
	}

	/**
	 * A random ticket for an existing recording, valid for five minutes.
	 */
	public synchronized String generateTicket(String id) throws RecordedMeetingException
	{
		// The result is unused; the call is there for the lookup itself.
		recordings.getRecordedMeeting(id);
		// Sixteen random bytes give a 32-character hex ticket.
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder ticket = new StringBuilder();
		for (byte b : bytes)
		{
			// Masking with 0xff keeps each byte two digits: byte -1 becomes 255, printed ff,
			// instead of the eight digits of the negative int.
			ticket.append(String.format("%02x", b & 0xff));
		}
		long now = System.currentTimeMillis();
		// Expired tickets are pruned only when a new one is generated.
		tickets.values().removeIf(entry -> (Long)entry[1] < now);
		tickets.put(ticket.toString(), new Object[] { id, now + TICKET_LIFETIME });
		return ticket.toString();
	}

	/**
	 * A ticket stays valid for repeated checks until it expires; validation never removes it.
	 */
	public synchronized boolean validateTicket(String id, String ticket) throws RecordedMeetingException
	{
		Object[] entry = ticket != null ? tickets.get(ticket) : null;
		// The ticket must exist, belong to this recording ID and have an expiry not yet passed.
		return entry != null && entry[0].equals(id) && (Long)entry[1] >= System.currentTimeMillis();
	}

	//
	// CS events of the recording conferences
	//

	private ITelnetEventConsumer getEventConsumer()
	{
		// Connect and disconnect notices need no action here; only events carrying a conference ID
		// are passed on.
		return new ITelnetEventConsumer()
		{
			public void onEventHandlerConnected()
			{
			}

			public void onEventHandlerDisconnected(Throwable error)
			{
			}

			public void onEventReceived(TelnetEvent event)
			{
				// Events without a string ConfId are ignored.
				Object confID = event.getParameters().get("ConfId");
				if (confID instanceof String)
				{
					try
					{
						// A non-numeric ID is dropped, and handler errors are logged instead of
						// being thrown back into the connection's event handling.
						onConferenceEvent(event.getID(), Integer.parseInt((String)confID), event.getParameters());
					}
					catch (NumberFormatException e)
					{
						// not a conference of this recorder
					}
					catch (RecordedMeetingException e)
					{
						LOGGER.log(Level.SEVERE, "Error handling CS event " + event.getID(), e);
					}
				}
			}
		};
	}

	/**
	 * 11004 callout status: Connected starts recording, Failed or Disconnected fails it; 13008 the
	 * recording has started; 13010 it has stopped.
	 */
	private synchronized void onConferenceEvent(int eventID, int confID, Map<String, Object> parameters) throws RecordedMeetingException
	{
		// Conferences not created by capture, or already released, have no entry and their events
		// are ignored.
		String id = captures.get(confID);
		if (id == null)
		{
			return;
		}
		RecordedMeeting recording = (RecordedMeeting)recordings.getRecordedMeeting(id);
		Object status = parameters.get("Status");
		// On connect, the recording's folder is created and recording starts into a file named
		// after the recording ID inside it, with the stored maximum duration and the configured
		// tone interval.
		if (eventID == 11004 && "Connected".equals(status))
		{
			File folder = new File(recordingsDirectory, id);
			folder.mkdirs();
			try
			{
				sendCommands(Arrays.asList(TelnetCommands.startRecordingCmd(Integer.toString(confID), new File(folder, id).getPath(),
					durations.get(confID), config.getRecordingToneInterval(), true, false, 0)));
			}
			catch (RecordedMeetingException e)
			{
				// A failed start command fails the recording here; the error is not rethrown to
				// the event consumer.
				fail(confID, recording, e);
			}
		}
		else if (eventID == 11004 && ("Failed".equals(status) || "Disconnected".equals(status)))
		{
			// A dropped call during recording goes through the normal stop, which sends the stop
			// command and waits for the stopped event.
			if (recording.getRecordingStatus() == IRecordedMeeting.RecordingStatus.RECORDING)
			{
				stopRecording(id);
			}
			else if (isInProgress(recording))
			{
				// A call that fails before recording began fails the recording with the server's
				// status and reason.
				fail(confID, recording, new RecordedMeetingException("Call to the meeting " + status + ": " + parameters.get("Reason")));
			}
		}
		else if (eventID == 13008)
		{
			// The server reports recording started: status, audio and video flags are set, saved
			// and reported.
			recording.setRecordingStatus(IRecordedMeeting.RecordingStatus.RECORDING);
			recording.setAudio(true);
			recording.setVideo(true);
			recordingChanged(recording);
		}
		else if (eventID == 13010)
		{
			// The server reports recording stopped: the capture is released and the recording
			// completed.
			release(confID);
			finish(recording, IRecordedMeeting.RecordingStatus.COMPLETED, null);
		}
	}

	/**
	 * Releases the capture first, then saves the recording as failed with the error message as
	 * details, then tells the listener.
	 */
	private void fail(int confID, RecordedMeeting recording, RecordedMeetingException e) throws RecordedMeetingException
	{
		release(confID);
		finish(recording, IRecordedMeeting.RecordingStatus.FAILED, e.getMessage());
		IRecordingEventListener l = listener;
		if (l != null)
		{
			l.onRecordingFailed(recording.getID(), recording.getMeetingID(), recording.getOrganizationID(), e);
		}
	}

	private void finish(RecordedMeeting recording, IRecordedMeeting.RecordingStatus status, String details) throws RecordedMeetingException
	{
		// Status and details are set together; details are null on completion.
		recording.setRecordingStatusAndDetails(status, details);
		if (recording.getStartDateAndTime() != null)
		{
			// Duration in milliseconds from the start time to now, also used as the stop offset;
			// for example a start 90000 ms ago gives 90000.
			recording.setDuration(System.currentTimeMillis() - recording.getStartDateAndTime().getTime());
			recording.setStopTimeOffset(recording.getDuration());
		}
		// Size is the total of the recording's media folder, 0 if the folder does not exist.
		recording.setSize(size(new File(recordingsDirectory, recording.getID())));
		recordings.saveRecordedMeeting(recording.getID());
		IRecordingEventListener l = listener;
		// Only completed recordings reach onRecordingFinished; failed ones are reported by fail.
		if (l != null && status == IRecordedMeeting.RecordingStatus.COMPLETED)
		{
			l.onRecordingFinished(recording);
		}
	}

	//
	// helpers
	//

	private static boolean isInProgress(IRecordedMeeting recording)
	{
		// Pending, recording and stopping count as in progress; every other status does not.
		switch (recording.getRecordingStatus())
		{
			case PENDING:
			case RECORDING:
			case STOPPING:
				return true;
			default:
				return false;
		}
	}


	/**
	 * A null array passes without a check.
	 */
	private void checkCategories(String[] names) throws CategoryNotFoundException
	{
		if (names != null && !categories.isValidCategories(names))
		{
			throw new CategoryNotFoundException("Unknown category in " + Arrays.toString(names));
		}
	}

	private void changeCategories(String[] ids, String[] names, boolean add) throws RecordedMeetingException
	{
		checkCategories(names);
		List<RecordedMeeting> changed = new ArrayList<RecordedMeeting>();
		// Every recording is fetched before any is changed, so if a lookup throws, none has been
		// modified.
		for (String id : ids)
		{
			changed.add((RecordedMeeting)recordings.getRecordedMeeting(id));
		}
		for (RecordedMeeting recording : changed)
		{
			// Only recordings whose categories actually changed are saved and reported.
			if (add ? recording.addCategories(names) : recording.removeCategories(names))
			{
				recordingChanged(recording);
			}
		}
	}

	/**
	 * Persists by ID, so the stored recording with this ID is the one written.
	 */
	private void recordingChanged(IRecordedMeeting recording) throws RecordedMeetingException
	{
		recordings.saveRecordedMeeting(recording.getID());
		IRecordingEventListener l = listener;
		if (l != null)
		{
			l.onRecordingUpdated(recording);
		}
	}

	private void categoriesChanged(String[] added, String[] removed)
	{
		IRecordingEventListener l = listener;
		if (l != null)
		{
			l.onRecordingCategoriesChanged(added, removed);
		}
	}

	/**
	 * A null owner ID keeps every recording; each kept one is wrapped in a new RecordedMeeting.
	 */
	private static IRecordedMeeting[] copies(IRecordedMeeting[] all, String ownerID)
	{
		List<IRecordedMeeting> list = new ArrayList<IRecordedMeeting>(all.length);
		for (IRecordedMeeting recording : all)
		{
			if (ownerID == null || ownerID.equals(recording.getOwnerID()))
			{
				list.add(new RecordedMeeting(recording));
			}
		}
		return list.toArray(new IRecordedMeeting[list.size()]);
	}

	/**
	 * Server exceptions are turned into RecordedMeetingException, keeping the cause.
	 */
	private void sendCommands(List<String> commands) throws RecordedMeetingException
	{
		try
		{
			connection.sendCommands(commands);
		}
		catch (CSCommandFailedException e)
		{
			throw new RecordedMeetingException("Conference server command failed: " + e.getMessage(), e);
		}
		catch (CSConnectionException e)
		{
			throw new RecordedMeetingException("No connection to the conference server", e);
		}
	}

	private void release(int confID)
	{
		// The mappings are removed before the delete command, so later events for this conference
		// are ignored even if the delete fails.
		captures.remove(confID);
		durations.remove(confID);
		try
		{
			// A failed delete is only logged, so release never throws.
			sendCommands(Arrays.asList(TelnetCommands.confDeleteCmd(confID)));
		}
		catch (RecordedMeetingException e)
		{
			LOGGER.log(Level.WARNING, "Unable to delete recording conference " + confID, e);
		}
	}

	private static long size(File file)
	{
		File[] children = file.listFiles();
		// listFiles returns null for a plain file, a missing path or an unreadable folder: a file
		// counts its length, anything else 0.
		if (children == null)
		{
			return file.isFile() ? file.length() : 0;
		}
		long size = 0;
		for (File child : children)
		{
			size += size(child);
		}
		return size;
	}

	/**
	 * Children are deleted before their folder, since File.delete removes only empty folders.
	 */
	private static void deleteFiles(File file)
	{
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				deleteFiles(child);
			}
		}
		file.delete();
	}

	/**
	 * Only the MCU address and content codecs are shared with the slider manager.
	 */
	private static SliderConfig toSliderConfig(IRecorderConfig config)
	{
		SliderConfig sliderConfig = new SliderConfig();
		sliderConfig.setMCUAddress(config.getMCUAddress());
		sliderConfig.setContentCodecs(config.getContentCodec());
		return sliderConfig;
	}

	//
	// recorder_config.xml: root recorder_config (with its version), one element per setting, in the
	// form RecorderUpgradeManager merges
	//

	private RecorderConfig loadConfig() throws RecordedMeetingException
	{
		// Without a settings file the defaults of a new RecorderConfig are used.
		RecorderConfig c = new RecorderConfig();
		File file = new File(dataDirectory, CONFIG_FILE);
		if (!file.exists())
		{
			return c;
		}
		try
		{
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// Document type declarations are refused, so the parser rejects any file that contains
			// one.
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element root = f.newDocumentBuilder().parse(file).getDocumentElement();
			// Kept for saveConfig; an empty attribute gives an empty string.
			configVersion = root.getAttribute("version");
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
			{
				// Each child's trimmed text content is its value.
				String v = n.getTextContent().trim();
				switch (n.getNodeName())
				{
					case "gateKeeperAddress": c.setGatekeeperAddress(v); break;
					// An empty MCU address becomes null, which startRecording rejects.
					case "mcuAddress": c.setMCUAddress(v.length() > 0 ? v : null); break;
					case "audioCodec": c.setAudioCodec(v); break;
					case "videoCodec": c.setVideoCodec(v); break;
					case "highDefinitionVideoCodec": c.setHighDefinitionVideoCodec(v); break;
					// The single contentCodec element and the contentCodecs list both set the
					// codec array; whichever comes later wins.
					case "contentCodec": c.setContentCodec(new String[] { v }); break;
					// Only element children of the list count, so whitespace text between them is
					// skipped.
					case "contentCodecs":
						List<String> codecs = new ArrayList<String>();
						for (Node codec = n.getFirstChild(); codec != null; codec = codec.getNextSibling())
						{
							if (codec instanceof Element)
							{
								codecs.add(codec.getTextContent().trim());
							}
						}
						c.setContentCodec(codecs.toArray(new String[codecs.size()]));
						break;
					// The value must be an exact RecordingRate constant name.
					case "maxBitRate": c.setMaxBitRate(RecordingRate.valueOf(v)); break;
					case "highDefinitionMaxBitRate": c.setHighDefinitionMaxBitRate(RecordingRate.valueOf(v)); break;
					case "maxRecordingDuration": c.setMaxRecordingDuration(Integer.parseInt(v)); break;
					case "recordingToneInterval": c.setRecordingToneInterval(Integer.parseInt(v)); break;
					case "playRecordingAnnouncements": c.setPlayRecordingAnnouncements(Boolean.parseBoolean(v)); break;
					case "highDefinitionEnabled": c.setHighDefinitionEnabled(Boolean.parseBoolean(v)); break;
					case "totalPlaybackBandwidth": c.setTotalPlaybackBandwidth(Integer.parseInt(v)); break;
					case "minimumPlaybackBandwidth": c.setMinimumPlaybackBandwidth(Integer.parseInt(v)); break;
					case "playbackAddress": c.setPlaybackAddress(v); break;
					case "playbackPort": c.setPlaybackPort(Integer.parseInt(v)); break;
					case "maxContentRate": c.setMaxContentRate(Integer.parseInt(v)); break;
					// Whitespace text nodes and unknown elements fall through without effect.
					default: // text between the elements
				}
			}
			return c;
		}
		catch (Exception e)
		{
			// Any parse error, including a bad number or an unknown rate name, stops loading with
			// this exception.
			throw new RecorderNotConfiguredException("Unable to read the recorder configuration " + file, e);
		}
	}

	/**
	 * Rewrites the whole file from the current in-memory settings.
	 */
	private void saveConfig() throws RecordedMeetingException
	{
		File file = new File(dataDirectory, CONFIG_FILE);
		try
		{
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = document.createElement("recorder_config");
			document.appendChild(root);
			// The version is written only when the loaded file had a non-empty one.
			if (configVersion != null && configVersion.length() > 0)
			{
				root.setAttribute("version", configVersion);
			}
			append(root, "gateKeeperAddress", config.getGatekeeperAddress());
			append(root, "mcuAddress", config.getMCUAddress());
			append(root, "audioCodec", config.getAudioCodec());
			append(root, "videoCodec", config.getVideoCodec());
			append(root, "highDefinitionVideoCodec", config.getHighDefinitionVideoCodec());
			// The list element is always written, with an empty value, and holds one contentCodec
			// child per codec.
			Element codecs = append(root, "contentCodecs", "");
			for (String codec : config.getContentCodec())
			{
				append(codecs, "contentCodec", codec);
			}
			append(root, "maxBitRate", config.getMaxBitRate());
			append(root, "highDefinitionMaxBitRate", config.getHighDefinitionMaxBitRate());
			append(root, "maxRecordingDuration", config.getMaxRecordingDuration());
			append(root, "recordingToneInterval", config.getRecordingToneInterval());
			append(root, "playRecordingAnnouncements", config.getPlayRecordingAnnouncements());
			append(root, "highDefinitionEnabled", config.isHighDefinitionEnabled());
			append(root, "totalPlaybackBandwidth", config.getTotalPlaybackBandwidth());
			append(root, "minimumPlaybackBandwidth", config.getMinimumPlaybackBandwidth());
			append(root, "playbackAddress", config.getPlaybackAddress());
			append(root, "playbackPort", config.getPlaybackPort());
			append(root, "maxContentRate", config.getMaxContentRate());
			// The output is indented, so the text between elements becomes the whitespace nodes
			// loadConfig skips.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Writes to the file, replacing its previous content.
			transformer.transform(new DOMSource(document), new StreamResult(file));
		}
		catch (Exception e)
		{
			throw new RecordedMeetingException("Unable to save the recorder configuration " + file, e);
		}
	}

	/**
	 * A null value leaves the element unattached, so the setting is omitted from the file and
	 * loads back as its default; the element is returned in either case.
	 */
	private static Element append(Element parent, String name, Object value)
	{
		Element element = parent.getOwnerDocument().createElement(name);
		if (value != null)
		{
			element.setTextContent(value.toString());
			parent.appendChild(element);
		}
		return element;
	}
}
