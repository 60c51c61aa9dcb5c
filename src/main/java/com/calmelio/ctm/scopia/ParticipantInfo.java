/*
 * Holds one conference participant's state. It is filled one value at a time as setProperty
 * receives name/value pairs along with the path of enclosing nodes, and it is read back through
 * getters. Values under a "Part" node set plain fields. Values under the audio, video and content
 * channel nodes update MediaChannel objects, which are built lazily from the codec fields. That
 * list is built only once, so codec and mute values must arrive before any channel node and before
 * the first getMediaChannels call. The call state is likewise derived once from the connection
 * status text and then kept.
 */
package com.calmelio.ctm.scopia;

import com.calmelio.ctm.conference.ICallStatus;
import com.calmelio.ctm.conference.IMediaChannel;
import com.calmelio.ctm.conference.MediaChannel;
import com.calmelio.ctm.xmlapi.XMLAPIHelper;

import java.util.LinkedList;
import java.util.logging.Logger;

public class ParticipantInfo
{
	/**
	 * Values that the "PConfType" property is parsed into through XMLAPIHelper.parseEnumValue.
	 */
	public enum ConfType
	{
		LOCAL, MASTER, SLAVE
	};

	public ParticipantInfo()
	{
	}

	/**
	 * A state set here takes precedence over the connection status in getCallState, and passing
	 * null lets getCallState derive the state again.
	 */
	public void setCallState(ICallStatus.State nCallState)
	{
		m_CallState = nCallState;
	}

	/**
	 * Only the last entry of nodes decides where the value goes. An empty list, or an unrecognised
	 * node or name, leaves the object unchanged. nodes and sName must not be null, since isEmpty
	 * and equals are called on them.
	 */
	public void setProperty(String sName, String sValue, LinkedList<String> nodes)
	{
		if (!nodes.isEmpty())
		{
			String sLastNode = nodes.getLast();

			if (sLastNode.equals("Part"))
			{
				if (sName.equals("PID"))
				{
					m_sPID = sValue;
				}
				else if (sName.equals("PartName"))
				{
					m_sName = sValue;
				}
				else if (sName.equals("DialStr"))
				{
					// A dial string that decodes as an ID is stored only as the CUID and leaves
					// m_sDialStr as it was, and getIPAddress then returns null.
					String sDecoded = decodeCUID(sValue);
					if (null != sDecoded)
					{
						m_sCUID = sDecoded;
					}
					else
					{
						m_sDialStr = sValue;
					}
				}
				else if (sName.equals("IP"))
				{
					m_sIP = sValue;
				}
				else if (sName.equals("EPType"))
				{
					m_sType = sValue;
				}
				else if (sName.equals("ConSt"))
				{
					m_sConnectionStatus = sValue;
				}
				else if (sName.equals("Invited"))
				{
					m_bInvited = XMLAPIHelper.parseBooleanValue(sValue);
				}
				else if (sName.equals("PConfType"))
				{
					m_ConfType = (ConfType)XMLAPIHelper.parseEnumValue(ConfType.class, sValue);
				}
				else if (sName.equals("AIn"))
				{
					m_sAudioInCodec = sValue;
				}
				else if (sName.equals("AOut"))
				{
					m_sAudioOutCodec = sValue;
				}
				else if (sName.equals("VIn"))
				{
					m_sVideoInCodec = sValue;
				}
				else if (sName.equals("VOut"))
				{
					m_sVideoOutCodec = sValue;
				}
				else if (sName.equals("VIn2"))
				{
					m_sContentInCodec = sValue;
				}
				else if (sName.equals("VOut2"))
				{
					m_sContentOutCodec = sValue;
				}				
				else if (sName.equals("AMuteIn"))
				{
					m_bAudioInMuted = XMLAPIHelper.parseBooleanValue(sValue);
				}
				else if (sName.equals("AMuteOut"))
				{
					m_bAudioOutMuted = XMLAPIHelper.parseBooleanValue(sValue);
				}
				else if (sName.equals("VMuteIn"))
				{
					m_bVideoInMuted = XMLAPIHelper.parseBooleanValue(sValue);
				}
				else if (sName.equals("VMuteOut"))
				{
					m_bVideoOutMuted = XMLAPIHelper.parseBooleanValue(sValue);
				}
				else if (sName.equals("DispLOut"))
				{
					m_sLID = sValue;
				}
				else if (sName.equals("TPID"))
				{
					// The literal text "NULL" is treated like a missing value, so getTPID returns
					// null in both cases.
					if (null != sValue && !sValue.equals("NULL"))
					{
						m_sTPID = sValue;
					}
					else
					{
						m_sTPID = null;
					}
				}				
				else if (sName.equals("Visibility"))
				{
					m_sVisibility = sValue;
				}
				else if (sName.equals("IsFECCEnabled"))
				{
					m_bFECCEnabled = XMLAPIHelper.parseBooleanValue(sValue);
				}
			}
			// channel directions are reversed relative to the node names
			else if (sLastNode.equals("A_In"))
			{
				setMediaChannelProperty(IMediaChannel.Type.Audio, IMediaChannel.Direction.Out, sName, sValue);
			}
			else if (sLastNode.equals("A_Out"))
			{
				setMediaChannelProperty(IMediaChannel.Type.Audio, IMediaChannel.Direction.In, sName, sValue);
			}
			else if (sLastNode.equals("V_In"))
			{
				setMediaChannelProperty(IMediaChannel.Type.Video, IMediaChannel.Direction.Out, sName, sValue);
			}
			else if (sLastNode.equals("V_Out"))
			{
				setMediaChannelProperty(IMediaChannel.Type.Video, IMediaChannel.Direction.In, sName, sValue);
			}
			else if (sLastNode.equals("V2_In"))
			{
				setMediaChannelProperty(IMediaChannel.Type.Content, IMediaChannel.Direction.Out, sName, sValue);
			}
			else if (sLastNode.equals("V2_Out"))
			{
				setMediaChannelProperty(IMediaChannel.Type.Content, IMediaChannel.Direction.In, sName, sValue);
			}
		}
	}

