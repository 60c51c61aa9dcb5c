/*
 * Answers requests on the DSS channel only. Each packet is parsed with a SAX reader into messages,
 * each message is answered through answer against the in-memory StreamingManager, and send wraps
 * each reply in the STREAMING_Proxy_XML envelope. Connections that registered for notifications
 * are kept until they unregister or disconnect. When the manager deletes a stream, each of them
 * gets one removal notice per player that was connected to it.
 */
package standin.streaming;

import com.calmelio.ctm.nio.channels.BytePacket;
import com.calmelio.ctm.nio.channels.Packet;
import com.calmelio.ctm.nio.channels.PacketParser;
import com.calmelio.ctm.nio.channels.SelectorManager;
import com.calmelio.ctm.nio.channels.SingleThreadSelectorManager;
import com.calmelio.ctm.nio.channels.StringPacket;
import com.calmelio.ctm.nio.connectors.ITCPConnectorSink;
import com.calmelio.ctm.nio.connectors.ITCPConnectorSrc;
import com.calmelio.ctm.nio.connectors.TCPAccess;
import com.calmelio.ctm.nio.connectors.TCPListener;
import com.calmelio.ctm.nio.helpers.XMLStreamParser;
import com.calmelio.ctm.streaming.IStreamMedia;
import com.calmelio.ctm.streaming.IStreamingClient;
import com.calmelio.ctm.streaming.IStreamingEventListener;
import com.calmelio.ctm.streaming.errors.StreamingException;
import com.calmelio.ctm.streaming.xmlapi.server.*;
import com.calmelio.ctm.util.XmlUtils.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Stand-in for the streaming server (DSS) behind its channel proxy: answers the channel ID
 * handshake for the DSS channel and the STREAMING_Proxy_XML requests with 040's server-side
 * messages over the in-memory StreamingManager. It has no streaming licence: the licence request
 * is always answered NO_LICENSE.
 * <p>
 * Usage: StreamingStandIn [port [bind address]], by default 17650 (the port the shipped ctmx.ini names) on 127.0.0.1.
 */
public class StreamingStandIn extends TCPListener implements ITCPConnectorSink, IStreamingEventListener {

	private static final Logger LOGGER = Logger.getLogger(StreamingStandIn.class.getName());
	private static final String ROOT = "STREAMING_Proxy_XML";

	private final StreamingManager m_Manager = new StreamingManager();
	private final Set<ITCPConnectorSrc> m_Registered = new CopyOnWriteArraySet<ITCPConnectorSrc>();

	public StreamingStandIn(SelectorManager selectorMgr) {
		m_RequestChannelIDMsg = new StringPacket("CHANNELID\n", "UTF-8");
		m_ConnectedMsg = new StringPacket("CONNECTED\n", "UTF-8");
		setSelectorManager(selectorMgr);
		setName("StreamingStandIn");
		m_Manager.addStreamingEventListener(this);
	}

	@Override
	protected TCPAccess checkAccess(InetAddress address) {
		return TCPAccess.ALLOWED;
	}

	@Override
	protected ITCPConnectorSink getTCPConnectorSink(String sChannelID) {
		return "DSS".equals(sChannelID) ? this : null;
	}

	@Override
	protected SSLContext getSSLContext() {
		return null;
	}

	public PacketParser createPacketParser() {
		return new XMLStreamParser(ROOT);
	}

	public void onChannelConnected(ITCPConnectorSrc src) {
	}

	public void onChannelDisconnected(ITCPConnectorSrc src) {
		m_Registered.remove(src);
	}

	public void onPacketReceived(ITCPConnectorSrc src, Packet packet) {
		MessageParser parser = new MessageParser();
		try {
			XMLReader reader = XMLReaderFactory.createXMLReader();
			reader.setContentHandler(parser);
			reader.setErrorHandler(parser);
			reader.parse(new InputSource(new ByteArrayInputStream(packet.getBytes())));
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Unreadable message from " + src.getRemoteAddress(), e);
		}
		for (Message request : parser.removeMessages()) {
			if (null != request) {
				send(src, answer(src, request));
			}
		}
	}

