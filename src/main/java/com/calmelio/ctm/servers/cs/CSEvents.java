package com.calmelio.ctm.servers.cs;

/**
 * Cascade Server Events 
 * 
 */
public final class CSEvents {
	
	/**
	 * Holds constants only. CATEGORY values are single bits so they can be combined into a mask;
	 * CATEGORY_LOG uses bit 31, so its int value is negative.
	 */
	private CSEvents() {}

	//Warnings Base
	/** conference warning - user can't create new conference due to maximum conferences exceeded*/
	public static final int CATEGORY_WARNING                     = 0x00000001;

	//Server Base
	/** server related events*/
	public static final int CATEGORY_SERVER                      = 0x00000002;

	//Conference Base
	/** conference related events*/
	public static final int CATEGORY_CONFERENCE                  = 0x00000004;
	
	//Client Base
	/** user related events*/
	public static final int CATEGORY_CLIENT                      = 0x00000008;

	//Channel Base
	/** channel related events*/
	public static final int CATEGORY_CHANNEL                     = 0x00000010;

	//Network Base
	/** network related events*/
	public static final int CATEGORY_NETWORK                     = 0x00000020;

	//Control Base
	/** conference control related events*/
	public static final int CATEGORY_FLOOR_CONTROL               = 0x00000040;

	//Media (RTP/RTCP)
	/** media related events*/
	public static final int CATEGORY_MEDIA                       = 0x00000080;

	//ALARM Base
	/** alarm related events*/
	public static final int CATEGORY_WATCH_DOG                   = 0x00000100;
	
	//QoS Base
	/** Quality of Service rsvp related events*/
	public static final int CATEGORY_RSVP                        = 0x00000200;

	//Callout
	/** callout related events*/
	public static final int CATEGORY_CALLOUT                     = 0x00000400;

    /** billing events */
    public static final int CATEGORY_BILLING                     = 0x00000800;

    /** Video Recording Events */
    public static final int CATEGORY_VIDEO_RECORDING             = 0x00001000;

    /** Chat Recording Events */
    public static final int CATEGORY_CHAT                        = 0x00002000;

    //*************** STACK H.323  ***********************************/
    
	//H323 All Category
	/** auxilliary h323 stack related events*/
	public static final int CATEGORY_H323_RAW                    = 0x00010000;
	
    // H.323 Stack
	/** h323 stack related events*/
	public static final int CATEGORY_H323_STACK                  = 0x00020000;
	
	
	// H.323 Call (h.225.0)
	/** h323 call related events */
	public static final int CATEGORY_H323_CALL                   = 0x00040000;  
	
    // H.323 Call Signaling RAS
    public static final int CATEGORY_H323_CS_RAS                 = 0x00080000;
    
    // H.323 Channel	
	/** h323 channel related events */
	public static final int CATEGORY_H323_CHANNEL                = 0x00100000;

	// H.323 Control	
	/** h323 control related events */
	public static final int CATEGORY_H323_CONTROL                = 0x00200000; 
	
	// H.323 Conference
	public static final int CATEGORY_H323_CONFERENCE             = 0x00400000; 
	
	// H.323 GK RAS
	public static final int CATEGORY_H323_GK_RAS                 = 0x00800000;
	
	//XML WebCast
	/**xml cascade */
	public static final int CATEGORY_XML_CASCADE             = 0x02000000; 
	
	//H239
	/**xml h239 */
	public static final int CATEGORY_H239             = 0x4000000;
	
	// LOG
	public static final int CATEGORY_LOG                         = 0x80000000;

	//*************** EVENTS ***********************************/
	/** event that server is shutting down*/
	public final static int EVENT_SERVER_SHUTDOWN                   = 2001;
	
	/** event that conference was created*/
	public final static int EVENT_CONFERENCE_CREATED               = 3001;
	
	/** event that conference was destroyed*/
	public final static int EVENT_CONFERENCE_DESTROYED              = 3002;

	/** event that conference was cascaded*/
	public final static int EVENT_CONFERENCE_CASCADED              = 3003;

	/** event that conference cascade attempt was removed from cascader's list*/
	public final static int EVENT_CONFERENCE_CASCADE_REMOVED              = 3004;
	
	/** event that user join conference*/
	public final static int EVENT_CLIENT_JOINED                      = 4001;
	
	/** event that user left conference*/
	public final static int EVENT_CLIENT_LEFT                        = 4002;
	
	/** event that media was enabled in client*/
	public final static int EVENT_CLIENT_MEDIA_ENABLED               = 4003;

	/** event that media was disabled in client*/
	public final static int EVENT_CLIENT_MEDIA_DISABLED               = 4004;
	
	/** event that media was enabled in cascade go it's client*/
	public final static int EVENT_CLIENT_MEDIA_CAPABILITIES               = 4005;

