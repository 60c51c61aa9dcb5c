/*
 * Serves slide download requests over TCP. Each incoming packet is parsed as SliderXMLAPI XML into
 * request objects, and each Get_Slide_Request is looked up through a slider manager. The binary
 * replies go back only to the sending channel. All channels share one lazily created instance, so
 * the XML reader and parser state are guarded by the write lock inherited from Lockable. Slide
 * lookup and sending run outside that lock.
 */
package com.calmelio.ctm.recording.slider.download.server;

import com.calmelio.ctm.nio.channels.ByteOnlyPacket;
import com.calmelio.ctm.nio.channels.Packet;
import com.calmelio.ctm.nio.channels.PacketParser;
import com.calmelio.ctm.nio.connectors.ITCPConnectorSink;
import com.calmelio.ctm.nio.connectors.ITCPConnectorSrc;
import com.calmelio.ctm.nio.helpers.XMLStreamParser;
import com.calmelio.ctm.recording.slider.ISliderManager;
import com.calmelio.ctm.recording.slider.SliderManagerFactory;
import com.calmelio.ctm.recording.slider.download.DownloadResultCodes;
import com.calmelio.ctm.recording.slider.errors.SliderException;
import com.calmelio.ctm.recording.slider.impl.SliderManager;
import com.calmelio.ctm.util.Lockable;
import com.calmelio.ctm.util.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/** 
 * A Connector instance is the server side of the Slider download protocol.
 * This class uses a slider session manager to make calls on slider requests.
 *
 */
public class Connector extends Lockable implements ITCPConnectorSink
{
	private static final Logger LOGGER = Logger.getLogger(ISliderManager.class.getPackage().getName());
	
	private static Connector connector;

	/** this must be synchronized on the class's Class object */
	public static synchronized ITCPConnectorSink getTCPConnectorSink()
	{
		// Creates the one shared instance on first use. The class monitor stops two channels from
		// building two managers.
		if (connector == null)
		{
			connector = new Connector();
		}
		
		return connector;
	}
	
	/** this must be synchronized on the class's Class object */
	public static synchronized void destroyTCPConnectorSink()
	{
		if (connector != null)
		{
			// Shuts down the owned slider manager before dropping the instance, so the next
			// getTCPConnectorSink builds a fresh one.
			connector.destroySliderManager();
			connector = null;
		}
	}
	
	/**
	 * Counts the non-null entries in remoteClients, which may hold null gaps left by disconnected
	 * channels.
	 */
	private int remoteClientsCount;
	private ITCPConnectorSrc[] remoteClients;
	/**
	 * All channels share one parser and one reader, so parsing must happen under the write lock.
	 */
	private final MessageParser messageParser = new MessageParser();
	private ISliderManager sliderManager;
	private XMLReader xmlReader;

	/** Creates a SliderManager */
	protected Connector()
	{
		try
		{
			xmlReader = XMLReaderFactory.createXMLReader();
			// External entities are turned off and the resolver below returns empty input, so
			// entity references in received XML load no outside content.
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xmlReader.setEntityResolver(new EntityResolver()
			{
				@Override
				public InputSource resolveEntity(final String publicId, final String systemId)
				{
					return new InputSource(new StringReader(""));
				}
			});
			xmlReader.setContentHandler(messageParser);
			xmlReader.setErrorHandler(messageParser);
		}
		catch (final SAXException e)
		{
			throw new RuntimeException("Could not initialize the XML parser: " + e.getMessage(), e);
		}
		
		createSliderManager();
		remoteClients = new ITCPConnectorSrc[1];
	}

	protected void createSliderManager()
	{
		final SliderManager manager = (SliderManager) SliderManagerFactory.getSliderManager();
		
		final Map<String, Object> initMap = Collections.emptyMap();
		try
		{
			// The manager is initialized with an empty settings map. On failure the partly set up
			// manager is destroyed and the error is rethrown unchecked, so construction fails.
			manager.init(initMap);
		}
		catch (final SliderException e)
		{
			manager.destroy();
			throw new RuntimeException("Unable to initialize Slider: " + e.getMessage(), e);
		}
		sliderManager = manager;
	}

	protected void destroySliderManager()
	{
		((SliderManager) sliderManager).destroy();
		sliderManager = null;
	}

	@Override
	public PacketParser createPacketParser()
	{
		return new XMLStreamParser("SliderXMLAPI");
	}

