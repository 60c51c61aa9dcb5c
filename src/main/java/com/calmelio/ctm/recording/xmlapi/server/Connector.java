/*
 * Serves the recording XML API over TCP: one shared instance parses XML request packets from every
 * connected channel, runs each request against the recorded meetings manager or its slider
 * manager, and sends each response back only to the channel that asked. The same instance listens
 * for recording and slider events and broadcasts them as notifications to every connected channel.
 * Every outgoing message is wrapped between a fixed header and footer built once in the
 * constructor. Connects, disconnects and parsing use the shared state under m_WriteLock, while
 * notifications read the channel list under m_ReadLock. setSelectorManager and setDebug only
 * matter when they are called before the first getTCPConnectorSink, because the recorder is built
 * inside the constructor.
 */
package com.calmelio.ctm.recording.xmlapi.server;

import com.calmelio.ctm.core.tools.errors.UpgradeException;
import com.calmelio.ctm.nio.channels.BytePacket;
import com.calmelio.ctm.nio.channels.Packet;
import com.calmelio.ctm.nio.channels.PacketParser;
import com.calmelio.ctm.nio.channels.SelectorManager;
import com.calmelio.ctm.nio.connectors.ITCPConnectorSink;
import com.calmelio.ctm.nio.connectors.ITCPConnectorSrc;
import com.calmelio.ctm.nio.helpers.XMLStreamParser;
import com.calmelio.ctm.recording.IRecordedMeeting;
import com.calmelio.ctm.recording.IRecordedMeetingsManager;
import com.calmelio.ctm.recording.IRecorderConfig;
import com.calmelio.ctm.recording.IRecorderLicense;
import com.calmelio.ctm.recording.IRecorderStatus;
import com.calmelio.ctm.recording.IRecordingEventListener;
import com.calmelio.ctm.recording.ITicketManager;
import com.calmelio.ctm.recording.RecordedMeetingsManager;
import com.calmelio.ctm.recording.errors.CategoryAlreadyExistsException;
import com.calmelio.ctm.recording.errors.CategoryNotFoundException;
import com.calmelio.ctm.recording.errors.DeleteRecordedMeetingFailedException;
import com.calmelio.ctm.recording.errors.InvalidConferenceIDException;
import com.calmelio.ctm.recording.errors.InvalidConferencePasswordException;
import com.calmelio.ctm.recording.errors.LockedConferenceException;
import com.calmelio.ctm.recording.errors.MaxDiskSpaceReachedException;
import com.calmelio.ctm.recording.errors.NoConferencePortsAvailableException;
import com.calmelio.ctm.recording.errors.NotEnoughDiskSpaceException;
import com.calmelio.ctm.recording.errors.RecordedMeetingException;
import com.calmelio.ctm.recording.errors.RecordedMeetingNotFoundException;
import com.calmelio.ctm.recording.errors.RecorderLicenseMissingException;
import com.calmelio.ctm.recording.errors.RecorderNotConfiguredException;
import com.calmelio.ctm.recording.errors.RecordingAlreadyInProgressException;
import com.calmelio.ctm.recording.errors.RecordingLimitExceededException;
import com.calmelio.ctm.recording.slider.ISliderEventListener;
import com.calmelio.ctm.recording.slider.ISliderManager;
import com.calmelio.ctm.recording.slider.ISliderSession;
import com.calmelio.ctm.recording.slider.errors.SliderException;
import com.calmelio.ctm.recording.slider.errors.SliderSessionAlreadyInProgressException;
import com.calmelio.ctm.recording.slider.errors.SliderSessionNotFoundException;
import com.calmelio.ctm.recording.slider.xmlapi.server.notifications.NewSlideNotification;
import com.calmelio.ctm.recording.slider.xmlapi.server.notifications.SliderSessionDeletedNotification;
import com.calmelio.ctm.recording.slider.xmlapi.server.notifications.SliderSessionFailedNotification;
import com.calmelio.ctm.recording.slider.xmlapi.server.notifications.SliderSessionStartedNotification;
import com.calmelio.ctm.recording.slider.xmlapi.server.notifications.SliderSessionStoppedNotification;
import com.calmelio.ctm.recording.slider.xmlapi.server.requests.DeleteSlidesRequest;
import com.calmelio.ctm.recording.slider.xmlapi.server.requests.DeleteSlidesResponse;
import com.calmelio.ctm.recording.slider.xmlapi.server.requests.ListSliderSessionsRequest;
import com.calmelio.ctm.recording.slider.xmlapi.server.requests.ListSliderSessionsResponse;
import com.calmelio.ctm.recording.slider.xmlapi.server.requests.StartSliderSessionRequest;
import com.calmelio.ctm.recording.slider.xmlapi.server.requests.StartSliderSessionResponse;
import com.calmelio.ctm.recording.slider.xmlapi.server.requests.StopSliderSessionRequest;
import com.calmelio.ctm.recording.slider.xmlapi.server.requests.StopSliderSessionResponse;
import com.calmelio.ctm.recording.upgrade.RecorderUpgradeManager;
import com.calmelio.ctm.recording.xmlapi.XMLAPIConstants;
import com.calmelio.ctm.recording.xmlapi.XMLAPIConstants.ReturnValue;
import com.calmelio.ctm.recording.xmlapi.server.notifications.RecorderConfigChangedNotification;
import com.calmelio.ctm.recording.xmlapi.server.notifications.RecordingCategoriesChangedNotification;
import com.calmelio.ctm.recording.xmlapi.server.notifications.RecordingDeletedNotification;
import com.calmelio.ctm.recording.xmlapi.server.notifications.RecordingFailedNotification;
import com.calmelio.ctm.recording.xmlapi.server.notifications.RecordingFinishedNotification;
import com.calmelio.ctm.recording.xmlapi.server.notifications.RecordingStartedNotification;
import com.calmelio.ctm.recording.xmlapi.server.notifications.RecordingUpdatedNotification;
import com.calmelio.ctm.recording.xmlapi.server.requests.AddRecordingCategoryRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.AddRecordingCategoryResponse;
import com.calmelio.ctm.recording.xmlapi.server.requests.AssignRecordingCategoryRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.AssignRecordingCategoryResponse;
import com.calmelio.ctm.recording.xmlapi.server.requests.DeleteRecordingCategoryRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.DeleteRecordingCategoryResponse;
import com.calmelio.ctm.recording.xmlapi.server.requests.DeleteRecordingRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.DeleteRecordingResponse;
import com.calmelio.ctm.recording.xmlapi.server.requests.GenerateTicketRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.GenerateTicketResponse;
import com.calmelio.ctm.recording.xmlapi.server.requests.GetRecorderConfigRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.GetRecorderConfigResponse;
import com.calmelio.ctm.recording.xmlapi.server.requests.GetRecorderLicenseRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.GetRecorderLicenseResponse;
import com.calmelio.ctm.recording.xmlapi.server.requests.GetRecorderStatusRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.GetRecorderStatusResponse;
import com.calmelio.ctm.recording.xmlapi.server.requests.GetRecordingInfoRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.GetRecordingInfoResponse;
import com.calmelio.ctm.recording.xmlapi.server.requests.KeepAliveRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.KeepAliveResponse;
import com.calmelio.ctm.recording.xmlapi.server.requests.ListRecordingCategoryRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.ListRecordingCategoryResponse;
import com.calmelio.ctm.recording.xmlapi.server.requests.ListRecordingInfoRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.ListRecordingInfoResponse;
import com.calmelio.ctm.recording.xmlapi.server.requests.RenameRecordingCategoryRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.RenameRecordingCategoryResponse;
import com.calmelio.ctm.recording.xmlapi.server.requests.SetRecorderConfigRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.SetRecorderConfigResponse;
import com.calmelio.ctm.recording.xmlapi.server.requests.StartRecordingRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.StartRecordingResponse;
import com.calmelio.ctm.recording.xmlapi.server.requests.StopRecordingRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.StopRecordingResponse;
import com.calmelio.ctm.recording.xmlapi.server.requests.UnassignRecordingCategoryRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.UnassignRecordingCategoryResponse;
import com.calmelio.ctm.recording.xmlapi.server.requests.UpdateRecordingInfoRequest;
import com.calmelio.ctm.recording.xmlapi.server.requests.UpdateRecordingInfoResponse;
import com.calmelio.ctm.util.Lockable;
import com.calmelio.ctm.util.XmlBuilder;
import com.calmelio.ctm.util.XmlUtils.Message;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Management API server implementation.
 * <br>
 * Management API is an XML-based remote interface that can be used to manage CSA recording module.
 * There is a package of XML request and response messages and notifications.
 * Please refer to each specific request, response or notification to read more about it.
 *
 */