	/** event that cascade call was listed in Master CS ctmconf and ready to offer members from master*/
	public final static int EVENT_CASCADE_READY_TO_LISTED               = 4006;
	
	/**
	 * Plain decimal codes are grouped by thousands under their heading: 2xxx server, 3xxx
	 * conference, 4xxx client, 5xxx media and network, 6xxx floor control, 9xxx watchdog and 13xxx
	 * video recording.
	 */
	public final static int EVENT_STREAM_STARTED					  	 = 4007;

	/**
	 * The 5xxx media and network codes are interleaved: 5001 and 5004 to 5006 are network, while
	 * 5002, 5003 and 5007 to 5011 are media.
	 */
	public final static int EVENT_CLIENT_MUTE_STATE_CHANGED			 = 4008;
	
	//Media

	/** event that a new media is ready to display for client*/
	public final static int EVENT_READY_TO_WATCH                  = 5002;
	
	/** event that a new media is ready to play for client*/
	public final static int EVENT_READY_TO_LISTEN                = 5003;

	/** event that a new media is ready for others to display*/
	public final static int EVENT_READY_TO_BE_WATCHED             = 5007;
	
	/** event that a new media is ready for others to play*/
	public final static int EVENT_READY_TO_BE_LISTENED_TO         = 5008;

	/** event that a media is lost for client (in the display channel)*/
	public final static int EVENT_CANNOT_WATCHE                 = 5009;
	
	/** event that a media is lost for client (in the play channel)*/
	public final static int EVENT_CANNOT_LISTEN               = 5010;
	
	/** event that a DTMF was intercepted */
	public final static int EVENT_DTMF                           = 5011;

	
	//* NETWORK Specific (RTP/RTCP \ STUN ) *//
   
	/** event that a RTP Gap detected for client  - RTP Gap may occur when RTP sequence number has a gap indicating loss of some packets */
	public final static int EVENT_RTP_GAP                          = 5001;

	/** event that a RTCP report from client show packet lost*/
	public final static int EVENT_RTP_PACKET_LOST              = 5004;
   
	/** event that a RTCP report from client show packet out of order*/
	public final static int EVENT_RTP_PACKET_OUT_OF_ORDER       = 5005;
     
	/** event that cusm concluded that a client lost its media for considerable time*/
	public final static int EVENT_CUSM_MEDIA_LOSS               = 5006;
     
	//* FLOOR CONTROL Specific  *//
	/** event that video rate of the parent is set in the child (all children will be notify)*/
	public final static int EVENT_NEW_VIDEO_RATE_RECV                	= 6001;
	
	/** event that video rate of the client is set in multicast authorizer (ceiling children will be notify)*/
	public final static int EVENT_NEW_VIDEO_RATE_SENT                	= 6002;
	
	/** event that a key frame requested was received @ stream process*/
	public final static int EVENT_KEYFRAME_REQUEST                	= 8001;
	
	/** event that a fast update was requested was issued by stream process*/
	public final static int EVENT_FAST_UPDATE_SENT                	= 8002;
	
	/**event that video is to be switch to client */
	public final static int EVENT_SWITCH_TO_CLIENT                    = 8003;

	/**event that key frame was detected*/
	public final static int EVENT_KEYFRAME_DETECTED                = 8004;

	/** event that capacity pruning was performed*/
	public final static int EVENT_PRUNED_VIDEO                		= 8005;

	/** event that video queue was erased after a period it was full*/
	public final static int EVENT_RURGED_VIDEO_QUEUE                		= 8006;

    /** event video switch to client that is not 'initiator' of the call */
    public final static int EVENT_VIDEO_SWITCHED              = 8008;

	//WatchDog
	/**Event that the Watch Dog reset server due to low resources*/
	public final static int EVENT_WATCH_DOG      			            = 9001;

	/**Event that server became too busy*/
	public final static int EVENT_RSVP      			            = 10001;

	/**Event that callout an alias status changed*/
	public final static int EVENT_CALLOUT_STATUS_CHANGED = 11004;

    /** Event video recording started.  Sent once the recording was really started (taking RTP profile into account) */
    public final static int EVENT_VIDEO_RECORDING_STARTED                        = 13001;
    /** Event video recording aborted due to an error */
	public final static int EVENT_VIDEO_RECORDING_ABORTED                        = 13002;
    /** Event video recording stopped when a member left the conference */
	public final static int EVENT_VIDEO_RECORDING_STOPPED                        = 13003;
    /** Event video recording started with content and there is a delay from the video */
	public final static int EVENT_VIDEO_RECORDING_CONTENT_DELAY                  = 13004;
    /** Event video recording media info event (codec id, bitrate, picture size etc) */
	public final static int EVENT_VIDEO_RECORDING_MEDIA_INFO                     = 13005;

    /** Event chat message received*/
	public final static int EVENT_CHAT_MESSAGE_RECEIVED                          = 140001;
    