	private Message answer(ITCPConnectorSrc src, Message request) {
		String sName = request.getMessageName();
		if (sName.equals("Get_Streaming_License_Request")) {
			GetStreamingLicenseResponse response = new GetStreamingLicenseResponse();
			response.setRequestID(((GetStreamingLicenseRequest)request).getRequestID());
			response.setReturnValue(ReturnValue.NO_LICENSE);
			return response;
		}
		if (sName.equals("Create_StreamingInfo_Request")) {
			CreateStreamingInfoRequest create = (CreateStreamingInfoRequest)request;
			CreateStreamingInfoResponse response = new CreateStreamingInfoResponse();
			response.setRequestID(create.getRequestID());
			for (IStreamMedia stream : m_Manager.createStreamMedia(create.getStreamingInfoList())) {
				response.addStreamingInfo(stream);
			}
			response.setReturnValue(ReturnValue.OK);
			return response;
		} else if (sName.equals("Delete_StreamingInfo_Request")) {
			DeleteStreamingInfoRequest delete = (DeleteStreamingInfoRequest)request;
			m_Manager.deleteStreamMedia(delete.getMeetingIDList());
			DeleteStreamingInfoResponse response = new DeleteStreamingInfoResponse();
			response.setRequestID(delete.getRequestID());
			response.setReturnValue(ReturnValue.OK);
			return response;
		} else if (sName.equals("Get_StreamingInfo_Request")) {
			GetStreamingInfoRequest get = (GetStreamingInfoRequest)request;
			GetStreamingInfoResponse response = new GetStreamingInfoResponse();
			response.setRequestID(get.getRequestID());
			response.setReturnValue(ReturnValue.OK);
			try {
				for (String sMeetingID : get.getMeetingIDList()) {
					response.addStreamingInfo(m_Manager.getStreamMedia(sMeetingID));
				}
			} catch (StreamingException e) {
				response.setReturnValue(ReturnValue.ERROR);
			}
			return response;
		} else if (sName.equals("Get_StreamingInfoList_Request")) {
			GetStreamingInfoListResponse response = new GetStreamingInfoListResponse();
			response.setRequestID(((GetStreamingInfoListRequest)request).getRequestID());
			for (IStreamMedia stream : m_Manager.listStreamMedia()) {
				response.addStreamingInfo(stream);
			}
			response.setReturnValue(ReturnValue.OK);
			return response;
		} else if (sName.equals("Get_ConnectedClients_Request")) {
			GetConnectedClientsRequest get = (GetConnectedClientsRequest)request;
			GetConnectedClientsResponse response = new GetConnectedClientsResponse();
			response.setRequestID(get.getRequestID());
			response.setReturnValue(ReturnValue.OK);
			try {
				for (String sMeetingID : get.getMeetingIDList()) {
					for (IStreamingClient client : m_Manager.getStreamingClients(sMeetingID)) {
						response.addStreamingClient(client);
					}
				}
			} catch (StreamingException e) {
				response.setReturnValue(ReturnValue.ERROR);
			}
			return response;
		} else if (sName.equals("Get_ConnectedClients_List_Request")) {
			GetConnectedClientsListResponse response = new GetConnectedClientsListResponse();
			response.setRequestID(((GetConnectedClientsListRequest)request).getRequestID());
			for (IStreamingClient client : m_Manager.listStreamingClients()) {
				response.addStreamingClient(client);
			}
			response.setReturnValue(ReturnValue.OK);
			return response;
		} else if (sName.equals("Get_Server_Info_Request")) {
			GetServerInfoResponse response = new GetServerInfoResponse();
			response.setRequestID(((GetServerInfoRequest)request).getRequestID());
			response.getServerVersion("StreamingStandIn 1.0");
			response.getServerAddress(m_sAddress);
			response.getCurrConnections(m_Manager.listStreamingClients().length);
			response.setReturnValue(ReturnValue.OK);
			return response;
		} else if (sName.equals("RegUnreg_For_Notifications_Request")) {
			RegUnregForNotificationsRequest reg = (RegUnregForNotificationsRequest)request;
			if (reg.getRegister()) {
				m_Registered.add(src);
			} else {
				m_Registered.remove(src);
			}
			RegUnregForNotificationsResponse response = new RegUnregForNotificationsResponse();
			response.setRequestID(reg.getRequestID());
			response.setReturnValue(ReturnValue.OK);
			return response;
		} else {
			KeepAliveResponse response = new KeepAliveResponse();
			response.setRequestID(((KeepAliveRequest)request).getRequestID());
			response.setReturnValue(ReturnValue.OK);
			return response;
		}
	}

	private void send(ITCPConnectorSrc destination, Message message) {
		if (null == message) {
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] header = ("<?xml version=\"1.0\"?>\r\n<" + ROOT + ">\r\n<Version>1.0</Version>\r\n").getBytes(StandardCharsets.UTF_8);
		bytes.write(header, 0, header.length);
		byte[] body = message.toByteArray();
		bytes.write(body, 0, body.length);
		byte[] footer = ("</" + ROOT + ">").getBytes(StandardCharsets.UTF_8);
		bytes.write(footer, 0, footer.length);
		destination.send(new BytePacket(bytes.toByteArray()));
	}

	public void onStreamCreated(IStreamMedia streamingInfo) {
	}

	public void onStreamDestroyed(IStreamMedia streamingInfo) {
	}

	public void onClientConnected(IStreamingClient client) {
		ClientsAddedNotification notification = new ClientsAddedNotification();
		notification.addStreamingClient(client);
		for (ITCPConnectorSrc src : m_Registered) {
			send(src, notification);
		}
	}

	public void onClientDisconnected(IStreamingClient client) {
		ClientsRemovedNotification notification = new ClientsRemovedNotification();
		notification.addStreamingClient(client);
		for (ITCPConnectorSrc src : m_Registered) {
			send(src, notification);
		}
	}

	public static void main(String[] args) throws IOException {
		SelectorManager selectorMgr = new SingleThreadSelectorManager();
		selectorMgr.init();
		StreamingStandIn standIn = new StreamingStandIn(selectorMgr);
		standIn.setPort(args.length > 0 ? Integer.parseInt(args[0]) : 17650);
		standIn.setAddress(args.length > 1 ? args[1] : "127.0.0.1");
		standIn.startListening();
	}
}