	@Override
	public void onChannelConnected(final ITCPConnectorSrc src)
	{
		m_WriteLock.lock();
		try
		{
			// Reuses the first null slot when the array has gaps, otherwise grows the array by
			// one. Example: with length 1 and one client, the array becomes length 2 and the new
			// channel goes at index 1. If index 0 later disconnects, the next connection fills it.
			if (remoteClientsCount != remoteClients.length)
			{
				for (int i = 0; i < remoteClients.length; i++)
				{
					if (remoteClients[i] == null)
					{
						remoteClients[i] = src;
						break;
					}
				}
			}
			else
			{
				remoteClients = Arrays.copyOf(remoteClients, remoteClientsCount + 1);
				remoteClients[remoteClientsCount] = src;
			}
			
			remoteClientsCount++;
		}
		finally
		{
			m_WriteLock.unlock();
		}
	}

	@Override
	public void onChannelDisconnected(final ITCPConnectorSrc src)
	{
		m_WriteLock.lock();
		try
		{
			for (int i = 0; i < remoteClients.length; i++)
			{
				// Matches by identity, and a channel not in the array changes nothing, so the
				// count stays equal to the non-null slots.
				if (remoteClients[i] == src)
				{
					remoteClients[i] = null;
					remoteClientsCount--;
					break;
				}
			}
		}
		finally
		{
			m_WriteLock.unlock();
		}
	}

	@Override
	public void onPacketReceived(final ITCPConnectorSrc src, final Packet packet)
	{
		XmlUtils.Message[] requests;
		
		m_WriteLock.lock();
		try
		{
			// Parsing fills messageParser's queue as a side effect, and parse errors are only
			// logged.
			xmlReader.parse(new InputSource(new ByteArrayInputStream(packet.getBytes())));
		}
		catch (final SAXException e)
		{
			LOGGER.log(Level.SEVERE, "Error while parsing XML message from " + src.getRemoteAddress().getHostAddress(), e);
		}
		catch (final IOException e)
		{
			LOGGER.log(Level.SEVERE, "Error while processing XML message from " + src.getRemoteAddress().getHostAddress(), e);
		}
		finally
		{
			try
			{
				// Drained in finally, so messages parsed before an error are still handled and
				// none are left over for the next packet. A failing drain yields no requests.
				requests = messageParser.removeMessages();
			}
			catch (final Throwable t)
			{
				requests = new XmlUtils.Message[0];
			}
			
			// The lock is released before lookups and sending, so slow file reads do not block
			// parsing for other channels.
			m_WriteLock.unlock();
		}
		
		// Parallel to requests. Unsupported or failed requests leave a null slot, which send
		// skips.
		final DownloadResponse[] responses = new DownloadResponse[requests.length];
		for (int i = 0; i < requests.length; i++)
		{
			if (requests[i] != null)
			{
				final String name = requests[i].getMessageName();
				try
				{
					if ("Get_Slide_Request".equals(name))
					{
						// The cast holds because the server MessageParser maps this name to the
						// server GetSlideRequest.
						responses[i] = processGetSlideRequest((GetSlideRequest) requests[i]);
					}
					else
					{
						LOGGER.log(Level.WARNING, "Received not-supported XML message from " + src.getRemoteAddress().getHostAddress() + ": " + name);
						responses[i] = null;
					}
				}
				catch (final Throwable t)
				{
					LOGGER.log(Level.SEVERE, "Error while processing " + name + " message from " + src.getRemoteAddress().getHostAddress(), t);
				}
			}
			else
			{
				LOGGER.log(Level.WARNING, "Received not-supported XML message from " + src.getRemoteAddress().getHostAddress());
			}
		}
		
		send(responses, new ITCPConnectorSrc[] { src });
	}

	private DownloadResponse processGetSlideRequest(final GetSlideRequest request)
	{
		final int requestID = request.getRequestID();
		final String sliderSessionID = request.getSliderSessionID();
		final int slideNumber = request.getSlideNumber();
		
		DownloadResponse response;
		try
		{
			final File slide = sliderManager.getSlide(sliderSessionID, slideNumber);
			// The file is not read here: its length sets the reply size, and send reads it later.
			response = new DownloadResponse(requestID, DownloadResultCodes.OK, slide);
		}
		catch (final SliderException e)
		{
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			// Any SliderException, whatever its cause, is answered as SLIDE_NOT_FOUND with no
			// file, which gives a header-only reply.
			response = new DownloadResponse(requestID, DownloadResultCodes.SLIDE_NOT_FOUND, null);
		}
		
		return response;
	}
	