	public String getPID()
	{
		return m_sPID;
	}

	public void setConfGID(String sGID)
	{
		m_sConfGID = sGID;
	}

	public String getConfGID()
	{
		return m_sConfGID;
	}

	public String getName()
	{
		return m_sName;
	}

	public String getCallingAddress()
	{
		return m_sDialStr;
	}
	public String getIPAddress()
	{
		// An IP is reported only for participants whose dial string did not decode as an ID.
		return (null == m_sCUID ? m_sIP : null);
	}

	public String getType()
	{
		return m_sType;
	}

	public String getConnectionStatus()
	{
		return m_sConnectionStatus;
	}

	/**
	 * A state already held, from setCallState or from an earlier derivation, is returned as is, so
	 * later changes to the connection status have no effect once a state is stored.
	 */
	public ICallStatus.State getCallState()
	{
		if (null != m_CallState)
		{
			return m_CallState;
		}

		if (null != m_sConnectionStatus)
		{
			if (m_sConnectionStatus.equals("Connected"))
			{
				return m_CallState = ICallStatus.State.Connected;
			}
			else if (m_sConnectionStatus.equals("Disconnected"))
			{
				return m_CallState = ICallStatus.State.Disconnected;
			}
			else if (m_sConnectionStatus.equals("Alerting"))
			{
				// Several status texts share one state: Dialing and Proceeding both give Calling,
				// Disconnecting gives Disconnected, and Authenticating gives Connected.
				return m_CallState = ICallStatus.State.RingBack;
			}
			else if (m_sConnectionStatus.equals("Dialing"))
			{
				return m_CallState = ICallStatus.State.Calling;
			}
			else if (m_sConnectionStatus.equals("Proceeding"))
			{
				return m_CallState = ICallStatus.State.Calling;
			}
			else if (m_sConnectionStatus.equals("Disconnecting"))
			{
				return m_CallState = ICallStatus.State.Disconnected;
			}
			else if (m_sConnectionStatus.equals("Authenticating"))
			{
				return m_CallState = ICallStatus.State.Connected;
			}
			else if (m_sConnectionStatus.equalsIgnoreCase("Unknown"))
			{
				return m_CallState = ICallStatus.State.Unknown;
			}
			else
			{
				// Any other text is tried as the exact name of a State constant. If that fails, a
				// warning is logged and Unknown is returned without being stored, so the warning
				// repeats on every call.
				try
				{
					return m_CallState = ICallStatus.State.valueOf(m_sConnectionStatus);
				}
				catch (IllegalArgumentException ex)
				{
					Logger.getLogger(this.getClass().getPackage().getName()).warning("Unknown connection status: " + m_sConnectionStatus);
				}
			}
		}

		return ICallStatus.State.Unknown;
	}

