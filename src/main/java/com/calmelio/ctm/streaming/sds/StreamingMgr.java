/*
 * Keeps one webcast stream per meeting ID, created on a single streaming server and fed over RTP
 * from a Conference Server conference. A cache of stream descriptors and a per-meeting count of
 * connected watchers are guarded by the inherited read and write locks. The cache is trusted only
 * while the in-sync flag is set. Otherwise callers rebuild it from the server's own stream list,
 * either inline or from a timer armed when the server connects. Event notifications adjust the
 * watcher counts, mark the cache stale on disconnect and release callers waiting for a new stream
 * to carry media. init must run after all collaborators are set, and cleanup undoes it.
 */
package com.calmelio.ctm.streaming.sds;

import com.calmelio.ctm.conference.CallType;
import com.calmelio.ctm.conference.ICapabilities;
import com.calmelio.ctm.conference.ICapability;
import com.calmelio.ctm.conference.IConferenceMgr;
import com.calmelio.ctm.conference.Participant;
import com.calmelio.ctm.conference.errors.ConferenceException;
import com.calmelio.ctm.conference.errors.ConferenceNotFoundException;
import com.calmelio.ctm.conference.sds.IConferenceInfo;
import com.calmelio.ctm.core.events.EventListener;
import com.calmelio.ctm.core.events.EventMgr;
import com.calmelio.ctm.core.timer.TimedObject;
import com.calmelio.ctm.core.timer.Timer;
import com.calmelio.ctm.core.timer.TimerService;
import com.calmelio.ctm.license.ILicense;
import com.calmelio.ctm.license.ILicenseMgr;
import com.calmelio.ctm.license.errors.LicenseException;
import com.calmelio.ctm.meetings.IMeeting;
import com.calmelio.ctm.meetings.IMeetingMgr;
import com.calmelio.ctm.meetings.errors.MeetingException;
import com.calmelio.ctm.net.IPRange;
import com.calmelio.ctm.net.NetAddress;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.IServerControl;
import com.calmelio.ctm.servers.IServerPool;
import com.calmelio.ctm.servers.cs.notifications.CSClientEventNotification;
import com.calmelio.ctm.servers.cs.notifications.CSStreamStartedNotification;
import com.calmelio.ctm.servers.errors.ServerPoolException;
import com.calmelio.ctm.servers.notifications.ServerConnectedNotification;
import com.calmelio.ctm.servers.notifications.ServerControlNotification;
import com.calmelio.ctm.servers.notifications.ServerDisconnectedNotification;
import com.calmelio.ctm.servers.streaming.IStreamingServer;
import com.calmelio.ctm.servers.streaming.IStreamingServerControl;
import com.calmelio.ctm.streaming.IStreamMedia;
import com.calmelio.ctm.streaming.IStreamingClient;
import com.calmelio.ctm.streaming.IStreamingControl;
import com.calmelio.ctm.streaming.IStreamingLicense;
import com.calmelio.ctm.streaming.StreamMedia;
import com.calmelio.ctm.streaming.errors.StreamingDisabledException;
import com.calmelio.ctm.streaming.errors.StreamingEvaluationLicenseExceededException;
import com.calmelio.ctm.streaming.errors.StreamingException;
import com.calmelio.ctm.streaming.errors.StreamingLicenseExceededException;
import com.calmelio.ctm.streaming.errors.StreamingLicenseNotFoundException;
import com.calmelio.ctm.streaming.errors.StreamingNotAvailableException;
import com.calmelio.ctm.streaming.errors.StreamingNotReadyException;
import com.calmelio.ctm.streaming.errors.WebcastLockedException;
import com.calmelio.ctm.streaming.errors.WebcastNotFoundException;
import com.calmelio.ctm.streaming.xmlapi.ClientsAddedNotification;
import com.calmelio.ctm.streaming.xmlapi.ClientsRemovedNotification;
import com.calmelio.ctm.streaming.xmlapi.StreamingNotification;
import com.calmelio.ctm.util.DebugHelper;
import com.calmelio.ctm.util.Lockable;

