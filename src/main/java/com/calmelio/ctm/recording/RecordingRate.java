package com.calmelio.ctm.recording;

/**
 * Provides a convenient way to map a literal string of a rate number
 * with an enumerated Rate constant 
 *
 */
public enum RecordingRate {
	/**
	 * Lookups build the constant name as "RATE_" plus the digits, so every rate constant must keep
	 * that exact naming. RATE_UNDEFINED has a null rate string and a null codec. Several rates
	 * share one codec level.
	 */
	RATE_UNDEFINED(null, null), RATE_128("128", "H264.L13"), RATE_192("192", "H264.L13"), RATE_256("256", "H264.L13"), RATE_384("384", "H264.L21"), RATE_448(
			"448", "H264.L21"), RATE_512("512", "H264.L3"), RATE_768("768", "H264.L31"), RATE_1024("1024", "H264.L31"), RATE_1280("1280", "H264.L31"), RATE_1472(
			"1472", "H264.L31"), RATE_2048("2048", "H264.L31"), RATE_3072("3072", "H264.L31"), RATE_4096("4096", "H264.L31");

	private final String	rateString;
	private final String	codec;

	private RecordingRate(String rateString, String codec) {
		this.rateString = rateString;
		this.codec = codec;
	}

	/**
	 * Returns a String representation of a rate.
	 * 
	 * @return the rate represented by the enum constant.
	 */
	public String getRateString() {
		return rateString;
	}
	
	/**
	 * Returns the codec corresponding to this rate.
	 * 
	 * @return the codec represented by the enum constant, or <code>null</code>
	 *         in case of an undefined rate constant.
	 */
	public String getCodec() {
		return codec;
	}

	/**
	 * Returns a Rate constant given a string representation of a rate.
	 * 
	 * @param rateString the string representation of a rate.
	 * @return a Rate constant corresponding to the given string representation,
	 * 		   or {@link RecordingRate#RATE_UNDEFINED} in case of an unknown string.
	 */
	public static RecordingRate getByRateString(String rateString) {
		RecordingRate rate;
		try {
			// For example, "384" gives RATE_384, whose codec is "H264.L21". A null argument
			// becomes "RATE_null" and maps to RATE_UNDEFINED. Strings with spaces or leading zeros
			// also map to RATE_UNDEFINED, while "UNDEFINED" itself matches RATE_UNDEFINED.
			rate = RecordingRate.valueOf("RATE_" + rateString);
		} catch (IllegalArgumentException e) {
			rate = RecordingRate.RATE_UNDEFINED;
		}

		return rate;
	}

	/**
	 * Returns a Rate constant given a literal int matching a Rate value.
	 * 
	 * @param rateInt the int value of a rate.
	 * @return a Rate constant corresponding to the given int, or
	 * 		   {@link RecordingRate#RATE_UNDEFINED} in case of an unknown int.
	 */
	public static RecordingRate getByRateInt(int rateInt) {
		RecordingRate rate;
		try {
			// A negative value such as -128 becomes "RATE_-128", which matches no constant and
			// maps to RATE_UNDEFINED.
			rate = RecordingRate.valueOf("RATE_" + String.valueOf(rateInt));
		} catch (IllegalArgumentException e) {
			rate = RecordingRate.RATE_UNDEFINED;
		}

		return rate;
	}
}