public class Connector extends Lockable implements ITCPConnectorSink, IRecordingEventListener, ISliderEventListener
{
	/**
	 * The one instance handed out by getTCPConnectorSink; it is null before the first call and
	 * again after destroyTCPConnectorSink, so a later call builds a fresh connector together with
	 * a freshly initialized recorder.
	 */
	private static Connector s_This = null;
  /**
   * Read only by createRecorder, so it must be set before the first getTCPConnectorSink; when it
   * is still null the recorder's selector manager is not set at all.
   */
  private static SelectorManager s_SelectorMgr;
  /**
   * Read only by createRecorder: true switches the recorder into debug mode, while false leaves
   * the recorder's own setting untouched.
   */
  private static boolean s_Debugging;

	/**
	 * Number of non-null slots in m_RemoteClients. Both event listeners are registered when it
	 * goes from 0 to 1, the recording listener is removed when it drops back to 0, and every
	 * notification method sends nothing while it is 0.
	 */
	private int m_iRemoteClientsCount;
	/**
	 * Connected channels, possibly with null gaps left by disconnects; its length only ever grows,
	 * one slot at a time. Notifications pass the whole array to send, which skips the null gaps.
	 */
	private ITCPConnectorSrc m_RemoteClients[];

	// parser for the incoming byte messages
	private MessageParser m_MessageParser;

  // remote interface exportable object
  private IRecordedMeetingsManager m_Recorder;

  /**
   * One SAX reader shared by every channel; its handlers are m_MessageParser, so each parse and
   * the removeMessages call that follows it must run under m_WriteLock with no other packet in
   * between.
   */
  private XMLReader m_XmlReader;

	// helper definitions
	private final byte[] m_MessageFooter;
	/**
	 * Prefix of every outgoing message: the XML declaration, the opened RECORDING_XML_API element
	 * and its Version node. m_MessageFooter closes that element, so each packet that send builds
	 * is one complete document.
	 */
	private final byte[] m_MessageHeader;

  /**
   * Building the connector also initializes the recorder, so a RuntimeException from
   * createRecorder propagates to the caller, leaves s_This null and lets the next call try again.
   */
  public static synchronized ITCPConnectorSink getTCPConnectorSink ()
	{
		if(null == s_This)
    {
			s_This = new Connector ();
    }

		return s_This;
	}

	/**
	 * Synchronized on the class like getTCPConnectorSink, so destruction cannot interleave with
	 * creation; afterwards the next getTCPConnectorSink builds a new connector and recorder.
	 */
	public static synchronized void destroyTCPConnectorSink ()
	{
		if(null != s_This)
    {
			s_This.destroyRecorder ();
			s_This = null;
    }
	}

  /**
   * Has an effect only before the connector exists, because createRecorder reads the value once
   * during construction; a later call changes nothing for the running recorder.
   */
  public static void setSelectorManager (SelectorManager selectorMgr)
  {
    s_SelectorMgr = selectorMgr;
  }

  public static void setDebug (boolean bDebug)
  {
    s_Debugging = bDebug;
  }