	public boolean isInvited()
	{
		return m_bInvited;
	}

	public ConfType getConfType()
	{
		return m_ConfType;
	}

	public String getCUID()
	{
		return m_sCUID;
	}

	public String getLayoutID()
	{
		return m_sLID;
	}

	public String getTPID()
	{
		return m_sTPID;
	}
	
	public String getVisibility()
	{
		return m_sVisibility;
	}
	
	/**
	 * Returns a new array each time, but it holds the same MediaChannel objects that later channel
	 * properties update.
	 */
	public IMediaChannel[] getMediaChannels()
	{
		if (null == m_MediaChannels)
		{
			buildMediaChannels();
		}

		return m_MediaChannels.toArray(new IMediaChannel[0]);
	}

	public boolean isLecturer()
	{
		return m_bLecturer;
	}

	public boolean isPresenter()
	{
		return m_bPresenter;
	}

	public boolean isFECCEnabled()
	{
		return m_bFECCEnabled;
	}

	public void setLecturer(boolean bEnable)
	{
		m_bLecturer = bEnable;
	}

	public void setPresenter(boolean bEnable)
	{
		m_bPresenter = bEnable;
	}

	// Decodes a dial string of digits, ',' (as '-') and '#'+digit (as hex a-f) into a braced 38-char ID
	private String decodeCUID(String sEncoded)
	{
		// A null input returns null. Otherwise any character other than a digit, ',' or a '#'
		// followed by a digit from 0 to 5 also returns null.
		if (null != sEncoded)
		{
			StringBuilder sb = new StringBuilder(38);
			sb.append('{');

			boolean bPound = false;
			for (char c : sEncoded.toCharArray())
			{
				if (bPound)
				{
					if (Character.isDigit(c))
					{
						// The digit after '#' is offset by 10 and written in hex, so "#3" gives 13
						// and appends "d". Digits 6 to 9 give 16 to 19, fail the range check, and
						// reject the whole string.
						int n = Character.digit(c, 10) + 10;
						if (n >= 0 && n <= 15)
						{
							sb.append(Integer.toHexString(n));
							bPound = false;
							continue;
						}
					}
					return null;
				}
				else
				{
					if (c == '#')
					{
						bPound = true;
						continue;
					}
					else if (c == ',')
					{
						sb.append('-');
						continue;
					}
					else if (Character.isDigit(c))
					{
						sb.append(c);
						continue;
					}
				}
				return null;
			}

			// A trailing '#' with no digit after it rejects the string.
			if (bPound)
			{
				return null;
			}

			sb.append('}');

			// Counting both braces, the input must produce exactly 36 characters, for example 32
			// hex digits and 4 dashes; any other length returns null.
			if (sb.length() == 38)
				return sb.toString();
		}
		return null;
	}

	/**
	 * Adds at most one channel per codec field, skipping null codecs and the text "None". As in
	 * setProperty, each In codec field makes an Out channel and each Out field makes an In
	 * channel. Codecs are upper-cased, and mute flags apply only to audio and video. Callers build
	 * the list only when it is null, so codec fields set afterwards are never picked up.
	 */
	private void buildMediaChannels()
	{
		m_MediaChannels = new LinkedList<MediaChannel>();
		if (null != m_sAudioInCodec && !m_sAudioInCodec.equals("None"))
		{
			MediaChannel channel = new MediaChannel(IMediaChannel.Type.Audio, IMediaChannel.Direction.Out);
			channel.setCodec(m_sAudioInCodec.toUpperCase());
			if (m_bAudioInMuted)
			{
				channel.setMuted(true);
			}
			m_MediaChannels.add(channel);
		}

		if (null != m_sAudioOutCodec && !m_sAudioOutCodec.equals("None"))
		{
			MediaChannel channel = new MediaChannel(IMediaChannel.Type.Audio, IMediaChannel.Direction.In);
			channel.setCodec(m_sAudioOutCodec.toUpperCase());
			if (m_bAudioOutMuted)
			{
				channel.setMuted(true);
			}
			m_MediaChannels.add(channel);
		}
		if (null != m_sVideoInCodec && !m_sVideoInCodec.equals("None"))
		{
			MediaChannel channel = new MediaChannel(IMediaChannel.Type.Video, IMediaChannel.Direction.Out);
			channel.setCodec(m_sVideoInCodec.toUpperCase());
			if (m_bVideoInMuted)
			{
				channel.setMuted(true);
			}
			m_MediaChannels.add(channel);
		}

		if (null != m_sVideoOutCodec && !m_sVideoOutCodec.equals("None"))
		{
			MediaChannel channel = new MediaChannel(IMediaChannel.Type.Video, IMediaChannel.Direction.In);
			channel.setCodec(m_sVideoOutCodec.toUpperCase());
			if (m_bVideoOutMuted)
			{
				channel.setMuted(true);
			}
			m_MediaChannels.add(channel);
		}
		
		if (null != m_sContentInCodec && !m_sContentInCodec.equals("None"))
		{
			MediaChannel channel = new MediaChannel(IMediaChannel.Type.Content, IMediaChannel.Direction.Out);
			channel.setCodec(m_sContentInCodec.toUpperCase());
			m_MediaChannels.add(channel);
		}
		if (null != m_sContentOutCodec && !m_sContentOutCodec.equals("None"))
		{
			MediaChannel channel = new MediaChannel(IMediaChannel.Type.Content, IMediaChannel.Direction.In);
			channel.setCodec(m_sContentOutCodec.toUpperCase());
			m_MediaChannels.add(channel);
		}
	}