	/** helper for logging of various CS itnernal events */
	public final static int EVENT_CS_LOG = 320001;
	
	//************ STACK EVENTS **************/
    public final static int EVENT_H323_RAW          = CATEGORY_H323_RAW | 0x001;
    /**
     * Stack events combine a category bit with a small code in the low bits, e.g.
     * CATEGORY_H323_STACK | 0x0002 = 0x00020002. Codes stay below 0x10000, the lowest H.323
     * category bit, so they never set another H.323 category bit.
     */
    public final static int EVENT_H323_RECEIVED     = CATEGORY_H323_STACK | 0x0001;
    public final static int EVENT_H323_SENT         = CATEGORY_H323_STACK | 0x0002;
    
    /**
     * Call codes run from 0x00040001 to 0x00040004, and OFFERED_UNRESOLVED differs from OFFERED
     * only in its low code.
     */
    public final static int EVENT_H323_NEW_CALL       =  CATEGORY_H323_CALL | 0x001;
    public final static int EVENT_H323_NEW_CALL_STATE       =  CATEGORY_H323_CALL | 0x002;
    public final static int EVENT_H323_CALL_OFFERED =  CATEGORY_H323_CALL | 0x0003;
    public final static int EVENT_H323_CALL_OFFERED_UNRESOLVED =  CATEGORY_H323_CALL | 0x0004;
   
    /**
     * Codes 1 to 3 are sent and 4 to 6 received, both in request, reject, confirm order; e.g. RJ
     * received is 0x00080005.
     */
    public final static int EVENT_H323_CS_RQ_SENT =  CATEGORY_H323_CS_RAS | 0x001;
    public final static int EVENT_H323_CS_RJ_SENT =  CATEGORY_H323_CS_RAS | 0x002;
    public final static int EVENT_H323_CS_CF_SENT =  CATEGORY_H323_CS_RAS | 0x003;
    
    public final static int EVENT_H323_CS_RQ_RECEIVED =  CATEGORY_H323_CS_RAS | 0x004;
    public final static int EVENT_H323_CS_RJ_RECEIVED =  CATEGORY_H323_CS_RAS | 0x005;
    public final static int EVENT_H323_CS_CF_RECEIVED =  CATEGORY_H323_CS_RAS | 0x006;

    /**
     * Channel codes run from 0x00100001 to 0x00100004: open, close, flow and state.
     */
    public final static int EVENT_H323_MEDIA_OPEN =  CATEGORY_H323_CHANNEL | 0x001;
    public final static int EVENT_H323_MEDIA_CLOSE =  CATEGORY_H323_CHANNEL | 0x002;
    public final static int EVENT_H323_MEDIA_FLOW =  CATEGORY_H323_CHANNEL | 0x003;
    public final static int EVENT_H323_MEDIA_STATE =  CATEGORY_H323_CHANNEL | 0x004;
    
    public final static int EVENT_H323_CALL_CONTROL =  CATEGORY_H323_CONTROL | 0x001;
    
    /**
     * Only the low code separates sent (1) from received (2).
     */
    public final static int EVENT_H323_CONF_SENT =  CATEGORY_H323_CONFERENCE | 0x001;
    public final static int EVENT_H323_CONF_RECEIVED =  CATEGORY_H323_CONFERENCE | 0x002;
    
    // H.323 GK RAS	
    public final static int H323_GK_RAS_BASE = 800000;
	
	/**
	 * GK RAS events are the decimal base 800000 plus an offset, not the CATEGORY_H323_GK_RAS bit
	 * (0x00800000, which is 8388608). ARQ received is therefore 800001, and the range ends at
	 * 800032.
	 */
	public static final int EVENT_H323_GK_ARQ_RECEIVED   = (H323_GK_RAS_BASE + 1);
	public static final int EVENT_H323_GK_RRQ_RECEIVED   = (H323_GK_RAS_BASE + 2);
	public static final int EVENT_H323_GK_LRQ_RECEIVED   = (H323_GK_RAS_BASE + 3);
	public static final int EVENT_H323_GK_DRQ_RECEIVED   = (H323_GK_RAS_BASE + 4);
	public static final int EVENT_H323_GK_BRQ_RECEIVED   = (H323_GK_RAS_BASE + 5);
	public static final int EVENT_H323_GK_URQ_RECEIVED   = (H323_GK_RAS_BASE + 6);
	
	/**
	 * Offsets 7 to 10 are requests sent; ARQ and RRQ have no sent form.
	 */
	public static final int EVENT_H323_GK_LRQ_SENT   = (H323_GK_RAS_BASE + 7);
	public static final int EVENT_H323_GK_DRQ_SENT   = (H323_GK_RAS_BASE + 8);
	public static final int EVENT_H323_GK_BRQ_SENT   = (H323_GK_RAS_BASE + 9);
	public static final int EVENT_H323_GK_URQ_SENT   = (H323_GK_RAS_BASE + 10);

