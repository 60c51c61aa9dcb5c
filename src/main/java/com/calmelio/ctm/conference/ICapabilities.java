/*
 * Declares a read-only, name-based view of a set of capabilities, together with the names and bit
 * values used to query it. The constants form groups: audio codecs, video and content codecs,
 * protocols, and further features such as streaming, DTMF, recording and lecture mode. In the
 * codec and protocol groups each BIT constant is a single power of two, so several can be OR-ed
 * into one int mask for hasCapabilities(String, int). The string constants fit the String and
 * Collection<String> parameters.
 */
package com.calmelio.ctm.conference;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface ICapabilities{
	public static final String AUDIO = "audio";
	public static final String AUDIOCODEC = "audiocodec";
	public static final String SIREN7_16K = "SIREN7.16K";
	public static final String SIREN7_24K = "SIREN7.24K";
	public static final String SIREN7_32K = "SIREN7.32K";
	public static final String G722_1_16K = "G722.1.16K";
	public static final String G722_1_24K = "G722.1.24K";
	public static final String G722_1_32K = "G722.1.32K";
	public static final String G722 = "G722";
	public static final String G711U_64K = "G711U.64K";
	public static final String G711A_64K = "G711A.64K";
	public static final String G723 = "G723";
	public static final String G729A = "G729A";
	public static final String G728 = "G728";
	public static final String ILBC_13K = "ILBC.13K";
	/**
	 * Audio codec bits occupy positions 0 to 12, one per codec; for example BIT_G722_64K |
	 * BIT_G711U_64K gives 64 + 128 = 192.
	 */
	public static final int BIT_SIREN7_16K = 1 << 0;
	public static final int BIT_SIREN7_24K = 1 << 1;
	public static final int BIT_SIREN7_32K = 1 << 2;
	public static final int BIT_G722_1_16K = 1 << 3;
	public static final int BIT_G722_1_24K = 1 << 4;
	public static final int BIT_G722_1_32K = 1 << 5;
	public static final int BIT_G722_64K = 1 << 6;
	public static final int BIT_G711U_64K = 1 << 7;
	public static final int BIT_G711A_64K = 1 << 8;
	public static final int BIT_G723 = 1 << 9;
	public static final int BIT_G729A = 1 << 10;
	public static final int BIT_G728 = 1 << 11;
	public static final int BIT_ILBC_13K = 1 << 12;
	/**
	 * MAXBIT_AUDIOCODEC equals the highest audio bit, 1 << 12 = 4096, so a mask with every audio
	 * bit set is (MAXBIT_AUDIOCODEC << 1) - 1 = 8191.
	 */
	public static final int MAXBIT_AUDIOCODEC = BIT_ILBC_13K;
	
	public static final String VIDEO = "video";
	public static final String VIDEOCODEC = "videocodec";
	public static final String CONTENTCODEC = "contentcodec";
	public static final String CONTINUOUS_PRESENCE = "continuouspresence";
	public static final String H261_QCIF = "H261.QCIF";
	public static final String H261_CIF = "H261.CIF";
	public static final String H261_CP4 = "H261.CP4";
	public static final String H263PLUS_SQCIF = "H263+.SQCIF";
	public static final String H263PLUS_QCIF = "H263+.QCIF";
	public static final String H263PLUS_CIF = "H263+.CIF";
	public static final String H263PLUS_FCIF = "H263+.FCIF";
	public static final String H263_SQCIF = "H263.SQCIF";
	public static final String H263_QCIF = "H263.QCIF";
	public static final String H263_CIF = "H263.CIF";
	public static final String H263_FCIF = "H263.FCIF";
	public static final String RTVIDEO = "RTVideo";
	public static final String H264_L1 = "H264.L1";
	public static final String H264_L11 = "H264.L11";
	public static final String H264_L12 = "H264.L12";
	public static final String H264_L13 = "H264.L13";
	public static final String H264_L2 = "H264.L2";
	public static final String H264_L21 = "H264.L21";
	public static final String H264_L22 = "H264.L22";
	public static final String H264_L3 = "H264.L3";
	public static final String H264_L31 = "H264.L31";
	public static final String H264_L32 = "H264.L32";
	public static final String H264_L4 = "H264.L4";
	public static final String H264_L41 = "H264.L41";
	public static final String H264_L42 = "H264.L42";
	public static final String H264_L5 = "H264.L5";
	public static final String H264_L51 = "H264.L51";
	public static final String H263PLUS_XGA = "H263+.XGA";
	/**
	 * Video bits restart at position 0, so the same number stands for different codecs in the
	 * audio and video groups; for example 1 << 0 is both BIT_SIREN7_16K and BIT_H261_QCIF.
	 */
	public static final int BIT_H261_QCIF = 1 << 0;
	public static final int BIT_H261_CIF = 1 << 1;
	public static final int BIT_H263PLUS_SQCIF = 1 << 2;
	public static final int BIT_H263PLUS_QCIF = 1 << 3;
	public static final int BIT_H263PLUS_CIF = 1 << 4;
	public static final int BIT_H263PLUS_FCIF = 1 << 5;
	public static final int BIT_H263_SQCIF = 1 << 6;
	public static final int BIT_H263_QCIF = 1 << 7;
	public static final int BIT_H263_CIF = 1 << 8;
	public static final int BIT_H263_FCIF = 1 << 9;
	public static final int BIT_H261_CP4 = 1 << 10;
	public static final int BIT_RTVIDEO = 1 << 12;
	public static final int BIT_H264_L1 = 1 << 13;
	public static final int BIT_H264_L11 = 1 << 14;
	public static final int BIT_H264_L12 = 1 << 15;
	public static final int BIT_H264_L13 = 1 << 16;
	public static final int BIT_H264_L2 = 1 << 17;
	public static final int BIT_H264_L21 = 1 << 18;
	public static final int BIT_H264_L22 = 1 << 19;
	public static final int BIT_H264_L3 = 1 << 20;
	public static final int BIT_H264_L31 = 1 << 21;
	public static final int BIT_H264_L32 = 1 << 22;
	public static final int BIT_H264_L4 = 1 << 23;
	public static final int BIT_H264_L41 = 1 << 24;
	public static final int BIT_H264_L42 = 1 << 25;
	public static final int BIT_H264_L5 = 1 << 26;
	public static final int BIT_H264_L51 = 1 << 27;
	public static final int BIT_H263PLUS_XGA = 1 << 28;
	/**
	 * MAXBIT_VIDEOCODEC is 1 << 28 = 268435456, so the video bits stay below the int sign bit at
	 * position 31 and any mask of them is a positive int.
	 */
	public static final int MAXBIT_VIDEOCODEC = BIT_H263PLUS_XGA;
	
	/**
	 * Protocol names keep the dotted ITU spelling, e.g. "H.323", while their BIT constants drop
	 * the dot.
	 */
	public static final String PROTOCOL = "protocol";
	public static final String H310 = "H.310";
	public static final String H320 = "H.320";
	public static final String H321 = "H.321";
	public static final String H322 = "H.322";
	public static final String H323 = "H.323";
	public static final String H324 = "H.324";
	public static final String POTS = "POTS";
	public static final String T120 = "T.120";
	public static final String SIP = "SIP";
	public static final String CUWEB = "CUWEB";
	public static final String CUDATA = "CUDATA";
	public static final String H239 = "H.239";
	public static final int BIT_H310 = 1 << 0;
	public static final int BIT_H320 = 1 << 1;
	public static final int BIT_H321 = 1 << 2;
	public static final int BIT_H322 = 1 << 3;
	public static final int BIT_H323 = 1 << 4;
	public static final int BIT_H324 = 1 << 5;
	public static final int BIT_POTS = 1 << 5;
	public static final int BIT_T120 = 1 << 6;
	public static final int BIT_SIP = 1 << 7;
	public static final int BIT_CUWEB = 1 << 8;
	public static final int BIT_CUDATA = 1 << 9;
	public static final int BIT_H239 = 1 << 10;
	/**
	 * MAXBIT_PROTOCOL is 1 << 10 = 1024.
	 */
	public static final int MAXBIT_PROTOCOL = BIT_H239;
	
	/**
	 * Feature names with no BIT constants; these are checked by string rather than by mask.
	 */
	public static final String STREAMING = "streaming";
	public static final String IPOWER = "ipower";
	public static final String DTMF = "dtmf";
	public static final String CTM_MICROSOFT_INTEGRATION = "CTM Microsoft Integration";
	public static final String CTM_LOTUS_INTEGRATION = "CTM IBM Lotus Integration";
	public static final String CTM_ROOM_SYSTEM = "CTM Group Conferencing";
	public static final String CTM_AUTOMATIC_DIAL_OUT = "CTM Automatic Dial Out";
	public static final String RECORDING = "Recording";
	public static final String LECTUREMODE = "LectureMode";

	/**
	 * Return the capability objects, a name-keyed map and the name set respectively.
	 */
	Collection<ICapability> getCapabilities();

	Map<String,ICapability> getCapabilitiesMap();

	ICapability getCapability(String sCapabilityName);

	Set<String> getCapabilityNames();

	/**
	 * Takes a capability name with an OR-ed mask of BIT constants, e.g. BIT_H323 | BIT_SIP = 16 +
	 * 128 = 144.
	 */
	boolean hasCapabilities(String sCapabilityName,int iBitMask);

	/**
	 * Collection variant of the mask check, taking value names such as H323 or SIP instead of
	 * bits.
	 */
	boolean hasCapabilities(String sCapabilityName,Collection<String> collection);

	boolean hasCapability(ICapability capability);

	boolean hasCapability(String sCapabilityName);

	boolean hasCapability(String sCapabilityName,String sValueName);

	boolean isEmpty();
}
