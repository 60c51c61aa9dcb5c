/*
 * Interactive console tool that reads commands from standard input, keeps at most one connection
 * to a recorder and turns list, start, stop and delete lines into XML requests sent over it. main
 * tokenizes each line, handles exit, help, connect and disconnect itself and passes every other
 * command to buildXMLRequest; a request is sent only when a client exists and
 * checkConnectionStatus reports it connected. Each client instance owns its own Connector and
 * selector factory, and destroy releases both, which main does on disconnect, on reconnect and at
 * exit. Asynchronous events arrive through the IXMLNotificationConsumer callbacks and are printed
 * followed by the client's prompt.
 */
package com.calmelio.ctm.recording.samples;

import com.calmelio.ctm.net.ConnectionStatus;
import com.calmelio.ctm.nio.selectors.SelectorMgrFactoryImpl;
import com.calmelio.ctm.recording.RecordedMeeting;
import com.calmelio.ctm.recording.xmlapi.client.requests.DeleteRecordingRequest;
import com.calmelio.ctm.recording.xmlapi.client.requests.ListRecordingInfoRequest;
import com.calmelio.ctm.recording.xmlapi.client.requests.StartRecordingRequest;
import com.calmelio.ctm.recording.xmlapi.client.requests.StopRecordingRequest;
import com.calmelio.ctm.util.DebugHelper;
import com.calmelio.ctm.util.XmlBuilder;
import com.calmelio.ctm.xmlapi.IXMLNotificationConsumer;
import com.calmelio.ctm.xmlapi.XMLNotification;
import com.calmelio.ctm.xmlapi.XMLRequest;
import com.calmelio.ctm.xmlapi.XMLResponse;
import com.calmelio.ctm.xmlapi.errors.XMLAPIHandlerException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class RecorderControlClient
	implements IXMLNotificationConsumer
{    
	/**
	 * Platform line separator, used to assemble the help text, the prompt and every multi-line
	 * console message.
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	private static final String CONNECTION_PROMPT = "Waiting for connection " +
			"(type \"connect <address>\" to connect to recorder at a given address)";
	private static final String HELP_PROMPT =
			"List of supported commands:" + LINE_SEPARATOR +
			"\tconnect <address>\t\t- connect to a given address" + LINE_SEPARATOR +
			"\tdisconnect\t\t\t- disconnect" + LINE_SEPARATOR +
			"\tlist\t\t\t\t- list all recordings" + LINE_SEPARATOR +
			"\tstart <meetingid> <ownerpin>\t- start recording of a given meeting" + LINE_SEPARATOR +
			"\tstop <recordingid>\t\t- stop recording with given ID" + LINE_SEPARATOR +
			"\tdelete <recordingid>\t\t- delete recording with given ID" + LINE_SEPARATOR +
			"\thelp\t\t\t\t- print this help" + LINE_SEPARATOR +
			"\texit\t\t\t\t- exit this app";
	
	/**
	 * Connector subclass that builds its own message envelope once, at construction: the header is
	 * the XML declaration, the opened root element and a Version node, and the footer closes that
	 * same root, so send can print a request wrapped in this header and footer.
	 */
	private static class Connector
		extends com.calmelio.ctm.recording.xmlapi.client.Connector
	{
		private String messageHeader;
		private String messageFooter;
		
		Connector(IXMLNotificationConsumer notificationConsumer)
		{
			super(notificationConsumer);
			// The line separator, root element name and API version all come from the inherited
			// connector, so the header is built to match its settings and the footer closes the
			// root opened here.
			XmlBuilder xml = new XmlBuilder();
			xml.setLineSeparator(getLineSeparator());
			xml.writeXML("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			String sRoot = getXMLRootElementName();
			xml.openNode(sRoot);
			xml.writeNode("Version", getXMLAPIVersion());
			messageHeader = xml.toString();
			messageFooter = "</" + sRoot + ">";
		}
		//
		// Ignore any errors from response
		//
		@Override
		protected boolean checkReturnValue(String sReturnValue)
		{
			// Accepts any value, including null, without examining it.
			return true;
		}
		@Override
		protected String getMessageHeader()
		{
			return messageHeader;
		}
		@Override
		protected String getMessageFooter()
		{
			return messageFooter;
		}
	}
	
	private final Connector connector;
	private final SelectorMgrFactoryImpl selectorMgrFactory;
	/**
	 * Appended to each printed message so the user sees where to type next; it names the address
	 * given, e.g. "host1" gives a line break followed by "Recorder@host1>".
	 */
	private final String prompt;
	
	/**
	 * An optional first argument connects at once; otherwise the loop waits for a connect line.
	 * End of input or exit ends the loop. Exceptions from connecting, checking status or sending
	 * are not caught here, so they end the program, but the finally block still destroys any
	 * client and closes the reader.
	 */
	public static void main(String[] args)
		throws Exception
	{
		DebugHelper.writeDebugMessage("Entering RecorderControlClient...");
		BufferedReader inputReader = null;
		RecorderControlClient recorderControlClient = null;
		try
		{
			if(null != args && args.length > 0)
			{
				recorderControlClient = new RecorderControlClient(args[0]);
			}
			else
			{
				DebugHelper.writeDebugMessage(CONNECTION_PROMPT);
			}
			inputReader = new BufferedReader(new InputStreamReader(System.in));
			while(true)
			{
				String line = inputReader.readLine();
				// readLine returns null at the end of input, such as a closed pipe, which is
				// handled like exit.
				if(line == null)
				{
					break;
				}
				// The default tokenizer splits on whitespace, so "start 123 4567" yields cmd
				// "start" followed by the two parameters, and all command words match
				// case-insensitively.
				StringTokenizer tz = new StringTokenizer(line);
				if(tz.hasMoreTokens())
				{
					//
					// check command
					//
					String cmd = tz.nextToken();
					if(cmd.equalsIgnoreCase("exit"))
					{
						break;
					}
					else if(cmd.equalsIgnoreCase("help"))
					{
						DebugHelper.writeDebugMessage(HELP_PROMPT);
					}
					else if(cmd.equalsIgnoreCase("disconnect"))
					{
						//
						// disconnect from the recorder
						//
						if(recorderControlClient != null)
						{
							recorderControlClient.destroy();
							recorderControlClient = null;
						}
						DebugHelper.writeDebugMessage(CONNECTION_PROMPT);
					}
					else if(cmd.equalsIgnoreCase("connect"))
					{
						//
						// connect to the recorder
						//
						if(tz.hasMoreTokens())
						{
							// The old client is destroyed before a new one is built, so its
							// connector and selector factory are released before the next
							// connection attempt starts.
							if(recorderControlClient != null)
							{
								recorderControlClient.destroy();
							}
							recorderControlClient = new RecorderControlClient(tz.nextToken());
						}
						else
						{
							DebugHelper.writeDebugMessage("No connection address specified");
						}
					}
					else
					{
						//
						// send the command to the recorder
						//
						if(recorderControlClient == null || !recorderControlClient.checkConnectionStatus())
						{
							DebugHelper.writeDebugMessage(CONNECTION_PROMPT);
						}
						else
						{
							// buildXMLRequest prints its own message and returns null for an
							// unknown command or missing parameters, in which case nothing is
							// sent.
							XMLRequest xmlRequest = buildXMLRequest(cmd, tz);
							
							if(xmlRequest != null)
							{
								recorderControlClient.send(xmlRequest);
							}
						}
					}
				}
				else
				{
					if(recorderControlClient == null)
					{
						DebugHelper.writeDebugMessage(CONNECTION_PROMPT);
					}
					else
					{
						DebugHelper.writeDebugMessage("Empty command line. Type \"help\" for list of supported commands");
					}
				}
			}
		}
		finally
		{
			if(recorderControlClient != null)
			{
				recorderControlClient.destroy();
			}
			if(inputReader != null)
			{
				inputReader.close();
			}
			DebugHelper.writeDebugMessage("Exiting RecorderControlClient...");
		}
	}
	
	/**
	 * Maps a command word to an XMLRequest, consuming only the tokens it needs and ignoring any
	 * extra ones. Example: "stop 42" yields a StopRecordingRequest with ID 42, while "start 7"
	 * without an owner PIN prints a usage hint and returns null.
	 */
	private static XMLRequest buildXMLRequest(String cmd, StringTokenizer params)
	{
		XMLRequest xmlRequest = null;
		if(cmd.equalsIgnoreCase("list"))
		{
			xmlRequest = new ListRecordingInfoRequest();
		}
		else if(cmd.equalsIgnoreCase("start"))
		{
			if(params.hasMoreTokens())
			{
				// Both the meeting ID and the owner PIN are required; the request is built only
				// once the second token is present.
				RecordedMeeting recording = new RecordedMeeting();
				recording.setMeetingID(params.nextToken());
				if(params.hasMoreTokens())
				{
					recording.setOwnerPIN(params.nextToken());
					StartRecordingRequest startRequest = new StartRecordingRequest();
					startRequest.setRecordingInfo(recording);
					xmlRequest = startRequest;
				}
				else
				{
					DebugHelper.writeDebugMessage("Missing parameter(s). Type \"help\" for list of supported commands");
				}
			}
			else
			{
				DebugHelper.writeDebugMessage("Missing parameter(s). Type \"help\" for list of supported commands");
			}
		}
		else if(cmd.equalsIgnoreCase("stop"))
		{
			if(params.hasMoreTokens())
			{
				StopRecordingRequest request = new StopRecordingRequest();
				request.addRecordingID(params.nextToken());
				xmlRequest = request;
			}
			else
			{
				DebugHelper.writeDebugMessage("Missing parameter(s). Type \"help\" for list of supported commands");
			}
		}
		else if(cmd.equalsIgnoreCase("delete"))
		{
			if(params.hasMoreTokens())
			{
				DeleteRecordingRequest request = new DeleteRecordingRequest();
				request.addRecordingID(params.nextToken());
				xmlRequest = request;
			}
			else
			{
				DebugHelper.writeDebugMessage("Missing parameter(s). Type \"help\" for list of supported commands");
			}			
		}
		else
		{
			DebugHelper.writeDebugMessage("Unknown command: " + cmd +
				". Type \"help\" for list of supported commands");
		}
		return xmlRequest;
	}
	
	/**
	 * Private, so instances are created only by main. It gives the connector a fresh selector
	 * manager factory and then blocks in connect until the connection is up or its status reports
	 * an error.
	 */
	private RecorderControlClient(String address)
		throws XMLAPIHandlerException
	{
		connector = new Connector(this);
		selectorMgrFactory = new SelectorMgrFactoryImpl();
		connector.setSelectorMgrFactory(selectorMgrFactory);
		//
		// initialize prompt
		//
		prompt = LINE_SEPARATOR + "Recorder@" + address + ">";
		// The caller never receives a half-built object, so on a failed connect destroy releases
		// the connector and factory before the exception is rethrown.
		try
		{		
			//
			// connect to the server
			//
			connect(address);
		}
		catch(XMLAPIHandlerException e)
		{
			destroy();
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.xmlapi.IXMLNotificationConsumer#onConnectionEstablished()
	 */
	public void onConnectionEstablished()
	{
		// The prompt is reprinted because this callback's output can interrupt the user's input
		// line.
		DebugHelper.writeDebugMessage("Connected..." + prompt);
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.xmlapi.IXMLNotificationConsumer#onNotificationReceived(com.calmelio.ctm.xmlapi.XMLNotification)
	 */
	public void onNotificationReceived(XMLNotification notification)
	{
		DebugHelper.writeDebugMessage(LINE_SEPARATOR + notification.toString() + prompt);
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.xmlapi.IXMLNotificationConsumer#onConnectionLost(java.lang.Throwable)
	 */
	public void onConnectionLost(Throwable error)
	{
		DebugHelper.writeDebugMessage("Disconnected...");
	}
	
	/**
	 * Starts the asynchronous connect on fixed port 7640, then polls once a second and prints "*"
	 * for each wait. It returns once connected and throws when checkConnectionStatus finds an
	 * error; if neither happens, it keeps waiting without limit.
	 */
	private void connect(String address)
		throws XMLAPIHandlerException
	{
		DebugHelper.writeDebugMessage("Connecting to " + address + "...");
		connector.connect(address, 7640);
		//
		// connection is asynchronous, wait while it gets established
		//
		while(true)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch(InterruptedException e)
			{
				// The interrupt is swallowed and polling simply continues.
				Thread.interrupted();
			}
			if(checkConnectionStatus())
			{
				break;
			}
			// wait some more...
			DebugHelper.writeDebugMessage("*");
		}
	}

	/**
	 * Disconnects first and then cleans up the selector factory the connector was given; the
	 * constructor also calls it after a failed connect.
	 */
	private void destroy()
	{
		connector.disconnect();
		selectorMgrFactory.cleanup();
	}
	
	/**
	 * Returns true when connected and false while the connection is still pending. A recorded
	 * connection error is rethrown as an XMLAPIHandlerException, wrapped under the message
	 * "Connection error" unless it already has that type.
	 */
	private boolean checkConnectionStatus()
		throws XMLAPIHandlerException
	{
		ConnectionStatus status = connector.getConnectionStatus();
		if(status.isConnected())
		{
			return true;
		}
		else
		{
			Throwable error = status.getConnectionError();
			if(error != null)
			{
				if(error instanceof XMLAPIHandlerException)
				{
					throw (XMLAPIHandlerException)error;
				}
				throw new XMLAPIHandlerException("Connection error", error);
			}
		}
		return false;
	}
	
	/**
	 * Waits for the returned response, then echoes the request wrapped in this connector's header
	 * and footer, followed by the response and the prompt.
	 */
	private void send(XMLRequest request)
		throws XMLAPIHandlerException
	{
		XMLResponse response = connector.send(request);
		
		DebugHelper.writeDebugMessage(
				connector.getMessageHeader() + request.toString() + connector.getMessageFooter() + LINE_SEPARATOR +
				response.toString() + prompt);
	}
}