	private void send(final DownloadResponse[] messageList, final ITCPConnectorSrc[] destinationList)
	{
		for (final DownloadResponse message : messageList)
		{
			if (message == null)
			{
				continue;
			}
			
			/* MESSAGE FORMAT
			 * length: int (4 bytes), the length of the rest of the message
			 * requestID: int (4 bytes)
			 * result code: short (2 bytes)
			 * slide data: byte[] (only when the result code is OK)
			 */
			int length = message.getSize() + 10;
			
			// The buffer holds the 4-byte length field, the 6-byte header and the file. Example: a
			// 1000-byte slide gives a 1010-byte buffer whose length field is 1006.
			final ByteBuffer buf = ByteBuffer.wrap(new byte[length]);
			/* length of the response header plus the slide data */
			buf.putInt(message.getSize() + 6);
			final int id = message.getID();
			buf.putInt(id);
			buf.putShort(message.getCode().getCode());
			
			if (message.getCode() == DownloadResultCodes.OK)
			{
				final File slideFile = message.getSlide();
				FileInputStream fis = null;
				FileChannel fc = null;
				
				try
				{
					fis = new FileInputStream(slideFile);
					fc = fis.getChannel();
					
					int read = 0;
					// Positional reads fill the buffer starting at file offset 0. The loop ends at
					// end of file (-1) or when the buffer has no room left (0).
					for (int position = 0; (read = fc.read(buf, position)) > 0; position += read)
					{
						// noop
					}
				}
				catch (final FileNotFoundException e)
				{
					LOGGER.log(Level.SEVERE, "Slide file not found: " + slideFile.getAbsolutePath(), e);
					// clear moves the position back to 0, so the header is rewritten as a 6-byte
					// error reply. After flip, only those 10 bytes are sent.
					buf.clear();
					buf.putInt(6);
					buf.putInt(id);
					buf.putShort(DownloadResultCodes.SLIDE_NOT_FOUND.getCode());
				}
				catch (final IOException e)
				{
					LOGGER.log(Level.SEVERE, "Error reading slide: " + slideFile.getAbsolutePath(), e);
					buf.clear();
					buf.putInt(6);
					buf.putInt(id);
					buf.putShort(DownloadResultCodes.SLIDE_READ_ERROR.getCode());
				}
				finally
				{
					if (fc != null)
					{
						try
						{
							fc.close();
						}
						catch(final IOException e)
						{
							LOGGER.log(Level.WARNING, "Channel close failed", e);
						}
					}

					if (fis != null)
					{
						try
						{
							fis.close();
						}
						catch(final IOException e)
						{
							LOGGER.log(Level.WARNING, "File stream close failed", e);
						}
					}
				}
			}

			/* Prepare the buffer for writing */
			buf.flip();
			// flip sets the limit to what was written, and only that prefix of the backing array
			// is copied and sent.
			final byte[] bytesToSend = Arrays.copyOf(buf.array(), buf.limit());
			
			for (final ITCPConnectorSrc destination : destinationList)
			{
				if (destination == null)
				{
					continue;
				}
				
				try
				{
					destination.send(new ByteOnlyPacket(bytesToSend));
				}
				catch (final Throwable t)
				{
					final String address = destination.getRemoteAddress().getHostAddress();
					LOGGER.log(Level.SEVERE, "Error while sending message to " + address, t);
				}
			}
		}
	}

	/**
	 * Server-side reply record, separate from the download package's DownloadResponse. It holds
	 * the request ID, the result code and, only for OK lookups, the slide file.
	 */
	@SuppressWarnings("unused")
	private final class DownloadResponse {
	
		final int id;
		final DownloadResultCodes code;
		final File slide;
		
		public DownloadResponse(final int id, final DownloadResultCodes code, final File slide)
		{
			this.id = id;
			this.code = code;
			this.slide = slide;
		}
		
		public int getID()
		{
			return id;
		}
		
		public DownloadResultCodes getCode()
		{
			return code;
		}
		
		public File getSlide()
		{
			return slide;
		}
		
		/**
		 * Truncates the file length to int. It returns 0 when there is no file, so error replies
		 * carry only the header.
		 */
		public int getSize()
		{
			if (slide == null)
			{
				return 0;
			}
			
			return (int) slide.length();
		}
	}
}
