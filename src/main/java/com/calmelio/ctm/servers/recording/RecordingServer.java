package com.calmelio.ctm.servers.recording;

import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.net.NetAddress;
import com.calmelio.ctm.recording.IRecorderConfig;
import com.calmelio.ctm.recording.RecorderConfig;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.IServerConfig;
import com.calmelio.ctm.servers.Server;
import com.calmelio.ctm.servers.errors.ServerControlException;
import com.calmelio.ctm.servers.recording.slider.ISliderPlaybackControl;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * RecordingServer represents the server that is in charge of
 * recording conferences and also keeps the slider playback controls
 * connected to it.
 *
 */
public class RecordingServer extends Server implements IRecordingServer {

	public static final int DEFAULT_PORT = 7640;
	
 /**
  * Tracks one control under its map key. The latch opens on the first connect, and a disconnect
  * evicts and destroys the control.
  */
 private class SliderConnectionListener implements ISliderPlaybackControl.ConnectionListener {
		public SliderConnectionListener(NetAddress address, ISliderPlaybackControl control) {
			this.address = address;
			this.control = control;
		}

		final private NetAddress address;
		final private CountDownLatch latch = new CountDownLatch(1);
		final private ISliderPlaybackControl control;
		
		@Override
		public void connected() {
			latch.countDown();
		}

		@Override
		public void disconnected() {
			// The two-argument remove only succeeds while this exact control is still mapped, so a
			// newer control under the same address is left alone.
			if( RecordingServer.this.controlMap.remove(address, control) ) {
				control.removeConnectionListener();
				control.destroy();				
			}
		}
		
		public boolean isConnected() {
			try {
				// Waits at most 30 seconds. A timeout returns false instead of throwing.
				return latch.await(30, TimeUnit.SECONDS);				
			} catch(InterruptedException e) {
				// Restores the interrupt flag so callers further up still see the interrupt.
				Thread.currentThread().interrupt();
				Logger.getLogger(getClass().getPackage().getName()).log(Level.WARNING, "Interrupted while waiting for the slider playback control connection to complete for "+address, e);
				return false;
			}
		}
	}

 /**
	 * Recorder configuration of this server. Every configuration set on
	 * the server is stored as an instance of this class.
	 *
	 */
	public static class Config extends RecorderConfig implements IRecordingServerConfig {
		public Config() {
		}
		
		public Config(IRecordingServerConfig config) {
			super(config);
		}
		
		Config(IRecorderConfig recorderConfig) {
		    super(recorderConfig);
		}
	}
	
	public RecordingServer(String sAddress) {
		// Only a public address is set here; the private address stays null.
		super(parseAddressString(sAddress, DEFAULT_PORT), null);
	}	

	/**
	 * Copy c-tor.
	 * @param c the RecordingServer from which to copy
	 */
	public RecordingServer(IRecordingServer c) {
		super(c);
	}
	
	@Override
	public IServer.Type getServerType() {
		return IServer.Type.RECORDING;
	}
	
	/**
	 * One control per server address. The map is concurrent by itself; the lock below guards only
	 * the configuration.
	 */
	ConcurrentHashMap<NetAddress, ISliderPlaybackControl> controlMap = new ConcurrentHashMap<NetAddress, ISliderPlaybackControl>();
	
	
	ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	/**
	 * A null address targets this server's private address, or its public one if there is no
	 * private address, and binds locally to the server's bind address. An explicit address is
	 * parsed with DEFAULT_PORT.
	 */
	public ISliderPlaybackControl getSliderPlaybackControl(String address) {
	    NetAddress na;
	    NetAddress bindAddress;
	    if( null!=address ) {
	        na = parseAddressString(address,DEFAULT_PORT);
	        bindAddress = null;
	    } else {
	        na =  getPrivateAddress();
	        if( null==na )
	            na = getPublicAddress();
	        bindAddress = getLocalBindAddress();
	    }
		ISliderPlaybackControl control = controlMap.get(na);
		if( control == null ) {
			try {
				control = (ISliderPlaybackControl) ObjectFactory.getObject("sliderplaybackcontrol");
				// If another thread mapped a control first, this one is destroyed and the mapped
				// one is returned, leaving its listener and connection to the other thread. It is
				// waited for, at most 30 seconds like that thread, until it connects.
				ISliderPlaybackControl tmp = controlMap.putIfAbsent(na, control);
				if( tmp != null) {
					control.destroy();
					control = tmp;
					long until = System.currentTimeMillis() + 30000;
					while( !control.getConnectionStatus().isConnected() && System.currentTimeMillis() < until )
						Thread.sleep(100);
					return control;
				}
				// start the conection
				try {
					SliderConnectionListener listener = new SliderConnectionListener(na, control);
					control.setConnectionListener(listener);
					control.setLocalAddress(bindAddress);
					control.connect(na);
					// A timeout is only logged. The control stays mapped and is returned.
					if( !listener.isConnected() ) 
					    Logger.getLogger(getClass().getPackage().getName()).log(Level.WARNING, "Connection for the slider playback control did not complete for "+na);
				} catch(ServerControlException e) {
					Logger.getLogger(getClass().getPackage().getName()).log(Level.SEVERE, "Could not connect slider playback control to "+na, e);
				}
			} catch(Throwable e) {
				Logger.getLogger(getClass().getPackage().getName()).log(Level.SEVERE, "Could not create slider playback control", e);
			}
		} else if( !control.getConnectionStatus().isConnected() ) {
			// A stale control is replaced only if it is still the mapped one, then the lookup is
			// retried. If another thread already removed it, the disconnected control is returned
			// as is.
			if( controlMap.remove(na, control ) ) {
				control.destroy();
				return getSliderPlaybackControl(address);
			}
		}
		return control;
	}

	public ISliderPlaybackControl[] listSliderPlaybackControl() {
		Collection<ISliderPlaybackControl> controls = controlMap.values();
		// Returns a snapshot, so later changes to the map are not reflected.
		return controls.toArray(new ISliderPlaybackControl[controls.size()]);
	}

	public void setServerConfig(IServerConfig config) {
		lock.writeLock().lock();
		try {
			// Configs that are not a Config are copied into one. A config that is not an
			// IRecordingServerConfig fails the cast.
			super.setServerConfig( config instanceof Config ? (Config)config : new Config((IRecordingServerConfig)config));
		} finally {
			lock.writeLock().unlock();
		}
	}

	public IServerConfig getServerConfig() {
		lock.readLock().lock();
		try {
			return super.getServerConfig();
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Internal RecorderConfig server setter.
	 */
	public void setRecorderConfig(IRecorderConfig config) {
		lock.writeLock().lock();
		try {
			// Always stores a new Config wrapping the given recorder config.
			super.setServerConfig(new Config(config));
		} finally {
			lock.writeLock().unlock();
		}
	}
}
