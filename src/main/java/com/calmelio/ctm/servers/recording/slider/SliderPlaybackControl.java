/*
 * Controls a slider server over an XML API connection, downloading slides by session and slide
 * number. When a connection is established it starts a daemon timer that checks idleness every
 * minute and tells the listener. A loss cancels the timer and tells the listener. Destroy drops
 * the listener and cancels the timer.
 */
package com.calmelio.ctm.servers.recording.slider;

import com.calmelio.ctm.recording.slider.download.DownloadResponse;
import com.calmelio.ctm.recording.slider.download.client.Connector;
import com.calmelio.ctm.recording.slider.download.client.GetSlideRequest;
import com.calmelio.ctm.recording.slider.errors.SliderException;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.IServerConfig;
import com.calmelio.ctm.servers.XMLServerControl;
import com.calmelio.ctm.servers.errors.ServerControlException;
import com.calmelio.ctm.xmlapi.XMLAPIHandler;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

public class SliderPlaybackControl extends XMLServerControl implements ISliderPlaybackControl {
	/**
	 * Runs every 60 seconds and disconnects once the connector's last timestamp is over 120000 ms
	 * old; for example, last activity at t and a check at t+121000 disconnects.
	 */
	class IdleCheck extends TimerTask {

		@Override
		public void run() {
			if( connector.getLastTS() + 120000 < System.currentTimeMillis() ) {
				Logger.getLogger(getClass().getPackage().getName()).info("Connection to " + getServerAddress().getHost() + " is idle, disconnecting");
				disconnect();
			}
		}
		
	}
	
	@Override
	public void destroy() {
		try {
			// Cleared first so that later connection events are no longer passed to the listener.
			listener = null;
			if( timer != null ) {
				timer.cancel();
				timer = null;
			}
		} finally {
			super.destroy();
		}
	}
	
	@Override
	public void configureServer(IServerConfig newConfig, IServerConfig oldConfig) throws ServerControlException {
		// There are currently no configurable settings for the slider server
	}

	/**
	 * Wraps any ServerControlException from sending the request as a SliderException.
	 */
	public byte[] downloadSlide(String sSessionID, int ind) throws SliderException {
		GetSlideRequest request = new GetSlideRequest();
		request.setSliderSessionID(sSessionID);
		request.setSlideNumber(ind);
		try {
			DownloadResponse response = (DownloadResponse) send(request);
			return response.toByteArray();
		} catch(ServerControlException e) {
			throw new SliderException("Could not download slide", e);
		}
	}
	
	@Override
	public IServerConfig getServerConfig() throws ServerControlException {
		// There is currently no server configuration for the slider
		return null;
	}
	
	protected Connector connector;
	
	/**
	 * Kept as a field because the idle check reads its last timestamp.
	 */
	@Override
	protected XMLAPIHandler createXMLAPIHandler() {
		connector = new Connector(this);
		return connector;
	}

	@Override
	protected IServer.Type getServerType() {
		return IServer.Type.SLIDER;
	}

	@Override
	protected void keepAlive() throws ServerControlException {
		// No keep alive is sent; idle connections are closed by the IdleCheck timer
	}
	
	private ConnectionListener listener;
	
	private Timer timer;  

	@Override
	public void onConnectionEstablished() {
		super.onConnectionEstablished();
		try {
			// Only one timer is made, even if the connection is established again without first
			// being lost.
			if( timer == null ) {
				timer = new Timer("Slider Control Idle Disconnect Timer", true);
				timer.schedule(new IdleCheck(), 60000l, 60000l);
			}
		} finally {
			// In finally, so the listener hears of the connection even if the timer setup throws.
			if( listener != null ) {
				listener.connected();
			}
		}
	}

	@Override
	public void onConnectionLost(Throwable error) {
		try {
			super.onConnectionLost(error);
			if( timer != null ) {
				timer.cancel();
				timer = null;
			}
		} finally {
			if( listener != null ) {
				listener.disconnected();
			}
		}
	}

	@Override
	public void setConnectionListener(ConnectionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void removeConnectionListener() {
		this.listener = null;
	}
}
