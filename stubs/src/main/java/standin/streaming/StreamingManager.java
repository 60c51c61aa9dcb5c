package standin.streaming;

import com.calmelio.ctm.streaming.IStreamMedia;
import com.calmelio.ctm.streaming.IStreamingClient;
import com.calmelio.ctm.streaming.IStreamingEventListener;
import com.calmelio.ctm.streaming.IStreamingManager;
import com.calmelio.ctm.streaming.StreamMedia;
import com.calmelio.ctm.streaming.errors.WebcastNotFoundException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the streaming server's stream bookkeeping: stream records by meeting ID, each with
 * the RTP ports and RTSP URLs given out for it, and the players connected to each stream, in
 * memory only.
 */
public class StreamingManager implements IStreamingManager {

	private final Map<String, StreamMedia> m_Streams = new LinkedHashMap<String, StreamMedia>();
	private final Map<String, List<IStreamingClient>> m_Clients = new LinkedHashMap<String, List<IStreamingClient>>();
	private final List<IStreamingEventListener> m_Listeners = new CopyOnWriteArrayList<IStreamingEventListener>();
	private int m_iNextPort = 20000;

	/**
	 * Each new stream gets even RTP ports for audio, video and, with a data codec, content, and
	 * RTSP URLs on the stream address; an existing stream of the meeting is answered as it is.
	 */
	public synchronized IStreamMedia[] createStreamMedia(IStreamMedia[] streamingInfo) {
		IStreamMedia[] created = new IStreamMedia[streamingInfo.length];
		for (int i = 0; i < streamingInfo.length; i++) {
			StreamMedia stream = m_Streams.get(streamingInfo[i].getMeetingID());
			if (null == stream) {
				stream = new StreamMedia(streamingInfo[i]);
				String sURL = "rtsp://" + stream.getAddress() + "/streaming/" + stream.getMeetingID() + "/" + stream.getMeetingID();
				stream.setAudioPort(m_iNextPort);
				stream.setVideoPort(m_iNextPort + 2);
				stream.setAudioStreamURL(sURL + "_AV.sdp");
				stream.setVideoStreamURL(sURL + "_AV.sdp");
				if (null != stream.getDataCodec()) {
					stream.setDataPort(m_iNextPort + 4);
					stream.setDataStreamURL(sURL + "_D.sdp");
				}
				m_iNextPort += 6;
				m_Streams.put(stream.getMeetingID(), stream);
				m_Clients.put(stream.getMeetingID(), new ArrayList<IStreamingClient>());
				for (IStreamingEventListener listener : m_Listeners) {
					listener.onStreamCreated(stream);
				}
			}
			created[i] = stream;
		}
		return created;
	}

	/**
	 * Ends the streams and disconnects their players; unknown meetings are skipped.
	 */
	public synchronized void deleteStreamMedia(String[] meetingIDs) {
		for (String sMeetingID : meetingIDs) {
			StreamMedia stream = m_Streams.remove(sMeetingID);
			List<IStreamingClient> clients = m_Clients.remove(sMeetingID);
			if (null != stream) {
				for (IStreamingEventListener listener : m_Listeners) {
					for (IStreamingClient client : clients) {
						listener.onClientDisconnected(client);
					}
					listener.onStreamDestroyed(stream);
				}
			}
		}
	}

	public synchronized IStreamMedia getStreamMedia(String meetingID) throws WebcastNotFoundException {
		StreamMedia stream = m_Streams.get(meetingID);
		if (null == stream) {
			throw new WebcastNotFoundException("No stream for meeting " + meetingID);
		}
		return stream;
	}

	public synchronized IStreamMedia[] listStreamMedia() {
		return m_Streams.values().toArray(new IStreamMedia[0]);
	}

	public synchronized IStreamingClient[] getStreamingClients(String sMeetingID) throws WebcastNotFoundException {
		List<IStreamingClient> clients = m_Clients.get(sMeetingID);
		if (null == clients) {
			throw new WebcastNotFoundException("No stream for meeting " + sMeetingID);
		}
		return clients.toArray(new IStreamingClient[0]);
	}

	public synchronized IStreamingClient[] listStreamingClients() {
		List<IStreamingClient> all = new ArrayList<IStreamingClient>();
		for (List<IStreamingClient> clients : m_Clients.values()) {
			all.addAll(clients);
		}
		return all.toArray(new IStreamingClient[0]);
	}

	public void addStreamingEventListener(IStreamingEventListener listener) {
		m_Listeners.add(listener);
	}

	public void removeStreamingEventListener(IStreamingEventListener listener) {
		m_Listeners.remove(listener);
	}
}
