/*
 * Mutable IStreamMedia that keeps every stream value in a protected field, filled through one of
 * its constructors or through setters, with getters returning the fields unchanged. No constructor
 * sets the call rate, so it stays 0 until setCallRate is called. StreamingHelper.generateSDP reads
 * these values to build SDP text, so the codec and address fields decide which media lines it
 * writes or whether it throws.
 */
package com.calmelio.ctm.streaming;

public class StreamMedia implements IStreamMedia {
    /**
     * Destination address; generateSDP writes it to the SDP connection line and adds a TTL suffix
     * when it resolves to a multicast address.
     */
    protected String m_sAddress;
    protected String m_sMeetingID;
    protected int m_iVideoPort;
    protected int m_iAudioPort;
	protected int m_iDataPort;
    protected String m_sAudioCodec;
    protected String m_sVideoCodec;
	protected String m_sDataCodec;
    protected String m_sAudioURL;
    protected String m_sVideoURL;
	protected String m_sDataURL;
    /**
     * SDP origin address; when null, generateSDP uses the local host address instead.
     */
    protected String m_sSourceAddress;
    /**
     * Written verbatim after "a=" as one SDP line, but only when generateSDP builds an audio
     * session.
     */
    protected String m_sVideoStreamFormatParameters;
    /**
     * generateSDP appends this to a multicast connection address only when it is above 0 and the
     * caller is not the webcast servlet.
     */
    protected int m_iMulticastTTL;
    /**
     * Assigned only by setCallRate.
     */
    protected int m_iCallRate; 
    
    public StreamMedia() {
    }

    /**
     * Copies through the full constructor, so the copy's call rate is 0 whatever the source
     * reports. The format parameters are passed before the data codec to match that constructor's
     * parameter order.
     */
    public StreamMedia(IStreamMedia server) {
    	this(server.getAddress(), server.getMeetingID(), server.getAudioPort(), server.getVideoPort(), server.getDataPort(),
    			server.getAudioStreamURL(), server.getVideoStreamURL(), server.getDataStreamURL(),
    			server.getAudioCodec(), server.getVideoCodec(), server.getVideoStreamFormatParameters(), server.getDataCodec(), server.getSourceAddress(), server.getMulticastTTL());
    }

    /**
     * Leaves codecs, URLs, source address and format parameters null, and TTL and call rate 0. As
     * built, any generateSDP call on it throws IllegalArgumentException, because the audio or data
     * codec it needs is null.
     */
    public StreamMedia(String sAddress, String sMeetingID, int iAudioPort, int iVideoPort, int iDataPort) {
        m_sAddress = sAddress;
        m_sMeetingID = sMeetingID;
        m_iAudioPort = iAudioPort;
        m_iVideoPort = iVideoPort;
		m_iDataPort = iDataPort;
    }

    /**
     * The video format parameters come before the data codec in this argument list, unlike the
     * field order, so callers passing strings by position must keep that order.
     */
    public StreamMedia(String sAddress, String sMeetingID, int iAudioPort, int iVideoPort, int iDataPort, String sAudioStreamURL, String sVideoStreamURL, String sDataStreamURL, String sAudioCodec, String sVideoCodec, String sVideoStreamFormatParameters, String sDataCodec, String sSourceAddress, int iMulticastTTL) {
    	m_sAddress = sAddress;
    	m_sMeetingID = sMeetingID;
    	m_iAudioPort = iAudioPort;
    	m_iVideoPort = iVideoPort;
    	m_iDataPort = iDataPort;
    	m_sAudioURL = sAudioStreamURL;
   		m_sVideoURL = sVideoStreamURL;
   		m_sDataURL = sDataStreamURL;
    	m_sAudioCodec = sAudioCodec;
    	m_sVideoCodec = sVideoCodec;
    	m_sDataCodec = sDataCodec;
    	m_sSourceAddress = sSourceAddress;
    	m_sVideoStreamFormatParameters = sVideoStreamFormatParameters;
    	m_iMulticastTTL = iMulticastTTL;
    }

    /**
     * @param sAddress the address to set
     */
    public void setAddress(String sAddress) {
        this.m_sAddress = sAddress;
    }

    /**
     * @param sID the id to set
     */
    public void setMeetingID(String sID) {
        this.m_sMeetingID = sID;
    }

    public void setAudioPort(int iPort) {
        this.m_iAudioPort = iPort;
    }

	public void setAudioCodec(String sCodec) {
		this.m_sAudioCodec = sCodec;
	}

	public void setAudioStreamURL(String sURL) {
		m_sAudioURL = sURL;
	}

    public void setVideoPort(int iPort) {
        this.m_iVideoPort = iPort;
    }

	public void setVideoCodec(String sCodec) {
		this.m_sVideoCodec = sCodec;
	}

	public void setVideoStreamURL(String sURL) {
		m_sVideoURL = sURL;
	}

    public void setDataPort(int iPort) {
        this.m_iDataPort = iPort;
    }

	public void setDataCodec(String sCodec) {
		this.m_sDataCodec = sCodec;
	}

	public void setDataStreamURL(String sURL) {
		m_sDataURL = sURL;
	}

    /**
     * @param sSourceAddress the source address to set
     */
    public void setSourceAddress(String sSourceAddress) {
        m_sSourceAddress = sSourceAddress;
    }

	/**
	 * @param sVideoStreamFormatParameters the additional format parameters for the video stream
	 */
	public void setVideoStreamFormatParameters(String sVideoStreamFormatParameters) {
		m_sVideoStreamFormatParameters = sVideoStreamFormatParameters;
	}

    /**
     * @param iTTL the multicast TTL
     */
    public void setMulticastTTL(int iTTL) {
		m_iMulticastTTL = iTTL;
	}

    /**
     * @param iCallRate the call rate
     */
    public void setCallRate(int iCallRate) {
    	m_iCallRate = iCallRate;
    }

    /**
     * @return the address
     */
    public String getAddress() {
        return m_sAddress;
    }

    /**
     * @return the id
     */
    public String getMeetingID() {
        return m_sMeetingID;
    }

	public int getAudioPort() {
		return m_iAudioPort;
	}

	public int getDataPort() {
		return m_iDataPort;
	}

	public int getVideoPort() {
		return m_iVideoPort;
	}

	public String getAudioCodec() {
		return m_sAudioCodec;
	}

	public String getVideoCodec() {
		return m_sVideoCodec;
	}

	public String getDataCodec() {
		return m_sDataCodec;
	}

	public String getAudioStreamURL() {
		return m_sAudioURL;
	}

	public String getDataStreamURL() {
		return m_sDataURL;
	}

	public String getVideoStreamURL() {
		return m_sVideoURL;
	}

	/**
	 * @return the sSourceAddress
	 */
	public String getSourceAddress() {
		return m_sSourceAddress;
	}

	/**
	 * @return the additional format parameters for the video stream
	 */
	public String getVideoStreamFormatParameters() {
		return m_sVideoStreamFormatParameters;
	}

    /**
     * @return the multicast TTL
     */
    public int getMulticastTTL() {
		return m_iMulticastTTL;
	}

    /**
     * @return the rate
     */
    public int getCallRate() {
        return m_iCallRate;
    }
}