import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StreamingMgr extends Lockable implements IStreamingMgr, EventListener<Object>, TimedObject {
	/**
	 * HashMap that records, per key, the wall-clock time of the last successful get; a get that
	 * finds no value records nothing.
	 */
	private static class TimeAccessAwareHashMap<K, V> extends HashMap<K, V> {
		private static final long	serialVersionUID	= 6000142860821415952L;

		/**
		 * Last-access times in milliseconds, keyed like the outer map and sized with the same
		 * initial capacity.
		 */
		private final HashMap<Object, Long>	ts;

		TimeAccessAwareHashMap(int capacity) {
			super(capacity);
			ts = new HashMap<Object, Long>(capacity);
		}

		@Override
		public void clear() {
			super.clear();
			ts.clear();
		}

		@Override
		public V get(Object key) {
			V value = super.get(key);
			if(null != value) {
				// Synchronized because several threads may call get at once while each holds only
				// the shared read lock, and a plain HashMap must not be written concurrently.
				synchronized(ts) {
					ts.put(key, Long.valueOf(System.currentTimeMillis()));
				}
			}
			return value;
		}

		@Override
		public V remove(Object key) {
			ts.remove(key);
			return super.remove(key);
		}

		/**
		 * Returns 0 for keys never read or already removed, since no timestamp exists for them.
		 */
		public long lastAccessTS(K key) {
			Long lastAccess = ts.get(key);
			return null != lastAccess ? lastAccess.longValue() : 0;
		}
	}

	/**
	 * Stream descriptor that carries a one-shot latch, opened when the awaited media of its
	 * conference has started; confID is the ID of the conference feeding the stream.
	 */
	private static class CoordinatedStreamMedia extends StreamMedia {
		private CountDownLatch	coordinator = new CountDownLatch(1);
		private int confID;
		public CoordinatedStreamMedia(IStreamMedia server, int confID, boolean waitForAudio, boolean waitForVideo, boolean streamReady) {
			super(server);
			// The latch opens at construction when the stream is already known to be running or
			// when neither audio nor video is awaited, so isStreamReady returns true at once.
			if (streamReady || !(waitForAudio || waitForVideo)) {
				coordinator.countDown();
			}
			this.confID = confID;
			this.waitForAudio = waitForAudio;
			this.waitForVideo = waitForVideo;
		}
		public int getConfID() {
			return this.confID;
		}
		public boolean isStreamReady() {
			try {
				// Blocks for at most 30 seconds; returns false on timeout, which startStreaming
				// turns into StreamingNotReadyException.
				return coordinator.await(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the caller still sees the interruption after this
				// method reports not ready.
				Thread.currentThread().interrupt();
				LOGGER.log(Level.WARNING, "Stream ready coordinator interrupted", e);
				return false;
			}
		}
		/**
		 * Ready flags only accumulate, and only for awaited media. Example: waiting for both, an
		 * Audio event sets audioReady but videoReady is still false, so nothing opens; a later
		 * Video event makes both match and counts the latch down. Extra countDown calls after that
		 * have no effect.
		 */
		public synchronized void setStreamReady(boolean audioReady, boolean videoReady) {
			if (waitForAudio) this.audioReady |= audioReady;
			if (waitForVideo) this.videoReady |= videoReady;
			if (waitForAudio == this.audioReady && waitForVideo == this.videoReady) {
				coordinator.countDown();
			}
		}
		final boolean waitForAudio;
		final boolean waitForVideo;
		boolean audioReady;
		boolean videoReady;
	}

	protected static Logger								LOGGER					= Logger.getLogger(StreamingMgr.class.getPackage()
																						.getName());

	private IConferenceMgr								m_ConferenceMgr;
	private EventMgr									m_EventMgr;
	private ILicenseMgr									m_LicenseMgr;
	private IMeetingMgr									m_MeetingMgr;
	private IServerPool									m_ServerPool;
	private TimerService								m_TimerService;

	/**
	 * Stream descriptors keyed by meeting ID, valid only while m_bInSync is true.
	 */
	private TimeAccessAwareHashMap<String, IStreamMedia>				m_CachedStreamingInfo;
	/**
	 * Watcher counts keyed by meeting ID; the AtomicInteger serves as a mutable holder, and every
	 * change is made under the write lock.
	 */
	private HashMap<String, AtomicInteger>					m_StreamingClientCount;

	// configuration properties
	private String										m_sAudioCodec			= "G711U.64K";
	private String										m_sVideoCodec			= "H264.L13";
	private String[]									m_ContentCodecs			= { "H263+.XGA" };
	private int											m_iMaxRate;
	private int											m_iMaxRateHD;
	private int											m_iPort;
	/**
	 * Delay in milliseconds between a streaming server connecting and the timer-driven resync of
	 * the stream list.
	 */
	private int											m_iSyncStreamingInfoListDelay	= 5000;
	/**
	 * Stored in milliseconds and set through setStopStreamingGracePeriod.
	 */
	private int											m_iStopStreamingGracePeriod		= 30000;

	private IStreamingLicense							m_StreamingLicense;

	/**
	 * Set only after syncStreamingInfoList completes; cleared when the streaming server
	 * disconnects.
	 */
	private boolean										m_bInSync;
	/**
	 * When true, checkLicense also enforces the server's port limit against the total watcher
	 * count.
	 */
	private boolean										m_bCheckMaxClients		= true;

	private boolean										m_bHDEnabled;

	private boolean										m_bMulticast;
	private String										m_sMulticastAddress;
	private int											m_iMulticastTTL;
	private IPRange[]									m_MulticastCapableIPRanges;

	private String										m_sSourceRTPAddress;

	public StreamingMgr() {
		m_CachedStreamingInfo = new TimeAccessAwareHashMap<String, IStreamMedia>(4);
		m_StreamingClientCount = new HashMap<String, AtomicInteger>(4);
	}

	public void setConferenceMgr(IConferenceMgr conferenceMgr) {
		m_ConferenceMgr = conferenceMgr;
	}

	public void setEventMgr(EventMgr eventMgr) {
		m_EventMgr = eventMgr;
	}

	public void setLicenseMgr(ILicenseMgr licenseMgr) {
		m_LicenseMgr = licenseMgr;
	}

	public void setMeetingMgr(IMeetingMgr meetingMgr) {
		m_MeetingMgr = meetingMgr;
	}

	public void setServerPool(IServerPool serverPool) {
		m_ServerPool = serverPool;
	}

	public void setTimerService(TimerService timerService) {
		m_TimerService = timerService;
	}

	public void setAudioCodec(String sCodec) {
		m_sAudioCodec = sCodec;
	}

	public void setVideoCodec(String sCodec) {
		m_sVideoCodec = sCodec;
	}

	/**
	 * Keeps the list order, which findContentCodec uses as preference order; null means no
	 * configured preference.
	 */
	public void setContentCodec(List<String> codecs) {
		if(null != codecs) {
			m_ContentCodecs = codecs.toArray(new String[0]);
		} else {
			m_ContentCodecs = null;
		}
	}

	public void setHighDefinitionEnabled(boolean bEnabled) {
		m_bHDEnabled = bEnabled;
	}

	public void setHighDefinitionMaxBitRate(int iRate) {
		m_iMaxRateHD = iRate;
	}

	public void setPort(int iPort) {
		m_iPort = iPort;
	}

	public void setRate(int iRate) {
		m_iMaxRate = iRate;
	}

	public void setCheckMaxClients(boolean bCheck) {
		m_bCheckMaxClients = bCheck;
	}

	public void setSyncStreamingInfoListDelay(int iSeconds) {
		// Converts seconds to milliseconds; zero or negative falls back to 5000. Example: 3 gives
		// 3000.
		m_iSyncStreamingInfoListDelay = iSeconds > 0 ? iSeconds * 1000 : 5000;
	}

	public void setMulticastEnabled(boolean bEnabled) {
		m_bMulticast = bEnabled;
	}

	public void setMulticastIP(String sIP) {
		m_sMulticastAddress = sIP;
	}

	public void setMulticastTTL(int iTTL) {
		// Clamps to the 0 to 255 range of an IP TTL. Example: 300 becomes 255 and -1 becomes 0.
		int iTTLValue;
		if (iTTL >= 0) {
			if (iTTL <= 255) {
				iTTLValue = iTTL;
			} else {
				iTTLValue = 255;
			}
		} else {
			iTTLValue = 0;
		}
		m_iMulticastTTL = iTTLValue;
	}

	public void setMulticastRanges(Collection<String> ranges) {
		IPRange[] tmp = null;
		if (null != ranges) {
			tmp = new IPRange[ranges.size()];
			int index = 0;
			for (String s : ranges) {
				// Each entry must be written as "start-end"; the text before the first dash is the
				// start and the rest is the end, both trimmed. An entry with no dash makes
				// substring throw.
				int dashIndex = s.indexOf("-");
				tmp[index] = new IPRange(s.substring(0, dashIndex).trim(), s.substring(++dashIndex).trim());
				++index;
			}
		}
		// A null collection clears the ranges.
		m_MulticastCapableIPRanges = tmp;
	}

	public void setStopStreamingGracePeriod(int iSeconds) {
		// Converts seconds to milliseconds; zero or negative falls back to 30000.
		m_iStopStreamingGracePeriod = iSeconds > 0 ? iSeconds * 1000 : 30000;
	}

	public void setSourceRTPAddress(String address) {
		m_sSourceRTPAddress = address;
	}

	public void init() throws StreamingException {
		// Every collaborator is required, because event handlers and stream start use them without
		// null checks.
		if(null == m_ConferenceMgr) {
			throw new IllegalStateException("Illegal state: interface to the conference manager must be set before initialization");
		}
		if(null == m_LicenseMgr) {
			throw new IllegalStateException("Illegal state: interface to the license manager must be set before initialization");
		}
		if(null == m_MeetingMgr) {
			throw new IllegalStateException("Illegal state: interface to the meeting manager must be set before initialization");
		}
		if(null == m_ServerPool) {
			throw new IllegalStateException("Illegal state: interface to the server pool must be set before initialization");
		}
		if(null == m_TimerService) {
			throw new IllegalStateException("Illegal state: interface to the timer service must be set before initialization");
		}
		if(null == m_EventMgr) {
			throw new IllegalStateException("Illegal state: interface to the event manager must be set before initialization");
		}

		// add interesting notifications
		m_EventMgr.addEventListener(this, StreamingNotification.class);
		m_EventMgr.addEventListener(this, ServerControlNotification.class);
		m_EventMgr.addEventListener(this, CSClientEventNotification.class);
	}

	@Override
	@Deprecated
	public int getTotalStreamingClientCount() {
		m_ReadLock.lock();
		try {
			// countStreamingClients does not lock by itself, so the read lock is taken here.
			return countStreamingClients();
		} finally {
			m_ReadLock.unlock();
		}
	}

	@Override
	@Deprecated
	public int getStreamingClientCount(String sMeetingID) {
		m_ReadLock.lock();
		try {
			AtomicInteger iCount = m_StreamingClientCount.get(sMeetingID);
			// Meetings without any recorded client report 0.
			return null != iCount ? iCount.get() : 0;
		} finally {
			m_ReadLock.unlock();
		}
	}

	public IStreamMedia getStreamingInfo(String sMeetingID) throws StreamingException {
		m_ReadLock.lock();
		try {
			// Fast path: while the cache is in sync, a shared read lock is enough.
			if(m_bInSync) {
				return m_CachedStreamingInfo.get(sMeetingID);
			}
		} finally {
			m_ReadLock.unlock();
		}
		// The read lock is released before the write lock is taken. The flag is checked again
		// because another thread may have resynchronized in between.
		m_WriteLock.lock();
		try {
			if(!m_bInSync) {
				IStreamingServer streamingServer = findStreamingServer();
				if(null == streamingServer) {
					throw new StreamingNotAvailableException("No streaming server configured");
				}
				// Passing true makes a disconnected server raise StreamingNotAvailableException
				// instead of returning a possibly stale entry.
				syncStreamingInfoList(streamingServer, true);
			}
			IStreamMedia streamingInfo = m_CachedStreamingInfo.get(sMeetingID);
			return streamingInfo;
		} finally {
			m_WriteLock.unlock();
		}
	}

	/**
	 * Same read-then-write pattern as getStreamingInfo, returning a snapshot array of every cached
	 * descriptor.
	 */
	public IStreamMedia[] listStreamingInfo() throws StreamingException {
		m_ReadLock.lock();
		try {
			if(m_bInSync) {
				return m_CachedStreamingInfo.values().toArray(new IStreamMedia[0]);
			}
		} finally {
			m_ReadLock.unlock();
		}
		m_WriteLock.lock();
		try {
			if(!m_bInSync) {
				IStreamingServer streamingServer = findStreamingServer();
				if(null == streamingServer) {
					throw new StreamingNotAvailableException("No streaming server configured");
				}
				syncStreamingInfoList(streamingServer, true);
			}
			return m_CachedStreamingInfo.values().toArray(new IStreamMedia[0]);
		} finally {
			m_WriteLock.unlock();
		}
	}

	/**
	 * Returns the existing stream for the meeting, or creates one on the streaming server and
	 * starts the Conference Server RTP feed into it. Checks run in a fixed order: meeting found,
	 * streaming enabled, not locked, a streaming server present, license. The first one that fails
	 * decides the exception type.
	 */
	public IStreamMedia startStreaming(String sMeetingID, String sOrganization) throws StreamingException {
		IMeeting meeting;
		try {
			meeting = m_MeetingMgr.getMeeting(sMeetingID);
			// Falls back to the lookup that also takes the organization and the MCU call type,
			// used when the lookup by ID alone finds nothing.
			if(null == meeting) {
				meeting = m_MeetingMgr.getMeeting(sMeetingID, sOrganization, CallType.MCU, false, false, false);
			}
		} catch(Exception e) {
			throw new StreamingException("Could not retrieve meeting info", e);
		}
		if(null != meeting) {
			if(meeting.isStreamingEnabled()) {
				if(!meeting.isLocked()) {
					IStreamingServer streamingServer = findStreamingServer();
					if(null != streamingServer) {
						IStreamMedia streamingInfo;
						m_ReadLock.lock();
						try {
							// The license check counts watchers, so it runs under the read lock; a
							// cache hit then skips the write-locked creation path.
							checkLicense(m_LicenseMgr.getLicense(), streamingServer);
							streamingInfo = m_CachedStreamingInfo.get(sMeetingID);
						} catch(LicenseException e) {
							throw new StreamingException("Could not retrieve license", e);
						} finally {
							m_ReadLock.unlock();
						}
						if(null == streamingInfo) {
							m_WriteLock.lock();
							try {
								// Passing true means a disconnected server aborts the start with
								// an exception rather than creating a stream against an unsynced
								// cache.
								if(!m_bInSync) {
									syncStreamingInfoList(streamingServer, true);
								}
								// Checked again under the write lock, since another thread may
								// have created the stream after the read lock was released.
								streamingInfo = m_CachedStreamingInfo.get(sMeetingID);
								if(null == streamingInfo) {
									// A negative ID means no stream conference exists yet. The
									// meeting is then started with a participant dialing the
									// meeting's E.164 number, and that call's return value becomes
									// the stream conference ID.
									int iStreamConfID = meeting.getStreamConfID();
									if(iStreamConfID < 0) {
										Participant participant = new Participant();
										participant.setDialString(meeting.getE164());
										participant.setOrganization(sOrganization);
										iStreamConfID = m_MeetingMgr.startMeeting(sMeetingID, participant, true);
									}
									IConferenceInfo confInfo = m_ConferenceMgr.getConference(iStreamConfID);
									if(null == confInfo) {
										throw new StreamingException("CS conference is not running");
									}

									StreamMedia stream = new StreamMedia();
									stream.setMeetingID(sMeetingID);
									// In multicast mode the stream goes to the configured group
									// address with the configured TTL. Otherwise it goes to the
									// streaming server's private IP, or its public IP if no
									// private address exists.
									if(m_bMulticast) {
										if(null != m_sMulticastAddress) {
											stream.setAddress(m_sMulticastAddress);
											stream.setMulticastTTL(m_iMulticastTTL);
										} else {
											throw new StreamingException(
													"Configuration error: multicast streaming is enabled, but no multicast address specified");
										}
									} else {
										try {
											NetAddress address = streamingServer.getPrivateAddress();
											if(null == address) {
												address = streamingServer.getPublicAddress();
											}
											stream.setAddress(address.getIP());
										} catch(UnknownHostException e) {
											throw new StreamingException("Could not resolve streaming server address: "
													+ e.getMessage(), e);
										}
									}
									stream.setSourceAddress(findSourceRTPAddress());
									stream.setAudioCodec(m_sAudioCodec);
									stream.setVideoCodec(m_sVideoCodec);

									boolean video = false;
									boolean audio = false;
									// Without capabilities, no content codec is set and neither
									// audio nor video is awaited, so the new stream counts as
									// ready at once.
									ICapabilities capabilities = confInfo.getCapabilities();
									if(null != capabilities) {
										// A content (data) codec is chosen only when the
										// conference advertises H.239.
										if(capabilities.hasCapability("protocol", "H.239")) {
											stream.setDataCodec(findContentCodec(m_ContentCodecs, capabilities));
										}
										if (capabilities.hasCapability("video")) {
											video = true;
										}
										if (capabilities.hasCapability("audio")) {
											audio = true;
										}
									}
									
									IStreamMedia[] res = ((IStreamingControl)streamingServer.getServerControl()).createStreamMedia(new IStreamMedia[]{stream});
									// The request holds one descriptor, so any reply other than
									// exactly one is rejected.
									if(null == res || res.length != 1) {
										throw new StreamingException("Invalid response from streaming server");
									}
									// Audio and video found in the capabilities become the media
									// to wait for, and streamReady is false. The latch therefore
									// opens only after the matching CS stream-started events
									// arrive.
									stream = normalizeStreamingInfo(res[0], confInfo, streamingServer, audio, video, false);

									// Starts the RTP feed from the meeting conference through the
									// stream conference. The descriptor is cached only if this
									// succeeds.
									m_ConferenceMgr.startStreaming(meeting.getConfID(), iStreamConfID, stream);
									streamingInfo = stream;
									m_CachedStreamingInfo.put(sMeetingID, streamingInfo);
									DebugHelper.writeDebugMessage("[Streaming] MeetingID=" + sMeetingID
											+ " - startStreaming: ADDING new streaming session: " + " Streaming server = "
											+ streamingInfo.getAddress() + ", Streaming Source Address = "
											+ streamingInfo.getSourceAddress());
								}
							} catch(MeetingException e) {
								throw new StreamingException("Could not start meeting webcast", e);
							} catch(ConferenceException e) {
								throw new StreamingException("Could not start meeting webcast", e);
							} finally {
								m_WriteLock.unlock();
							}
						}
						// The wait happens after the write lock is released.
						// onCSStreamStartedEvent needs the read lock to open the latch, and other
						// callers are not blocked. On timeout the descriptor stays cached.
						if (streamingInfo instanceof CoordinatedStreamMedia &&
								!((CoordinatedStreamMedia)streamingInfo).isStreamReady())
						{
							throw new StreamingNotReadyException("Timed out or interrupted while waiting for the stream to start");
						}
						return streamingInfo;
					}
					throw new StreamingNotAvailableException("No streaming server configured");
				}
				throw new WebcastLockedException("Meeting " + sMeetingID + " is locked");
			}
			throw new StreamingDisabledException("Streaming is disabled for meeting " + sMeetingID);
		}
		throw new WebcastNotFoundException("No meeting with specified ID: " + sMeetingID);
	}

	public void stopStreaming(String sMeetingID) throws StreamingException {
		stopStreaming(sMeetingID, true);
	}

	/**
	 * Removes the meeting's stream from the cache, the watcher counts, the streaming server and
	 * the Conference Server feed, all under the write lock. Errors from the meeting or conference
	 * lookups are held and thrown only after the lock is released and the cache entry is already
	 * gone.
	 */
	public boolean stopStreaming(String sMeetingID, boolean bForceStop) throws StreamingException {
		StreamingException error = null;
		m_WriteLock.lock();
		try {
			IStreamingServer streamingServer = findStreamingServer();
			// Resyncs without reporting connection errors, so stopping still works while the
			// streaming server is unreachable.
			if(!m_bInSync && null != streamingServer) {
				syncStreamingInfoList(streamingServer, false);
			}
			if(!bForceStop && !checkIfEmpty(sMeetingID)) {
				return false;
			}
			// A meeting with no cached stream is a no-op that returns true.
			IStreamMedia streamingInfo = m_CachedStreamingInfo.remove(sMeetingID);
			if(null != streamingInfo) {
				DebugHelper.writeDebugMessage("[Streaming] MeetingID=" + sMeetingID
						+ " - stopStreaming: STOPPING streaming session: " + " Streaming server = "
						+ streamingInfo.getAddress() + ", Streaming Source Address = "
						+ streamingInfo.getSourceAddress());
				m_StreamingClientCount.remove(sMeetingID);
				if(null != streamingServer) {
					try {
						((IStreamingControl)streamingServer.getServerControl()).deleteStreamMedia(new String[] { sMeetingID });
					} catch(StreamingNotAvailableException e) {
						// ignore: server not connected
					}
				}
				try {
					IMeeting meeting = m_MeetingMgr.getMeeting(sMeetingID);
					if(null != meeting) {
						int iStreamConfID = meeting.getStreamConfID();
						// A negative stream conference ID means no RTP feed was started, so the
						// conference manager is not called.
						if(iStreamConfID >= 0) {
							m_ConferenceMgr.stopStreaming(meeting.getConfID(), iStreamConfID, streamingInfo);
						}
					}
				} catch(MeetingException e) {
					error = new StreamingException("Error while retrieving CS conference ID to stop streaming", e);
				} catch(ConferenceNotFoundException e) {
					// ignore: conference already closed
				} catch(ConferenceException e) {
					error = new StreamingException("Error while stopping RTP stream", e);
				}
			}
		} finally {
			m_WriteLock.unlock();
		}
		if(null == error) {
			return true;
		}
		throw error;
	}

	public IPRange[] getMulticastCapableIPRanges() {
		// Ranges are reported only while multicast is enabled; otherwise the result is null.
		return m_bMulticast ? m_MulticastCapableIPRanges : null;
	}

	public boolean isEmpty(String sMeetingID) {
		m_ReadLock.lock();
		try {
			return checkIfEmpty(sMeetingID);
		} finally {
			m_ReadLock.unlock();
		}
	}

	// *************************************************************************
	// events subscription
	// *************************************************************************

	public void onEvent(Object notification) {
		// Handles five concrete notification types; any other notification received through the
		// subscriptions is ignored.
		if(notification instanceof ClientsAddedNotification) {
			onClientsAddedEvent((ClientsAddedNotification)notification);
		} else if(notification instanceof ClientsRemovedNotification) {
			onClientsRemovedEvent((ClientsRemovedNotification)notification);
		} else if(notification instanceof ServerConnectedNotification) {
			onServerConnectedEvent((ServerConnectedNotification)notification);
		} else if(notification instanceof ServerDisconnectedNotification) {
			onServerDisconnectedEvent((ServerDisconnectedNotification)notification);
		} else if(notification instanceof CSStreamStartedNotification) {
			onCSStreamStartedEvent((CSStreamStartedNotification)notification);
		}
	}

	// *************************************************************************
	// timeouts handling
	// *************************************************************************

	public void onTimeout(Timer timer) {
		// The timer's info must be a String; only the "SyncStreamingInfoList" timer set by
		// onServerConnectedEvent does any work.
		String sTimerInfo = (String)timer.getInfo();
		m_WriteLock.lock();
		try {
			if(sTimerInfo.equals("SyncStreamingInfoList")) {
				// Skipped when a caller already resynchronized after the server connected.
				// Connection errors are not reported because the timer has no caller to report to.
				if(!m_bInSync) {
					IStreamingServer streamingServer = findStreamingServer();
					if(null != streamingServer) {
						syncStreamingInfoList(streamingServer, false);
					}
				}
			}
		} catch(Throwable e) {
			LOGGER.log(Level.SEVERE, "Error while processing timer callback", e);
		} finally {
			m_WriteLock.unlock();
		}
	}

	// *************************************************************************
	// lifecycle
	// *************************************************************************

	public void cleanup() {
		// Listeners and timers are removed before the maps are cleared, and the references are
		// nulled, so a second cleanup call skips these steps.
		if(null != m_EventMgr) {
			m_EventMgr.removeEventListener(this);
			m_EventMgr = null;
		}

		if(null != m_TimerService) {
			for(Timer timer : m_TimerService.getTimers(this)) {
				timer.cancel();
			}
			m_TimerService = null;
		}
		m_WriteLock.lock();
		try {
			m_CachedStreamingInfo.clear();
			m_StreamingClientCount.clear();
		} finally {
			m_WriteLock.unlock();
		}
	}

	// *************************************************************************
	// private methods
	// *************************************************************************

	private void onServerConnectedEvent(ServerConnectedNotification notification) {
		// Only streaming servers matter; other server types are ignored.
		if(IServer.Type.STREAMING.equals(notification.getServerType())) {
			m_WriteLock.lock();
			try {
				// Counts restart from zero for the new connection; the stream list is
				// resynchronized later by the timer.
				m_StreamingClientCount.clear();
				m_TimerService.createTimer(this, m_iSyncStreamingInfoListDelay, "SyncStreamingInfoList");

				// try to obtain streaming license details
				try {
					// A missing license is logged and leaves the license null, so checkLicense
					// later fails with StreamingLicenseNotFoundException.
					m_StreamingLicense = ((IStreamingServerControl)notification.getServerControl()).getLicense();
				} catch(StreamingLicenseNotFoundException e) {
					LOGGER.log(Level.SEVERE, "Streaming license is not installed", e);
					m_StreamingLicense = null;
				}
			} catch(Throwable e) {
				LOGGER.log(Level.SEVERE, "Error while processing ServerConnectedEvent", e);
			} finally {
				m_WriteLock.unlock();
			}
		}
	}

	/**
	 * Makes the cache match the server's stream list. A server stream is kept only if its meeting
	 * exists, has streaming enabled, has a stream conference ID of 0 or more, and that conference
	 * is running. All other server streams, and every cached ID the server no longer lists, are
	 * deleted on the server and dropped from the cache.
	 */
	private void syncStreamingInfoList(IStreamingServer streamingServer, boolean bReportConnectionError)
			throws StreamingException {
		IStreamingControl streamingControl = (IStreamingControl)streamingServer.getServerControl();
		if(((IServerControl)streamingControl).getConnectionStatus().isConnected()) {
			try {
				IStreamMedia[] streamMediaList = streamingControl.listStreamMedia();
				// Starts by marking every cached meeting for deletion; each stream the server
				// still holds, and that passes the checks, is taken back off the list.
				HashSet<String> deleteList = new HashSet<String>(m_CachedStreamingInfo.keySet());
				for(IStreamMedia streamingInfo : streamMediaList) {
					String sMeetingID = streamingInfo.getMeetingID();
					IMeeting meeting = m_MeetingMgr.getMeeting(sMeetingID);
					if(null != meeting && meeting.isStreamingEnabled()) {
						int iConfID = meeting.getStreamConfID();
						if(iConfID >= 0) {
							IConferenceInfo confInfo = m_ConferenceMgr.getConference(iConfID);
							if(null != confInfo) {
								m_CachedStreamingInfo.put(
										sMeetingID,
										normalizeStreamingInfo(streamingInfo, confInfo, streamingServer, false, false, true));
								deleteList.remove(sMeetingID);
								continue;
							}
						}
					}
					deleteList.add(sMeetingID);
				}
				if(deleteList.size() > 0) {
					streamingControl.deleteStreamMedia(deleteList.toArray(new String[0]));
					for (String sKey : deleteList) {
						m_CachedStreamingInfo.remove(sKey);
					}
				}
				// Reached only when listing and deleting succeeded; any exception leaves the cache
				// out of sync, so the next caller tries again.
				m_bInSync = true;
			} catch(Exception e) {
				throw new StreamingException("Error while synchronizing streaming info list", e);
			}
		} else if(bReportConnectionError) {
			throw new StreamingNotAvailableException("No connection to streaming server at "
					+ streamingServer.getPublicAddress().getHost());
		}
	}

	private void onServerDisconnectedEvent(ServerDisconnectedNotification notification) {
		if(IServer.Type.STREAMING.equals(notification.getServerType())) {
			m_WriteLock.lock();
			try {
				// Marks the cache stale and drops the license, so the next lookup must resync and
				// startStreaming fails the license check until the server reconnects.
				m_bInSync = false;
				m_StreamingLicense = null;
			} catch(Throwable e) {
				LOGGER.log(Level.SEVERE, "Error while processing ServerDisconnectedEvent", e);
			} finally {
				m_WriteLock.unlock();
			}
		}
	}

	private void onClientsAddedEvent(ClientsAddedNotification notification) {
		m_WriteLock.lock();
		try {
			for(IStreamingClient client : notification.getStreamingClientList()) {
				String sMeetingID = client.getMeetingID();
				AtomicInteger iCount = m_StreamingClientCount.get(sMeetingID);
				if(null != iCount) {
					// Plain get and set are enough here because every change happens under the
					// write lock.
					iCount.set(iCount.get() + 1);
				} else {
					// The first client of a meeting creates its counter.
					m_StreamingClientCount.put(sMeetingID, new AtomicInteger(1));
				}
				DebugHelper.writeDebugMessage("[Streaming] MeetingID=" + sMeetingID
						+ " - onClientsAddedEvent: ADDING new streaming client with address "
						+ client.getClientAddress() + ". Total client count for meeting = "
						+ m_StreamingClientCount.get(sMeetingID));
			}
		} catch(Throwable e) {
			LOGGER.log(Level.SEVERE, "Error while processing StreamingClientConnectedEvent event", e);
		} finally {
			m_WriteLock.unlock();
		}
	}

	private void onClientsRemovedEvent(ClientsRemovedNotification notification) {
		m_WriteLock.lock();
		try {
			for(IStreamingClient client : notification.getStreamingClientList()) {
				String sMeetingID = client.getMeetingID();
				AtomicInteger iCount = m_StreamingClientCount.get(sMeetingID);
				if(null != iCount) {
					// Never goes below zero. A removal for a meeting with no counter changes
					// nothing and creates no entry.
					int iValue = iCount.get() - 1;
					iCount.set(iValue > 0 ? iValue : 0);
				}
				DebugHelper.writeDebugMessage("[Streaming] MeetingID=" + sMeetingID
						+ " - onClientsRemovedEvent: REMOVING streaming client with address "
						+ client.getClientAddress() + ". Total client count for meeting = "
						+ m_StreamingClientCount.get(sMeetingID));
			}
		} catch(Throwable e) {
			LOGGER.log(Level.SEVERE, "Error while processing StreamingClientDisconnectedEvent event", e);
		} finally {
			m_WriteLock.unlock();
		}
	}

	private void onCSStreamStartedEvent(CSStreamStartedNotification notification) {
		// only looking for people role
		if (!"people".equals(notification.getRole())) return;
		String mediaType = notification.getMediaType();
		boolean audio, video;
		if ("Video".equals(mediaType)) {
			audio = false;
			video = true;
		} else if ("Audio".equals(mediaType)) {
			audio = true;
			video = false;
		} else {
			// ignore others
			return;
		}
		int confID = notification.getConfID();
		m_ReadLock.lock();
		try {
			// Only the first coordinated stream whose conference ID matches the notification is
			// updated. The read lock is enough because setStreamReady synchronizes on the stream
			// itself.
			for (IStreamMedia streamingInfo: m_CachedStreamingInfo.values()) {
				if (streamingInfo instanceof CoordinatedStreamMedia) {
					CoordinatedStreamMedia csm = (CoordinatedStreamMedia)streamingInfo;
					if (csm.getConfID() == confID) {
						csm.setStreamReady(audio, video);
						break;
					}
				}
			}
		} finally {
			m_ReadLock.unlock();
		}
	}

	/**
	 * Wraps a server descriptor in a CoordinatedStreamMedia unless it already is one, then sets
	 * the source RTP address, absolute RTSP URLs and call rate. The wait flags and streamReady are
	 * used only when a new wrapper is created.
	 */
	private StreamMedia normalizeStreamingInfo(IStreamMedia streamingInfo, IConferenceInfo conferenceInfo, IStreamingServer streamingServer, boolean waitForAudio, boolean waitForVideo, boolean streamReady)
			throws StreamingException {
		StreamMedia stream = streamingInfo instanceof CoordinatedStreamMedia ? (StreamMedia)streamingInfo :
			new CoordinatedStreamMedia(streamingInfo, conferenceInfo.getConferenceID(), waitForAudio, waitForVideo, streamReady);
		stream.setSourceAddress(findSourceRTPAddress());
		// The server's virtual address takes precedence; the public host name is the fallback.
		String sAddress = streamingServer.getVirtualAddress();
		if(null == sAddress) {
			sAddress = streamingServer.getPublicAddress().getHost();
		}

		String sPref;
		if(m_iPort > 0) {
			sPref = "rtsp://" + sAddress + ":" + String.valueOf(m_iPort);
		} else {
			sPref = "rtsp://" + sAddress;
		}
		String sUrl = stream.getAudioStreamURL();
		if(null != sUrl) {
			// A relative path gets a slash between prefix and path; a null URL means that medium
			// is absent and is left null.
			stream.setAudioStreamURL(sUrl.startsWith("/") ? (sPref + sUrl) : (sPref + "/" + sUrl));
		}
		sUrl = stream.getVideoStreamURL();
		if(null != sUrl) {
			stream.setVideoStreamURL(sUrl.startsWith("/") ? (sPref + sUrl) : (sPref + "/" + sUrl));
		}
		sUrl = stream.getDataStreamURL();
		if(null != sUrl) {
			stream.setDataStreamURL(sUrl.startsWith("/") ? (sPref + sUrl) : (sPref + "/" + sUrl));
		}

		// Determine the set cascade rate if applicable, otherwise select between HD and SD.
		int iCallRate = conferenceInfo.getCascadeRate();
		// A positive cascade rate from the conference wins. Otherwise the HD maximum is used when
		// HD is enabled, and the standard maximum when it is not.
		if(iCallRate > 0) {
			stream.setCallRate(iCallRate);

		} else {
			stream.setCallRate(m_bHDEnabled ? m_iMaxRateHD : m_iMaxRate);

		}

		return stream;
	}

	private String findSourceRTPAddress() throws StreamingException {
		// The configured or first computed address is kept in the field, so the server pool is
		// consulted only until an address is found.
		if(null != m_sSourceRTPAddress) {
			return m_sSourceRTPAddress;
		} else {
			try {
				// Uses the first Conference Server the pool lists: its private IP, or its public
				// IP if no private address exists.
				Iterator<IServer> serverIterator = m_ServerPool.listServers(IServer.Type.CS).iterator();
				if(serverIterator.hasNext()) {
					IServer server = serverIterator.next();
					NetAddress address = server.getPrivateAddress();
					if(null == address) {
						address = server.getPublicAddress();
					}
					return m_sSourceRTPAddress = address.getIP();
				}
			} catch(ServerPoolException e) {
				throw new StreamingException("Could not retrieve Conference Server info", e);
			} catch(UnknownHostException e) {
				throw new StreamingException("Could not resolve Conference Server address", e);
			}
		}
		// Reached when no address is configured and the pool lists no Conference Server.
		throw new StreamingException("No Conference Server configured");
	}

	private IStreamingServer findStreamingServer() throws StreamingException {
		try {
			// Returns the first streaming server the pool lists, or null when there is none.
			// Callers treat null as streaming not available.
			Iterator<IServer> serverIterator = m_ServerPool.listServers(IServer.Type.STREAMING).iterator();
			if(serverIterator.hasNext()) {
				IServer server = serverIterator.next();
				return (IStreamingServer)server;
			}
		} catch(ServerPoolException e) {
			throw new StreamingException("Could not retrieve streaming server info", e);
		}
		return null;
	}

	/**
	 * Throws unless the system license has the streaming option and a valid streaming license has
	 * been received from the server. Callers must hold a lock, because watcher counts are read
	 * without locking here.
	 */
	private void checkLicense(ILicense license, IStreamingServer server) throws StreamingException {
		if(license.hasOption(ILicense.Option.STREAMING)) {
			IStreamingLicense streamingLicense = getStreamingLicense();
			if(streamingLicense == null) {
				throw new StreamingLicenseNotFoundException("The streaming license is not installed");
			}
			if(!streamingLicense.isValid()) {
				throw new StreamingLicenseNotFoundException("The streaming license is not valid");
			}
			if(streamingLicense.isDemo()) {
				// An evaluation license must allow 1 to 15 watchers and must still have a free
				// place. Example: a limit of 5 with 5 watchers already counted throws
				// StreamingEvaluationLicenseExceededException.
				int iPorts = streamingLicense.getMaxWatchers();
				if(iPorts < 1 || iPorts > 15) {
					throw new StreamingLicenseNotFoundException(
							"The streaming license has an invalid number of maximum watchers: " + iPorts);
				} else if(iPorts <= countStreamingClients()) {
					throw new StreamingEvaluationLicenseExceededException(
							"Port limit for unicast streaming clients in evaluation mode exceeded: " + iPorts);
				}
			}
			if(m_bCheckMaxClients) {
				int iPorts = server.getPortsLimit();
				// A negative configured ports limit means none is set, and the server's maximum
				// port count is used instead.
				if(iPorts < 0) {
					iPorts = server.getMaxPorts();
				}
				// Compares the limit with the total watchers over all meetings, not just the
				// meeting being started.
				if(iPorts <= countStreamingClients()) {
					throw new StreamingLicenseExceededException("Ports limit for unicast streaming clients exceeded: "
							+ iPorts);
				}
			}
		} else {
			throw new StreamingLicenseNotFoundException("License does not have streaming option");
		}
	}

	public IStreamingLicense getStreamingLicense() {
		m_ReadLock.lock();
		try {
			return m_StreamingLicense;
		} finally {
			m_ReadLock.unlock();
		}
	}

	/**
	 * Sums the watcher counts of all meetings; callers must hold the read or write lock.
	 */
	private int countStreamingClients() {
		int count = 0;
		for(AtomicInteger clientCount : m_StreamingClientCount.values()) {
			count += clientCount.get();
		}
		return count;
	}

	/**
	 * Picks the first configured codec that the conference advertises under "contentcodec". With
	 * no configured list, it takes the first advertised value. Example: configured {"H263+.XGA"}
	 * against an advertised set lacking it matches nothing and falls through to the first
	 * configured codec.
	 */
	private String findContentCodec(String[] codecs, ICapabilities capabilities) {
		ICapability capability = capabilities.getCapability("contentcodec");
		if(null != capability) {
			Collection<String> values = capability.getValues();
			if(null != values) {
				if(null != codecs) {
					for(String sCodec : codecs) {
						if(values.contains(sCodec)) {
							return sCodec;
						}
					}
				} else {
					Iterator<String> valueIterator = values.iterator();
					if(valueIterator.hasNext()) {
						String sValue = valueIterator.next();
						return sValue;
					}
				}
			}
		}
		// Fallback when nothing matched or nothing is advertised: the first configured codec, or
		// null when none is configured.
		if(null != codecs && codecs.length > 0) {
			return codecs[0];
		}
		return null;
	}

	private boolean checkIfEmpty(String sMeetingID) {
		return false;
	}
}
