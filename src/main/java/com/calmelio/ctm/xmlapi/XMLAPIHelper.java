package com.calmelio.ctm.xmlapi;

import com.calmelio.ctm.util.StringUtils;
import com.calmelio.ctm.util.XmlBuilder;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.DatatypeConverter;

/**
 * XML API Helper static class. This class contains helper methods to be used in XML API implementation.
 *
 */
public final class XMLAPIHelper {

	/**
	 * Parses string value expected to be in Base-64 encoding and returns the corresponding UTF-8 string
	 *
	 * @param base64Value Base-64 encoded value to decode
	 * @return Parsed string
	 */
	public static final String parseBase64EncodedValue(final String base64Value) {
		try {
			// Any failure from the UTF-8 conversion is reported as an IOException. It is logged,
			// and null is returned to the caller.
			byte[] bytes = DatatypeConverter.parseBase64Binary(base64Value);
			return new String(bytes, "UTF-8");
		} catch (IOException e) {
			Logger.getLogger(XMLAPIHelper.class.getPackage().getName()).log(Level.SEVERE,
																			"Could not decode base-64 value", e);
			return null;
		}
	}

	/**
	 * Parses string value expected to be a "true" or "false" string. "1"/"0" values are allowed too
	 *
	 * @param value boolean value as a string
	 * @return Parsed boolean value. {@code false} is returned on failure
	 */
	public static final boolean parseBooleanValue(final String value) {
		try {
			// Only ClassCastException is caught. It is logged and mapped to false, and any other
			// exception reaches the caller.
			return StringUtils.getBooleanFromString(value);
		} catch (ClassCastException e) {
			Logger.getLogger(XMLAPIHelper.class.getPackage().getName()).log(Level.SEVERE,
																			"Could not decode boolean value", e);
			return false;
		}
	}

	/**
	 * Parses enum value of the specified class
	 *
	 * @param enumClass a class of the enum containing the value
	 * @param value string representation of enum value
	 * @return Successfully parsed enum value or {@code null} on failure
	 */
	public static final <T extends Enum<T>> T parseEnumValue(final Class<T> enumClass, final String value) {
		try {
			// The exact constant name is tried first. If that fails, the upper-cased value is
			// tried, so "active" can match ACTIVE. A null value throws NullPointerException, which
			// is not caught.
			return Enum.valueOf(enumClass, value);
		} catch (IllegalArgumentException e) {
			try {
				// Just in case. May be redundant
				return Enum.valueOf(enumClass, value.toUpperCase());
			} catch (IllegalArgumentException e1) {
				// The exception from the first attempt is logged, not the one from the upper-case
				// retry.
				Logger.getLogger(XMLAPIHelper.class.getPackage().getName()).log(Level.SEVERE,
																				"Invalid "
																					+ enumClass.getName()
																					+ " enum value: "
																					+ value, e);
				return null;
			}
		}
	}

	/**
	 * Converts string value into {@link java.lang.Integer} value
	 *
	 * @param value an integer in string representation
	 * @return Parsed Integer object or {@code null} if error occurred
	 */
	public static final Integer parseIntegerValue(final String value) {
		// Returns null on failure. A null input gives NumberFormatException and therefore null as
		// well.
		Integer iValue = null;
		try {
			iValue = Integer.valueOf(value);
		} catch (NumberFormatException e) {
			Logger.getLogger(XMLAPIHelper.class.getPackage().getName()).log(Level.SEVERE,
																			"Could not extract integer value from string: "
																				+ value,
																				e);
		}
		return iValue;
	}

	/**
	 * Converts string value into an {@code int} value. In the case of parsing error, 0 is returned
	 *
	 * @param value an integer value in string representation
	 * @return parsed int value or 0 in case of parsing error
	 */
	public static final int parseIntValue(final String value) {
		// Returns 0 on failure, which cannot be told apart from a parsed "0". Out-of-range input
		// such as "2147483648" also gives 0.
		int iValue = 0;
		try {
			iValue = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			Logger.getLogger(XMLAPIHelper.class.getPackage().getName()).log(Level.SEVERE,
																			"Could not extract integer value from string: "
																				+ value,
																				e);
		}
		return iValue;
	}

	/**
	 * Parses string representation of long value
	 *
	 * @param value string representation of long value
	 * @return Parsed long value
	 */
	public static final long parseLongValue(final String value) {
		// Returns 0 on bad, null or out-of-range input, the same way as parseIntValue.
		long lValue = 0;
		try {
			lValue = Long.parseLong(value);
		} catch (NumberFormatException e) {
			Logger.getLogger(XMLAPIHelper.class.getPackage().getName()).log(Level.SEVERE,
																			"Could not extract long value from string: "
																				+ value,
																				e);
		}
		return lValue;
	}

	/**
	 * Writes node with the value encoded by the Base-64 algorithm to be sent to the NH/CTM
	 *
	 * @param nodeName name of the node
	 * @param value node value
	 * @param xmlBuilder an XmlBuilder that stores the message
	 */
	public static final void writeBase64EncodedValue(final String nodeName, final String value,
			final XmlBuilder xmlBuilder) {
		try {
			// A null value throws NullPointerException, which is not caught. The IOException here
			// is the UTF-8 encoding error, which is not expected.
			String encodedValue = DatatypeConverter.printBase64Binary(value.getBytes("UTF-8"));
			xmlBuilder.writeNode(nodeName, encodedValue);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