	/**
	 * Offsets 11 to 16 are confirms sent, one per request type in ARQ, RRQ, LRQ, DRQ, BRQ, URQ
	 * order.
	 */
	public static final int EVENT_H323_GK_ACF_SENT   = (H323_GK_RAS_BASE + 11);
	public static final int EVENT_H323_GK_RCF_SENT   = (H323_GK_RAS_BASE + 12);
	public static final int EVENT_H323_GK_LCF_SENT   = (H323_GK_RAS_BASE + 13);
	public static final int EVENT_H323_GK_DCF_SENT   = (H323_GK_RAS_BASE + 14);
	public static final int EVENT_H323_GK_BCF_SENT   = (H323_GK_RAS_BASE + 15);
	public static final int EVENT_H323_GK_UCF_SENT   = (H323_GK_RAS_BASE + 16);

	/**
	 * Offsets 17 to 20 are confirms received, only for the four request types that are also sent.
	 */
	public static final int EVENT_H323_GK_LCF_RECEIVED   = (H323_GK_RAS_BASE + 17);
	public static final int EVENT_H323_GK_DCF_RECEIVED   = (H323_GK_RAS_BASE + 18);
	public static final int EVENT_H323_GK_BCF_RECEIVED   = (H323_GK_RAS_BASE + 19);
	public static final int EVENT_H323_GK_UCF_RECEIVED   = (H323_GK_RAS_BASE + 20);

	/**
	 * Offsets 21 to 26 are rejects sent, in the same order as the confirms sent.
	 */
	public static final int EVENT_H323_GK_ARJ_SENT   = (H323_GK_RAS_BASE + 21);
	public static final int EVENT_H323_GK_RRJ_SENT   = (H323_GK_RAS_BASE + 22);
	public static final int EVENT_H323_GK_LRJ_SENT   = (H323_GK_RAS_BASE + 23);
	public static final int EVENT_H323_GK_DRJ_SENT   = (H323_GK_RAS_BASE + 24);
	public static final int EVENT_H323_GK_BRJ_SENT   = (H323_GK_RAS_BASE + 25);
	public static final int EVENT_H323_GK_URJ_SENT   = (H323_GK_RAS_BASE + 26);

	/**
	 * Offsets 27 to 30 are rejects received, matching the confirms received.
	 */
	public static final int EVENT_H323_GK_LRJ_RECEIVED   = (H323_GK_RAS_BASE + 27);
	public static final int EVENT_H323_GK_DRJ_RECEIVED   = (H323_GK_RAS_BASE + 28);
	public static final int EVENT_H323_GK_BRJ_RECEIVED   = (H323_GK_RAS_BASE + 29);
	public static final int EVENT_H323_GK_URJ_RECEIVED   = (H323_GK_RAS_BASE + 30);

    /**
     * Non-message events follow the RAS groups at offsets 31 and 32, so a new one would take 33.
     */
    public static final int EVENT_H323_UNRESOLVED_ALIAS    = (H323_GK_RAS_BASE + 31);
    
	public static final int EVENT_H323_MAXALLOWED    = (H323_GK_RAS_BASE + 32);

    //************ XML WebCast EVENTS **************/
	/**event xml connected*/
	public final static int EVENT_XML_CASCADE_CONNECTED =  CATEGORY_XML_CASCADE | 0x001;

	/**event xml updatecsinstance*/
	public final static int EVENT_XML_CASCADE_SENT =  CATEGORY_XML_CASCADE | 0x002;

	/**event xml connection received*/
	public final static int EVENT_XML_CASCADE_RECEIVED =  CATEGORY_XML_CASCADE | 0x003;

	/**event xml disconnected*/
	public final static int EVENT_XML_CASCADE_DISCONNECTED =  CATEGORY_XML_CASCADE | 0x004;

    //************ H.239 Events **************//
	public static final int EVENT_H239_TOKEN_REQUEST   = CATEGORY_H239 | 0x1;
	/**
	 * H.239 codes are CATEGORY_H239 | 1 to 6, e.g. TOKEN_RESPONSE = 0x04000002.
	 */
	public static final int EVENT_H239_TOKEN_RESPONSE   = CATEGORY_H239 | 0x2;
	public static final int EVENT_H239_TOKEN_RELEASE   = CATEGORY_H239 | 0x3;
	public static final int EVENT_H239_FLOW_CONTROL_RELEASE_REQUEST   = CATEGORY_H239 | 0x4;
	public static final int EVENT_H239_FLOW_CONTROL_RELEASE_RESPONSE   = CATEGORY_H239 | 0x5;
	public static final int EVENT_H239_TOKEN_INDICATE_OWNER   = CATEGORY_H239 | 0x6;
}