	/**
	 * Updates only the first channel with the given type and direction. If no such channel was
	 * built, for example because its codec was "None" or arrived after the list was built, the
	 * value is dropped.
	 */
	private void setMediaChannelProperty(IMediaChannel.Type nType, IMediaChannel.Direction nDirection, String sName, String sValue)
	{
		if (null == m_MediaChannels)
		{
			buildMediaChannels();
		}

		for (MediaChannel channel : m_MediaChannels)
		{
			if (channel.getType() == nType && channel.getDirection() == nDirection)
			{
				if (sName.equals("BW"))
				{
					// Bandwidths are divided by 1000 and rounded, so "384000" becomes 384 and
					// "1500" becomes 2. A non-numeric value throws NumberFormatException, as do
					// the integer parses below.
					float nValue = Float.parseFloat(sValue) / 1000.0f;
					channel.setBandwidth(Math.round(nValue));
				}
				else if (sName.equals("MaxBW"))
				{
					float nValue = Float.parseFloat(sValue) / 1000.0f;
					channel.setMaxBandwidth(Math.round(nValue));
				}
				else if (sName.equals("FRate"))
				{
					channel.setFrameRate(Integer.parseInt(sValue));
				}
				else if (sName.equals("TPack"))
				{
					channel.setTotalPacketCount(Integer.parseInt(sValue));
				}
				else if (sName.equals("PLoss"))
				{
					channel.setLostPacketCount(Integer.parseInt(sValue));
				}
				else if (sName.equals("OutOrdP"))
				{
					channel.setOutOfOrderPacketCount(Integer.parseInt(sValue));
				}
				else if (sName.equals("PicS"))
				{
					// Only "Custom" keeps its case; every other size is stored upper-cased.
					if (sValue.equals("Custom"))
					{
						channel.setVideoSize(sValue);
					}
					else
					{
						channel.setVideoSize(sValue.toUpperCase());
					}
				}
				break;
			}
		}
	}

	private String m_sPID;
	private String m_sConfGID;
	private String m_sName;
	private String m_sDialStr;
	private String m_sIP;
	private String m_sType;
	private String m_sCUID;
	private String m_sConnectionStatus;
	private String m_sAudioInCodec;
	private String m_sAudioOutCodec;
	private String m_sContentInCodec;
	private String m_sContentOutCodec;
	private String m_sVideoInCodec;
	private String m_sVideoOutCodec;
	private String m_sLID;
	private String m_sTPID;
	private String m_sVisibility;	
	private boolean m_bAudioInMuted;
	private boolean m_bAudioOutMuted;
	private boolean m_bVideoInMuted;
	private boolean m_bVideoOutMuted;
	private boolean m_bInvited;
	private boolean m_bPresenter;
	private boolean m_bLecturer;	
	private boolean m_bFECCEnabled;
	
	/**
	 * Null until setCallState is called or getCallState first derives a state from the connection
	 * status.
	 */
	private ICallStatus.State m_CallState;
	private ConfType m_ConfType;
	/**
	 * Null until first needed, then built from the codec and mute fields as they stand at that
	 * moment.
	 */
	private LinkedList<MediaChannel> m_MediaChannels;
}
