package com.calmelio.ctm.conference;

/**
 * This interface wraps a participant channel.
 */
public interface IMediaChannel {
	/**
	 * This enumeration defines the different types of a media channel direction
	 */
	public enum Direction{In,Out};
	
	/**
	 * This enumeration defines the different types of a media channel
	 */
	public enum Type{Audio,Video,Content};
	
	/**
	 * This interface wraps media channel runtime statistics.
	 */
	public interface ExtendedInfo {
		int getBandwidth();
		String getCodec();
		int getFrameRate();
		/**
		 * Together with getTotalPacketCount this gives a loss ratio, for example 5 lost of 1000
		 * total is 0.5%.
		 */
		int getLostPacketCount();
		int getMaxBandwidth();
		int getTotalPacketCount();
		int getOutOfOrderPacketCount();
		String getVideoSize();
	}
	
	Direction getDirection();
	ExtendedInfo getExtendedInfo();
	Type getType();
	boolean isMuted();
}
