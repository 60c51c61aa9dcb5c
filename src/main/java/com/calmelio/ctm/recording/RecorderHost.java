package com.calmelio.ctm.recording;

import com.calmelio.ctm.nio.channels.SelectorManager;
import com.calmelio.ctm.nio.channels.SingleThreadSelectorManager;
import com.calmelio.ctm.nio.channels.StringPacket;
import com.calmelio.ctm.nio.connectors.ITCPConnectorSink;
import com.calmelio.ctm.nio.connectors.TCPAccess;
import com.calmelio.ctm.nio.connectors.TCPListener;
import com.calmelio.ctm.recording.xmlapi.XMLAPIConstants;
import com.calmelio.ctm.recording.xmlapi.server.Connector;

import java.io.IOException;
import java.net.InetAddress;

import javax.net.ssl.SSLContext;

/**
 * The recorder program: the channel proxy that the recorder clients connect to. Each connection is
 * asked for its channel ID; RECORDER goes to the recording XML API (xmlapi.server.Connector) and
 * SLIDER to the slide download (slider.download.server.Connector). The recorder data folder is
 * -Dcom.calmelio.ctm.csagent.data.dir (else ctm.data.dir, else ./data).
 * <p>
 * Usage: RecorderHost [port [bind address]], by default 7640 on every address.
 */
public class RecorderHost extends TCPListener
{
	public static final int DEFAULT_PORT = 7640;

	private final ITCPConnectorSink m_Recorder;
	private final ITCPConnectorSink m_Slides;

	/**
	 * Starts the recorder engine (through the RECORDER sink) before the SLIDER sink, which shares
	 * its slider manager.
	 */
	public RecorderHost(SelectorManager selectorMgr)
	{
		Connector.setSelectorManager(selectorMgr);
		m_Recorder = Connector.getTCPConnectorSink();
		m_Slides = com.calmelio.ctm.recording.slider.download.server.Connector.getTCPConnectorSink();
		m_RequestChannelIDMsg = new StringPacket("CHANNELID\n", "UTF-8");
		m_ConnectedMsg = new StringPacket("CONNECTED\n", "UTF-8");
		setSelectorManager(selectorMgr);
		setName("RecorderHost");
	}

	@Override
	protected TCPAccess checkAccess(InetAddress address)
	{
		return TCPAccess.ALLOWED;
	}

	@Override
	protected ITCPConnectorSink getTCPConnectorSink(String sChannelID)
	{
		if (XMLAPIConstants.RECORDER.equals(sChannelID))
		{
			return m_Recorder;
		}
		if (com.calmelio.ctm.recording.slider.xmlapi.XMLAPIConstants.SLIDER.equals(sChannelID))
		{
			return m_Slides;
		}
		return null;
	}

	@Override
	protected SSLContext getSSLContext()
	{
		return null;
	}

	public static void main(String[] args) throws IOException
	{
		SelectorManager selectorMgr = new SingleThreadSelectorManager();
		selectorMgr.init();
		RecorderHost host = new RecorderHost(selectorMgr);
		host.setPort(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		host.setAddress(args.length > 1 ? args[1] : "0.0.0.0");
		host.startListening();
	}
}