	/**
	 * Order matters here: the envelope bytes come first, then the parser, then the recorder, and
	 * only after createRecorder succeeds is the channel array created, so any RuntimeException
	 * aborts construction before a connector can be handed out.
	 */
	protected Connector ()
	{
		XmlBuilder xml = new XmlBuilder ();

		xml.writeXML ("<?xml version=\"1.0\"?>");
		xml.openNode ("RECORDING_XML_API");
		xml.writeNode ("Version", "Version 1.0");
		
		// The header bytes are captured before the same builder is reused for the footer.
		m_MessageHeader = xml.toByteArray();

		// .. and the footer
		xml.reset ();
    xml.setLineSeparator (null);
		xml.writeXML ("</RECORDING_XML_API>");
    m_MessageFooter = xml.toByteArray();

    //parser
    m_MessageParser = new MessageParser ();
    try
    {
      m_XmlReader = XMLReaderFactory.createXMLReader ();
      // If the reader rejects either feature, the SAXException is swallowed and parsing goes on
      // with the reader's default entity handling; only a failure to create the reader itself
      // aborts construction.
      try
      {
        // incoming messages come from remote clients, so external entities are not resolved
        m_XmlReader.setFeature ("http://xml.org/sax/features/external-general-entities", false);
        m_XmlReader.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (SAXException e)
      {
        // the parser does not support switching these features
      }
      // Content and errors both go to m_MessageParser, whose messages onPacketReceived drains with
      // removeMessages after each parse.
      m_XmlReader.setContentHandler (m_MessageParser);
      m_XmlReader.setErrorHandler (m_MessageParser);
    } catch (SAXException e)
    {
      throw new RuntimeException ("Could not initialize XML parser: " + e.getMessage(), e);
    }

    //recorder
    createRecorder ();

		// connected channels array
		m_RemoteClients = new ITCPConnectorSrc[1];
	}

  // Slider methods:

  /**
   * This method is called to notify that a new slide has appeared.
   *
   * @param sliderSession - Slider Session that is related to the new slide.
   */
  public void onNewSlide (ISliderSession sliderSession)
  {
    // Every notification method follows this pattern: the channel array is read under m_ReadLock,
    // while onChannelConnected and onChannelDisconnected change it under m_WriteLock, and no
    // notification is even built while no channel is connected.
    m_ReadLock.lock();
    try
    {
      if (m_iRemoteClientsCount > 0)
      {
        NewSlideNotification notification = new NewSlideNotification();
        notification.setSliderSession(sliderSession);
        // Notifications go to the whole channel array, unlike responses, which onPacketReceived
        // sends only to the channel that made the request.
        send(new Message[]{notification}, m_RemoteClients);
      }
    } finally
    {
      m_ReadLock.unlock();
    }
  }

  // Recorder methods:

  /**
   * This method is called to notify that the recorder configuration has changed.
   *
   * @param config - new recorder configuration.
   */
  public void onRecorderConfigChanged (IRecorderConfig config)
  {
    m_ReadLock.lock();
    try
    {
      if (m_iRemoteClientsCount > 0)
      {
        RecorderConfigChangedNotification notification = new RecorderConfigChangedNotification();
        notification.setRecorderConfig(config);
        send(new Message[]{notification}, m_RemoteClients);
      }
    } finally
    {
      m_ReadLock.unlock();
    }
  }

  /**
   * This method is called to notify that new recording category names is available to be used or
   * that an existing category name was removed.
   *
   * @param addedCategoryNames - array of the newly added recording category names.
   * @param removedCategoryNames - array of the removed recording category names.
   */
  public void onRecordingCategoriesChanged (String[] addedCategoryNames, String[] removedCategoryNames)
  {
    m_ReadLock.lock();
    try
    {
      if (m_iRemoteClientsCount > 0)
      {
        RecordingCategoriesChangedNotification notification = new RecordingCategoriesChangedNotification();
        // A null list is simply not set on the notification, so a caller can report only additions
        // or only removals.
        if(null != addedCategoryNames)
          notification.setAddedCategories(addedCategoryNames);
        if(null != removedCategoryNames)
          notification.setRemovedCategories(removedCategoryNames);
        send(new Message[]{notification}, m_RemoteClients);
      }
    } finally
    {
      m_ReadLock.unlock();
    }
  }

  /**
   * This method is called to notify that recording has been removed.
   *
   * @param sRecordingID - ID of the recording that has been removed.
   */
  public void onRecordingDeleted (String sRecordingID)
  {
    m_ReadLock.lock();
    try
    {
      if (m_iRemoteClientsCount > 0)
      {
        RecordingDeletedNotification notification = new RecordingDeletedNotification();
        notification.setRecordingID(sRecordingID);
        send(new Message[]{notification}, m_RemoteClients);
      }
    } finally
    {
      m_ReadLock.unlock();
    }
  }

  /**
   * This method is called to notify that recording has failed.
   *
   * @param sRecordingID - ID of the recording.
   * @param sMeetingID - ID of the conference.
   * @param sOrganizationID - ID of the organization.
   * @param oException - reason of the failure.
   */
  public void onRecordingFailed (
    String sRecordingID, String sMeetingID, String sOrganizationID, RecordedMeetingException oException)
  {
    m_ReadLock.lock();
    try
    {
      if (m_iRemoteClientsCount > 0)
      {
        RecordingFailedNotification notification = new RecordingFailedNotification();
        notification.setRecordingID(sRecordingID);
        notification.setMeetingID(sMeetingID);
        notification.setOrganizationID(sOrganizationID);
        // The reason is the enum name of the mapped return value, for example
        // INVALID_CONFERENCE_ID for an InvalidConferenceIDException, and any unlisted exception
        // type reports REQUEST_FAILED; oException must not be null, since its message is read
        // next.
        XMLAPIConstants.ReturnValue err = translateError(oException);
        notification.setReason(err.name());
        notification.setDetails(oException.getMessage());
        send(new Message[]{notification}, m_RemoteClients);
      }
    } finally
    {
      m_ReadLock.unlock();
    }
  }

  /**
   * This method is called to notify that recording has finished.
   *
   * @param recording - information about the recording that has finished.
   */
  public void onRecordingFinished (IRecordedMeeting recording)
  {
    m_ReadLock.lock();
    try
    {
      if (m_iRemoteClientsCount > 0)
      {
        RecordingFinishedNotification notification = new RecordingFinishedNotification();
        notification.setRecordingInfo(recording);
        send(new Message[]{notification}, m_RemoteClients);
      }
    } finally
    {
      m_ReadLock.unlock();
    }
  }

  /**
   * This method is called to notify that recording has started.
   *
   * @param recording - information about the recording that has started.
   */
  public void onRecordingStarted (IRecordedMeeting recording)
  {
    m_ReadLock.lock();
    try
    {
      if (m_iRemoteClientsCount > 0)
      {
        RecordingStartedNotification notification = new RecordingStartedNotification();
        notification.setRecordingInfo(recording);
        send(new Message[]{notification}, m_RemoteClients);
      }
    } finally
    {
      m_ReadLock.unlock();
    }
  }

  /**
   * This method is called to notify that some of the recording properties has been updated.
   *
   * @param recording - updated information about the recording.
   */
  public void onRecordingUpdated (IRecordedMeeting recording)
  {
    m_ReadLock.lock();
    try
    {
      if (m_iRemoteClientsCount > 0)
      {
        RecordingUpdatedNotification notification = new RecordingUpdatedNotification();
        notification.setRecordingInfo(recording);
        send(new Message[]{notification}, m_RemoteClients);
      }
    } finally
    {
      m_ReadLock.unlock();
    }
  }

  public void onSliderSessionStarted (ISliderSession sliderSession)
  {
    m_ReadLock.lock();
    try
    {
      if (m_iRemoteClientsCount > 0)
      {
        SliderSessionStartedNotification notification = new SliderSessionStartedNotification();
        notification.setSliderSession(sliderSession);
        send(new Message[]{notification}, m_RemoteClients);
      }
    } finally
    {
      m_ReadLock.unlock();
    }
  }

  public void onSliderSessionStopped (ISliderSession sliderSession)
  {
    m_ReadLock.lock();
    try
    {
      if (m_iRemoteClientsCount > 0)
      {
        SliderSessionStoppedNotification notification = new SliderSessionStoppedNotification();
        notification.setSliderSession(sliderSession);
        send(new Message[]{notification}, m_RemoteClients);
      }
    } finally
    {
      m_ReadLock.unlock();
    }
  }

  public void onSliderSetDeleted (ISliderSession sliderSession)
  {
    m_ReadLock.lock();
    try
    {
      if (m_iRemoteClientsCount > 0)
      {
        SliderSessionDeletedNotification notification = new SliderSessionDeletedNotification();
        notification.setSliderSession(sliderSession);
        send(new Message[]{notification}, m_RemoteClients);
      }
    } finally
    {
      m_ReadLock.unlock();
    }
  }

  public void onSliderSessionFailed (ISliderSession sliderSession, SliderException error)
  {
    m_ReadLock.lock();
    try
    {
      if (m_iRemoteClientsCount > 0)
      {
        SliderSessionFailedNotification notification = new SliderSessionFailedNotification();
        notification.setSliderSession(sliderSession);
        // This resolves to the SliderException overload of translateError, so the reason comes
        // from the slider API's ReturnValue enum, for example SLIDER_SESSION_NOT_FOUND for a
        // SliderSessionNotFoundException.
        com.calmelio.ctm.recording.slider.xmlapi.XMLAPIConstants.ReturnValue err = translateError(error);
        notification.setReason(err.name());
        notification.setDetails(error.getMessage());
        send(new Message[]{notification}, m_RemoteClients);
      }
    } finally
    {
      m_ReadLock.unlock();
    }
  }

  public PacketParser createPacketParser ()
	{
    // The name given to the stream parser matches the root element that send wraps around every
    // outgoing message.
    return new XMLStreamParser("RECORDING_XML_API");
	}

	// New connection arrived
	public void onChannelConnected (ITCPConnectorSrc src)
	{
    m_WriteLock.lock();

		// With length 3 and count 3 the array is copied to length 4 and src goes to index 3; with
		// length 3 and count 2 the one null slot is reused and the length stays 3.
		try
		{
			// need to expand the array size?
			if (m_iRemoteClientsCount != m_RemoteClients.length)
			{
				// just insert in one of the available free positions
				for (int i = 0; i < m_RemoteClients.length; i++)
				{
					// A count below the length means at least one slot is null, so this loop
					// always finds a place for src.
					if (null == m_RemoteClients[i])
					{
						m_RemoteClients[i] = src;
						break;
					}
				}
			} else
			{
				ITCPConnectorSrc[] tmp = new ITCPConnectorSrc[m_iRemoteClientsCount + 1];
				// When the array is full its length equals the count, so copying count entries
				// copies every slot.
				System.arraycopy (m_RemoteClients, 0, tmp, 0, m_iRemoteClientsCount);

				m_RemoteClients = tmp;
				m_RemoteClients[m_iRemoteClientsCount] = src;
			}

			// The count is tested before the increment, so listeners are registered only when the
			// first channel arrives after none; the cast requires the recorder to be a
			// RecordedMeetingsManager.
			if (m_iRemoteClientsCount == 0)
			{
				//first connection - setup recorder sink:
				m_Recorder.setRecordingEventListener (this);
        /* setup slider sink: */
        ((RecordedMeetingsManager)m_Recorder).getSliderManager().setSliderEventListener(this);
			}

			// increase counter
			m_iRemoteClientsCount++;
		} finally
		{
			m_WriteLock.unlock();
		}
	}

	// Connection closed
	public void onChannelDisconnected (ITCPConnectorSrc src)
	{
    // Matches by identity; a channel that was never connected or was already removed leaves the
    // array and the count unchanged.
    m_WriteLock.lock();

		try
		{
			// remove this source from the list of channels
			for (int i = 0; i < m_RemoteClients.length; i++)
			{
				// When this empties the last slot in use, only the recording listener is removed;
				// the slider listener stays registered, and slider notifications then send nothing
				// because they check the count first. The next first connect registers both
				// listeners again.
				if (m_RemoteClients[i] == src)
				{
					// found it..
					m_RemoteClients[i] = null;
					// decrease the number of client connections
					if (--m_iRemoteClientsCount == 0)
					{
						// this was the last connection..
						//remove the recorder sink:
						m_Recorder.removeRecordingEventListener ();
					}
					// Stops at the first match, so a channel connected twice gives up one slot per
					// disconnect.
					break;
				}
			}
		} finally
		{
			m_WriteLock.unlock();
		}
	}

	// Message received
	public void onPacketReceived (ITCPConnectorSrc src, Packet packet)
	{
    // the shared parser is used by one client at a time
    Message[] requestMessages;

    // Parsing is serialized on m_WriteLock, which also holds off connects, disconnects and
    // notifications for that time, because the reader and its message parser are shared by every
    // channel.
    m_WriteLock.lock();
    try
    {
      // The drained array may hold several requests and null entries; the loop below treats a null
      // entry as an unsupported message.
      m_XmlReader.parse (new InputSource (new ByteArrayInputStream (packet.getBytes ())));
    } catch (SAXException e)
    {
      // Parse errors go to the package's logger, while I/O errors and processing errors go to the
      // class's logger.
      Logger.getLogger (Connector.class.getPackage ().getName())
          .log (Level.SEVERE, "Error while parsing XML message from " + src.getRemoteAddress ().getHostAddress (), e);
    } catch (IOException e)
    {
      Logger.getLogger (Connector.class.getName())
          .log (Level.SEVERE, "Error while processing XML message from " + src.getRemoteAddress ().getHostAddress (), e);
    } finally
    {
      try
      {
        // Draining runs even after a parse error, so messages from a broken packet never mix into
        // the next parse; if draining itself fails, the packet gets no replies.
        requestMessages = m_MessageParser.removeMessages ();
      } catch (Throwable th)
      {
        requestMessages = new Message[0];
      }
      m_WriteLock.unlock ();
    }

    // Replies keep the request order: slot i answers request i, and send skips null slots, so
    // unsupported or failing requests get no reply at all.
    Message[] responseMessages = new Message[requestMessages.length];

    for (int i = 0; i < requestMessages.length; i++)
    {
      // check if this was a parsed XML message..
      if (null != requestMessages[i])
      {
        // 1. determine the XML message type
        String sName = requestMessages[i].getMessageName ();

        // Any Throwable from a processor, including a ClassCastException if a parsed message is
        // not of the class its branch casts to, is logged and leaves the slot null. Recorder and
        // slider exceptions do not reach here, since the processors turn them into return values.
        try
        {
          // 2. react
          // into the right processor
          if (sName.equals("Add_Recording_Category_Request"))
          {
            // Names are compared exactly and case-sensitively, and each branch casts the message
            // to the request class of that name before handing it to the matching processor.
            responseMessages[i] = processAddRecordingCategoryRequest ((AddRecordingCategoryRequest)requestMessages[i]);
          }
          else if (sName.equals("Assign_Recording_Category_Request"))
          {
            responseMessages[i] = processAssignRecordingCategoryRequest ((AssignRecordingCategoryRequest)requestMessages[i]);
          }
          else if (sName.equals("Delete_Recording_Category_Request"))
          {
            responseMessages[i] = processDeleteRecordingCategoryRequest ((DeleteRecordingCategoryRequest)requestMessages[i]);
          }
          else if (sName.equals("Delete_Recording_Request"))
          {
            responseMessages[i] = processDeleteRecordingRequest ((DeleteRecordingRequest)requestMessages[i]);
          }
          else if (sName.equals("Delete_Slides_Request"))
          {
            // Slider requests are served on this channel too, through the slider manager that the
            // recorder holds.
            responseMessages[i] = processDeleteSlidesRequest ((DeleteSlidesRequest)requestMessages[i]);
          }
          else if (sName.equals("Get_Recorder_Config_Request"))
          {
            responseMessages[i] = processGetRecorderConfigRequest ((GetRecorderConfigRequest)requestMessages[i]);
          }
          else if (sName.equals("Get_Recorder_License_Request"))
          {
            responseMessages[i] = processGetRecorderLicenseRequest ((GetRecorderLicenseRequest)requestMessages[i]);
          }
          else if (sName.equals("Get_Recorder_Status_Request"))
          {
            responseMessages[i] = processGetRecorderStatusRequest ((GetRecorderStatusRequest)requestMessages[i]);
          }
          else if (sName.equals("Get_Recording_Info_Request"))
          {
            responseMessages[i] = processGetRecordingInfoRequest ((GetRecordingInfoRequest)requestMessages[i]);
          }
          else if (sName.equals("Keep_Alive_Request"))
          {
            responseMessages[i] = processKeepAliveRequest ((KeepAliveRequest)requestMessages[i]);
          }
          else if (sName.equals("List_Recording_Category_Request"))
          {
            responseMessages[i] = processListRecordingCategoryRequest ((ListRecordingCategoryRequest)requestMessages[i]);
          }
          else if (sName.equals("List_Recording_Info_Request"))
          {
            responseMessages[i] = processListRecordingInfoRequest ((ListRecordingInfoRequest)requestMessages[i]);
          }
          else if (sName.equals("List_Slider_Sessions_Request"))
          {
            responseMessages[i] = processListSliderSessionsRequest ((ListSliderSessionsRequest)requestMessages[i]);
          }
          else if (sName.equals("Rename_Recording_Category_Request"))
          {
            responseMessages[i] = processRenameRecordingCategoryRequest ((RenameRecordingCategoryRequest)requestMessages[i]);
          }
          else if (sName.equals("Set_Recorder_Config_Request"))
          {
            responseMessages[i] = processSetRecorderConfigRequest ((SetRecorderConfigRequest) requestMessages[i]);
          }
          else if (sName.equals("Start_Recording_Request"))
          {
            responseMessages[i] = processStartRecordingRequest ((StartRecordingRequest)requestMessages[i]);
          }
          else if (sName.equals("Start_Slider_Session_Request"))
          {
            responseMessages[i] = processStartSliderSessionRequest ((StartSliderSessionRequest)requestMessages[i]);
          }
          else if (sName.equals("Stop_Recording_Request"))
          {
            responseMessages[i] = processStopRecordingRequest ((StopRecordingRequest)requestMessages[i]);
          }
          else if (sName.equals("Stop_Slider_Session_Request"))
          {
            responseMessages[i] = processStopSliderSessionRequest ((StopSliderSessionRequest)requestMessages[i]);
          }
          else if (sName.equals("Unassign_Recording_Category_Request"))
          {
            responseMessages[i] = processUnassignRecordingCategoryRequest ((UnassignRecordingCategoryRequest)requestMessages[i]);
          }
          else if (sName.equals("Update_Recording_Info_Request"))
          {
            responseMessages[i] = processUpdateRecordingInfoRequest ((UpdateRecordingInfoRequest)requestMessages[i]);
          }
          else if (sName.equals("Generate_Ticket_Request"))
          {
            responseMessages[i] = processGenerateTicketRequest ((GenerateTicketRequest)requestMessages[i]);
          }
          else
          {
            // A name that matches no branch is logged with the sender's address and left without a
            // reply.
            Logger.getLogger(Connector.class.getPackage().getName())
                .log(Level.WARNING,
                     "Received not-supported XML message from " + src.getRemoteAddress ().getHostAddress () +
                     ": " + sName);
            responseMessages[i] = null;
          }
        } catch (Throwable e)
        {
          Logger.getLogger (Connector.class.getName())
              .log (Level.SEVERE, "Error while processing " + sName + " message from " + src.getRemoteAddress ().getHostAddress (), e);
        }
      } else
      {
        // A null entry has no name to report, so only the sender's address is logged.
        Logger.getLogger(Connector.class.getPackage().getName())
            .log(Level.WARNING,
                 "Received not-supported XML message from " + src.getRemoteAddress ().getHostAddress ());
      }
    }

    // 3. send one response from the message type processor down the current connection..
    send (responseMessages, new ITCPConnectorSrc[]{src});
	}

	/**
	 * Create the recorder object.
	 * Initialize it (if needed...).
	 *
	 */
	protected void createRecorder ()
	{
    RecordedMeetingsManager recorderManager = null;

		try
		{
			// The manager is configured below before init, and m_Recorder is assigned only after
			// init returns without an exception.
			recorderManager = RecordedMeetingsManager.getInstance ();

      /*
       * Before we initialize the recorder properly, we have to explicitly upgrade any existing configuration to fit the new version format.
       */
      String sDataDir = System.getProperty("com.calmelio.ctm.csagent.data.dir");
      // The directory falls back in order: com.calmelio.ctm.csagent.data.dir, then ctm.data.dir,
      // then a data folder under user.dir; with neither property set and user.dir /srv/rec, it
      // becomes /srv/rec/data on a system whose separator is /.
      if(null == sDataDir)
      {
        sDataDir = System.getProperty("ctm.data.dir");
        if(null == sDataDir)
        {
          sDataDir = System.getProperty("user.dir") + File.separator + "data";
        }
      }

      RecorderUpgradeManager upgradeManager = new RecorderUpgradeManager(sDataDir);
      try
      {
        // An UpgradeException is only logged as a warning; startup goes on with whatever
        // configuration the directory holds.
        upgradeManager.upgrade();
      } catch (UpgradeException e)
      {
        Logger.getLogger(Connector.class.getPackage().getName())
            .log(Level.WARNING, "Unable to upgrade the recorder configuration from the previous version, settings may be lost.", e);
      }

      // prepare for initialization
      recorderManager.setRecorderDataDirectory(sDataDir);

  		recorderManager.setRecorderPropertiesFile ("csagent.properties");


      // Both settings are optional: the static values stored before construction are applied only
      // when the selector manager is non-null or debugging is true.
      if(null != s_SelectorMgr)
      {
        recorderManager.setSelectorManager(s_SelectorMgr);
      }
      if(s_Debugging)
      {
        recorderManager.setDebug (true);
      }

      recorderManager.init ();
		} catch (RecordedMeetingException e)
		{
      // A RecordedMeetingException from any step in the try destroys the manager and becomes a
      // RuntimeException, which aborts the constructor and so getTCPConnectorSink, with m_Recorder
      // left unset.
      recorderManager.destroy();

			throw new RuntimeException ("Could not initialize recorder object: " + e.getMessage(), e);
		}

		m_Recorder = recorderManager;
	}

	/**
	 * Clean up the recorder object.
	 */
	protected void destroyRecorder ()
	{
    // instanceof is false for null, so a null m_Recorder is skipped and a second call does
    // nothing.
    if (m_Recorder instanceof RecordedMeetingsManager)
    {
      ((RecordedMeetingsManager)m_Recorder).destroy ();
      m_Recorder = null;
    }
	}

  //
  // packet processors
  //

	private AddRecordingCategoryResponse processAddRecordingCategoryRequest (AddRecordingCategoryRequest request)
	{
		// Every processor copies the request ID into its response so the client can pair them,
		// sets OK only after the recorder call returns, and maps a RecordedMeetingException
		// through translateError; any other exception escapes to onPacketReceived, which logs it
		// and sends no reply.
		AddRecordingCategoryResponse response = new AddRecordingCategoryResponse ();
		response.setRequestID (request.getRequestID ());

    try
    {
      // The whole category list goes in one call and gets one return value; an existing name
      // answers DUPLICATE_RECORDING_CATEGORY when the manager reports it as
      // CategoryAlreadyExistsException.
      m_Recorder.addCategories (request.getCategoryList ());

      response.setReturnValue (ReturnValue.OK);
    } catch (RecordedMeetingException e)
    {
      response.setReturnValue (translateError (e));
    }

    return response;
	}

	private AssignRecordingCategoryResponse processAssignRecordingCategoryRequest (AssignRecordingCategoryRequest request)
	{
		AssignRecordingCategoryResponse response = new AssignRecordingCategoryResponse ();
		response.setRequestID (request.getRequestID ());

    try
    {
			// Applies every listed category to every listed recording in one call, answered by a
			// single return value for the whole batch rather than one per recording.
			m_Recorder.addCategoriesToRecordedMeetings (request.getRecordingIDList (), request.getCategoryList ());

			// done
			response.setReturnValue (ReturnValue.OK);
		} catch (RecordedMeetingException e)
		{
			response.setReturnValue (translateError (e));
		}

		return response;
	}

	private DeleteRecordingCategoryResponse processDeleteRecordingCategoryRequest (DeleteRecordingCategoryRequest request)
	{
		DeleteRecordingCategoryResponse response = new DeleteRecordingCategoryResponse ();
		response.setRequestID (request.getRequestID ());

		try
		{
			// A category the manager reports as CategoryNotFoundException answers
			// RECORDING_CATEGORY_NOT_FOUND.
			m_Recorder.removeCategories (request.getCategoryList ());
			
			response.setReturnValue (ReturnValue.OK);
		} catch (RecordedMeetingException e)
		{
			response.setReturnValue (translateError (e));
		}

		return response;
	}

	private DeleteRecordingResponse processDeleteRecordingRequest (DeleteRecordingRequest request)
	{
		DeleteRecordingResponse response = new DeleteRecordingResponse ();
		response.setRequestID (request.getRequestID ());

		try
		{
			// A DeleteRecordedMeetingFailedException answers FAILED_TO_DELETE_RECORDING and a
			// RecordedMeetingNotFoundException answers RECORDING_NOT_FOUND; one value covers the
			// whole ID list.
			m_Recorder.deleteRecordedMeetings (request.getRecordingIDList ());
			
			response.setReturnValue (ReturnValue.OK);
		} catch (RecordedMeetingException e)
		{
			response.setReturnValue (translateError (e));
		}

		return response;
	}

  private DeleteSlidesResponse processDeleteSlidesRequest (DeleteSlidesRequest request)
  {
    DeleteSlidesResponse response = new DeleteSlidesResponse();
    response.setRequestID(request.getRequestID());

    String sliderSessionID = request.getSliderSessionID();
    try
    {
      // The cast requires the recorder to be a RecordedMeetingsManager; a SliderException is
      // mapped by the slider overload of translateError and sets no error details.
      ISliderManager sm = ((RecordedMeetingsManager)m_Recorder).getSliderManager();
      sm.deleteSlideSet(sliderSessionID);

      response.setReturnValue(com.calmelio.ctm.recording.slider.xmlapi.XMLAPIConstants.ReturnValue.OK);
    } catch (SliderException e)
    {
      response.setReturnValue(translateError(e));
    }

    return response;
  }

	private GetRecorderConfigResponse processGetRecorderConfigRequest (GetRecorderConfigRequest request)
	{
		GetRecorderConfigResponse response = new GetRecorderConfigResponse ();
		response.setRequestID (request.getRequestID ());

    try
    {
      IRecorderConfig config = m_Recorder.getRecorderConfig ();

      // Config, license and status are set only on success; on failure the response carries just
      // the request ID and the mapped return value.
      response.setRecorderConfig (config);
      response.setReturnValue (ReturnValue.OK);
    } catch (RecordedMeetingException e)
    {
      response.setReturnValue (translateError (e));
    }

		return response;
	}

	private GetRecorderLicenseResponse processGetRecorderLicenseRequest (GetRecorderLicenseRequest request)
	{
		GetRecorderLicenseResponse response = new GetRecorderLicenseResponse ();
		response.setRequestID (request.getRequestID ());

    try
    {
      IRecorderLicense license = m_Recorder.getRecorderLicense ();

      response.setRecorderLicense (license);
      response.setReturnValue (ReturnValue.OK);
    } catch (RecordedMeetingException e)
    {
      response.setReturnValue (translateError (e));
    }

		return response;
	}

	private GetRecorderStatusResponse processGetRecorderStatusRequest (GetRecorderStatusRequest request)
	{
		GetRecorderStatusResponse response = new GetRecorderStatusResponse ();
		response.setRequestID (request.getRequestID ());

    try
    {
      IRecorderStatus status = m_Recorder.getRecorderStatus ();

      response.setRecorderStatus (status);
      response.setReturnValue (ReturnValue.OK);
    } catch (RecordedMeetingException e)
    {
      response.setReturnValue (translateError (e));
    }

		return response;
	}

	private GetRecordingInfoResponse processGetRecordingInfoRequest (GetRecordingInfoRequest request)
	{
		GetRecordingInfoResponse response = new GetRecordingInfoResponse ();
		response.setRequestID (request.getRequestID ());

    try
    {
      // An ID the manager reports as RecordedMeetingNotFoundException answers RECORDING_NOT_FOUND
      // with no recording info set.
      IRecordedMeeting recording = m_Recorder.getRecordedMeeting (request.getRecordingID ());

      response.setRecordingInfo (recording);
      response.setReturnValue (ReturnValue.OK);
    } catch (RecordedMeetingException e)
    {
      response.setReturnValue (translateError (e));
    }

		return response;
	}

	private KeepAliveResponse processKeepAliveRequest (KeepAliveRequest request)
	{
		KeepAliveResponse response = new KeepAliveResponse ();
		response.setRequestID (request.getRequestID ());

		// Answers OK without touching the recorder, so it succeeds even when every recorder call
		// would fail.
		response.setReturnValue (ReturnValue.OK);

		return response;
	}

	private ListRecordingCategoryResponse processListRecordingCategoryRequest (ListRecordingCategoryRequest request)
	{
		ListRecordingCategoryResponse response = new ListRecordingCategoryResponse ();
		response.setRequestID (request.getRequestID ());

    try
    {
      String []names = m_Recorder.listCategories();

      // Categories are added one by one in the order listCategories returns them; an empty array
      // still gives an OK response with no categories.
      for(String sCategory : names)
      {
        response.addRecordingCategory (sCategory);
      }
      response.setReturnValue (ReturnValue.OK);
    } catch (RecordedMeetingException e)
    {
      response.setReturnValue (translateError (e));
    }

		return response;
	}

	private ListRecordingInfoResponse processListRecordingInfoRequest (ListRecordingInfoRequest request)
	{
		ListRecordingInfoResponse response = new ListRecordingInfoResponse ();
		response.setRequestID (request.getRequestID ());

    try
    {
      IRecordedMeeting[] arr = m_Recorder.listRecordedMeetings ();

      for(IRecordedMeeting m : arr)
      {
        // Recordings go in one by one in the manager's order, and an empty list still answers OK.
        response.addRecordingInfo (m);
      }

      response.setReturnValue (ReturnValue.OK);
    } catch (RecordedMeetingException e)
    {
      response.setReturnValue (translateError (e));
    }

		return response;
	}

  private ListSliderSessionsResponse processListSliderSessionsRequest (ListSliderSessionsRequest request)
  {
    ListSliderSessionsResponse response = new ListSliderSessionsResponse();
    response.setRequestID(request.getRequestID());

    try
    {
      ISliderManager sm = ((RecordedMeetingsManager)m_Recorder).getSliderManager();
      ISliderSession[] sliderSessions = sm.getSliderSessions();

      for (ISliderSession ctmSliderSession : sliderSessions)
      {
        response.addSliderSession(ctmSliderSession);
      }
      response.setReturnValue(com.calmelio.ctm.recording.slider.xmlapi.XMLAPIConstants.ReturnValue.OK);
    } catch (SliderException e)
    {
      response.setReturnValue(translateError(e));
      // Unlike the delete-slides and stop-session handlers, a failure here also sets the error
      // details to the exception message.
      response.setErrorDetails(e.getMessage());
    }

    return response;
  }

  /**
   *
   * @param request RenameRecordingCategoryRequest
   * @return RenameRecordingCategoryResponse
   */
	private RenameRecordingCategoryResponse processRenameRecordingCategoryRequest (RenameRecordingCategoryRequest request)
	{
		RenameRecordingCategoryResponse response = new RenameRecordingCategoryResponse ();
		response.setRequestID (request.getRequestID ());

    try
    {
      // Renames one category; a missing source or a taken target name maps to
      // RECORDING_CATEGORY_NOT_FOUND or DUPLICATE_RECORDING_CATEGORY only when the manager throws
      // those exception types.
      m_Recorder.renameCategory (request.getRecordingCategory (), request.getNewRecordingCategoryName ());
      response.setReturnValue (ReturnValue.OK);
    } catch (RecordedMeetingException e)
    {
      response.setReturnValue (translateError (e));
    }

		return response;
	}

	private SetRecorderConfigResponse processSetRecorderConfigRequest (SetRecorderConfigRequest request)
	{
		SetRecorderConfigResponse response = new SetRecorderConfigResponse ();
		response.setRequestID (request.getRequestID ());

    try
    {
      // The configuration parsed from the request is passed on without any checks in this method.
      m_Recorder.setRecorderConfig (request.getRecorderConfig ());
      response.setReturnValue (ReturnValue.OK);
    } catch (RecordedMeetingException e)
    {
      response.setReturnValue (translateError (e));
    }

		return response;
	}

	private StartRecordingResponse processStartRecordingRequest (StartRecordingRequest request)
	{
		StartRecordingResponse response = new StartRecordingResponse ();
		response.setRequestID (request.getRequestID ());

		try
		{
			// Most start parameters come from the recording info inside the request, but the
			// maximum duration and the conference PIN come from the request itself.
			IRecordedMeeting recording = request.getRecordingInfo ();

			// start the recording
			recording = m_Recorder.startRecording (recording.getName (), recording.getDescription (), recording.getMeetingID (),
				recording.getDisplayMeetingID (), recording.getOrganizationID (), recording.getOwnerID (), request.getMaxDuration (),
				recording.getRecordingRate (), recording.getRecordingVisibility (), request.getConferencePIN (),
				recording.getOwnerPIN (), recording.getAccessPIN (), recording.getCategories ());

			// done - notify recording state
			response.setRecordingInfo (recording);
			// The response carries the recording returned by startRecording, not the one parsed
			// from the request.
			response.setReturnValue (ReturnValue.OK);
		} catch (RecordedMeetingException e)
		{
			response.setReturnValue (translateError (e));
		}

		return response;
	}

  private StartSliderSessionResponse processStartSliderSessionRequest (StartSliderSessionRequest request)
  {
    StartSliderSessionResponse response = new StartSliderSessionResponse();
    response.setRequestID(request.getRequestID());

    String meetingID = request.getMeetingID();
    char[] meetingPIN = request.getMeetingPIN();
    String presenterID = request.getPresenterID();
    try
    {
      ISliderManager sm = ((RecordedMeetingsManager)m_Recorder).getSliderManager();
      ISliderSession ctmSliderSession = sm.startSliderSession(meetingID, meetingPIN, presenterID);

      response.addSliderSession(ctmSliderSession);
      response.setReturnValue(com.calmelio.ctm.recording.slider.xmlapi.XMLAPIConstants.ReturnValue.OK);
    } catch (SliderException e)
    {
      response.setReturnValue(translateError(e));
      // A failed start sets both the mapped return value and the exception message as error
      // details, and adds no session to the response.
      response.setErrorDetails(e.getMessage());
    }

    // This runs after the try/catch, so the PIN is overwritten with NUL characters after a success
    // or a SliderException; a null PIN is left alone.
    if (meetingPIN != null)
    {
      Arrays.fill(meetingPIN, '\0');
    }

    return response;
  }

	private StopRecordingResponse processStopRecordingRequest (StopRecordingRequest request)
	{
		StopRecordingResponse response = new StopRecordingResponse ();
		response.setRequestID (request.getRequestID ());

		try
		{
			// IDs are stopped in list order and the first failure ends the loop: for IDs a, b, c
			// where b is not found, a is stopped, c is never tried, and the response answers
			// RECORDING_NOT_FOUND if the manager throws RecordedMeetingNotFoundException.
			for (String sRecordingID : request.getRecordingIDList ())
			{
				m_Recorder.stopRecording (sRecordingID);
			}

			// done
			response.setReturnValue (ReturnValue.OK);
		} catch (RecordedMeetingException e)
		{
			response.setReturnValue (translateError (e));
		}

		return response;
	}

  private StopSliderSessionResponse processStopSliderSessionRequest (StopSliderSessionRequest request)
  {
    StopSliderSessionResponse response = new StopSliderSessionResponse();
    response.setRequestID(request.getRequestID());

    String sliderSessionID = request.getSliderSessionID();
    try
    {
      ISliderManager sm = ((RecordedMeetingsManager)m_Recorder).getSliderManager();
      // Stopping reports only a return value; no error details are set on failure.
      sm.stopSliderSession(sliderSessionID);

      response.setReturnValue(com.calmelio.ctm.recording.slider.xmlapi.XMLAPIConstants.ReturnValue.OK);
    } catch (SliderException e)
    {
      response.setReturnValue(translateError(e));
    }

    return response;
  }

	private UnassignRecordingCategoryResponse processUnassignRecordingCategoryRequest (UnassignRecordingCategoryRequest request)
	{
		UnassignRecordingCategoryResponse response = new UnassignRecordingCategoryResponse ();
		response.setRequestID (request.getRequestID ());

    try
    {
      // Removes every listed category from every listed recording in one call, answered by one
      // return value for the whole batch.
      m_Recorder.removeCategoriesFromRecordedMeetings (request.getRecordingIDList (), request.getCategoryList ());
      response.setReturnValue (ReturnValue.OK);
    } catch (RecordedMeetingException e)
    {
      response.setReturnValue (translateError (e));
    }

		return response;
	}

	private UpdateRecordingInfoResponse processUpdateRecordingInfoRequest (UpdateRecordingInfoRequest request)
	{
		UpdateRecordingInfoResponse response = new UpdateRecordingInfoResponse ();
		response.setRequestID (request.getRequestID ());

    try
    {
      IRecordedMeeting updated = m_Recorder.updateRecordedMeeting (request.getRecordingInfo ());

      // The response carries the recording returned by updateRecordedMeeting, not the request's
      // copy.
      response.setRecordingInfo (updated);
      response.setReturnValue (ReturnValue.OK);
    } catch (RecordedMeetingException e)
    {
      response.setReturnValue (translateError (e));
    }

		return response;
	}

	private GenerateTicketResponse processGenerateTicketRequest (GenerateTicketRequest request)
  {
    GenerateTicketResponse response = new GenerateTicketResponse ();
    response.setRequestID (request.getRequestID ());

    try
    {
      // The cast requires the recorder to implement ITicketManager; otherwise the
      // ClassCastException reaches onPacketReceived and the request gets no reply.
      String ticket = ((ITicketManager)m_Recorder).generateTicket(request.getRecordingID());

      response.setTicket(ticket);
      response.setReturnValue(ReturnValue.OK);
    } catch (RecordedMeetingException e)
    {
      response.setReturnValue(translateError(e));
    }

    return response;
  }

  //
  // helpers
  //

	private void send (Message messageList[], ITCPConnectorSrc[] destinationList)
	{
 		// Each non-null message is wrapped in the header and footer and sent to every non-null
 		// destination; null messages are skipped, which is how unanswered requests produce no
 		// packet.
 		for (Message message : messageList)
		{
			if (null != message)
			{
				// surround with the envelope
				byte[] messageBody = message.toByteArray();

				// .. and create a new packet
				byte bytesToSend[] = new byte[m_MessageHeader.length + messageBody.length + m_MessageFooter.length];

				// copy all stuff
				System.arraycopy (m_MessageHeader, 0, bytesToSend, 0, m_MessageHeader.length);
				// With a 70-byte header, a 200-byte body and a 21-byte footer, the packet is 291
				// bytes: the body starts at offset 70 and the footer at offset 270.
				System.arraycopy (messageBody, 0, bytesToSend, m_MessageHeader.length, messageBody.length);
				System.arraycopy (m_MessageFooter, 0, bytesToSend, m_MessageHeader.length + messageBody.length, m_MessageFooter.length);

				// send reply or broadcast
				for (ITCPConnectorSrc destination : destinationList)
				{
					if (null != destination)
					{
						try
						{
							// A failed destination is logged and the loop moves on, so a broadcast
							// still reaches the remaining channels.
							destination.send (new BytePacket (bytesToSend));
						} catch (Throwable e)
						{
							Logger.getLogger (Connector.class.getName())
                  .log (Level.SEVERE, "Error while sending " + message.getMessageName () + " message to " + destination.getRemoteAddress ().getHostAddress (), e);
						}
					}
				}
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// maps a recorder exception to the matching return value
	//
	private XMLAPIConstants.ReturnValue translateError (RecordedMeetingException oException)
	{
		// Checks run in the order written and the first match wins; a type not listed, including a
		// plain RecordedMeetingException, maps to REQUEST_FAILED, and so does null, since
		// instanceof is false for null.
		XMLAPIConstants.ReturnValue returnValue;

		if (oException instanceof InvalidConferenceIDException)
    {
			returnValue = XMLAPIConstants.ReturnValue.INVALID_CONFERENCE_ID;
    }
		else if (oException instanceof InvalidConferencePasswordException)
    {
			returnValue = XMLAPIConstants.ReturnValue.INVALID_CONFERENCE_PASSWORD;
    }
		else if (oException instanceof LockedConferenceException)
    {
			returnValue = XMLAPIConstants.ReturnValue.CONFERENCE_IS_LOCKED;
    }
		else if (oException instanceof MaxDiskSpaceReachedException)
    {
			returnValue = XMLAPIConstants.ReturnValue.STORAGE_CAPACITY_LIMIT_REACHED;
    }
		else if (oException instanceof NoConferencePortsAvailableException)
    {
			returnValue = XMLAPIConstants.ReturnValue.NO_CONFERENCE_PORTS_AVAILABLE;
    }
		else if (oException instanceof NotEnoughDiskSpaceException)
    {
			returnValue = XMLAPIConstants.ReturnValue.NOT_ENOUGH_DISK_SPACE;
    }
		else if (oException instanceof RecordedMeetingNotFoundException)
    {
			returnValue = XMLAPIConstants.ReturnValue.RECORDING_NOT_FOUND;
    }
		else if (oException instanceof RecorderLicenseMissingException)
    {
			returnValue = XMLAPIConstants.ReturnValue.NO_RECORDING_LICENSE;
    }
		else if (oException instanceof RecordingLimitExceededException)
    {
			returnValue = XMLAPIConstants.ReturnValue.RECORDINGS_IN_PROGRESS_LIMIT_REACHED;
    }
		else if (oException instanceof RecordingAlreadyInProgressException)
    {
			returnValue = XMLAPIConstants.ReturnValue.RECORDING_IS_ALREADY_IN_PROGRESS;
    }
		else if (oException instanceof CategoryAlreadyExistsException)
    {
			returnValue = XMLAPIConstants.ReturnValue.DUPLICATE_RECORDING_CATEGORY;
    }
		else if (oException instanceof CategoryNotFoundException)
    {
			returnValue = XMLAPIConstants.ReturnValue.RECORDING_CATEGORY_NOT_FOUND;
    }
		else if (oException instanceof DeleteRecordedMeetingFailedException)
    {
			returnValue = XMLAPIConstants.ReturnValue.FAILED_TO_DELETE_RECORDING;
    }
		else if (oException instanceof RecorderNotConfiguredException)
    {
			returnValue = XMLAPIConstants.ReturnValue.RECORDER_NOT_CONFIGURED;
    }
		else
    {
			returnValue = XMLAPIConstants.ReturnValue.REQUEST_FAILED;
    }

		return returnValue;
	}

  /**
   * Picked over the recorder overload by the argument's static type SliderException; only the two
   * session-specific types get their own values, and everything else answers REQUEST_FAILED.
   */
  private com.calmelio.ctm.recording.slider.xmlapi.XMLAPIConstants.ReturnValue translateError (SliderException exception)
  {
    com.calmelio.ctm.recording.slider.xmlapi.XMLAPIConstants.ReturnValue returnValue;

    if (exception instanceof SliderSessionNotFoundException)
    {
      returnValue = com.calmelio.ctm.recording.slider.xmlapi.XMLAPIConstants.ReturnValue.SLIDER_SESSION_NOT_FOUND;
    }
    else if (exception instanceof SliderSessionAlreadyInProgressException)
    {
      returnValue = com.calmelio.ctm.recording.slider.xmlapi.XMLAPIConstants.ReturnValue.SLIDER_SESSION_ALREADY_IN_PROGRESS;
    }
    else
    {
      returnValue = com.calmelio.ctm.recording.slider.xmlapi.XMLAPIConstants.ReturnValue.REQUEST_FAILED;
    }

    return returnValue;
  }
}
