package com.calmelio.ctm.ldap;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * User attributes
 */
public enum DirectoryAttributes {

	/** Distinguished Name */
	DN,

	/** Common Name */
	ATTR_COMMONNAME,

	/** User Name */
	ATTR_NAME,

	/** First Name */
	ATTR_FIRSTNAME,

	/** Last Name */
	ATTR_LASTNAME,

	/** E-mail */
	ATTR_EMAIL,

	/** Phone Number */
	ATTR_PHONE,

	/** Mobile Number */
	ATTR_MOBILE,

	/** Other Phone Number */
	ATTR_OTHERPHONE,

	/** IP Phone Number */
	ATTR_IP,

	/** User display name */
	ATTR_DISPLAYNAME,

	/** User SIP URI */
	ATTR_SIP,

	/** Authentication plugin */
	AUTHPLUGIN,
	
	/** GUID */
	OBJECT_GUID;
	
	/**
	 * Helper method that connverts Directory Attributes enum set into a long number
	 * where each bit represents if the enum value is in the list
	 * 
	 * @param attrs	list of attributes
	 * @return a long number when set bits represent attributes
	 */
	public static long convertToBits(final EnumSet<DirectoryAttributes> attrs) {
		// Bit n is set for the constant with ordinal n: {DN, ATTR_NAME} gives 1 | 4 = 5.
		// Reordering or inserting constants changes stored values, and only 64 constants fit in a
		// long.
		if (attrs == null) throw new NullPointerException("attrs cannot be null");
		long l = 0;
		for (DirectoryAttributes b : attrs) {
			l |= (1L << b.ordinal());
		}
		return l;
	}
	
	/**
	 * Helper method that connverts a long number to a list of Directory Attributes 
	 * 
	 * @param bits	long number where each bit represents an attribute
	 * @return a corresponding {@link DirectoryAttributes} set
	 */	
	public static EnumSet<DirectoryAttributes> convertToEnumSet(final long bits) {
		List<DirectoryAttributes> attrs = new ArrayList<>(Long.bitCount(bits));
		long unseen = bits, last = 0;
		DirectoryAttributes [] arr = DirectoryAttributes.values();
		while (unseen != 0) {
			// x & -x isolates the lowest set bit, so 5 yields 1 (DN) and then 4 (ATTR_NAME). A set
			// bit at or above the constant count throws ArrayIndexOutOfBoundsException.
			last = unseen & (-unseen);
			unseen -= last;
			attrs.add(arr[Long.numberOfTrailingZeros(last)]);
		}
		// EnumSet.copyOf rejects an empty collection, so bits == 0 needs noneOf.
		return attrs.isEmpty() ? EnumSet.<DirectoryAttributes>noneOf(DirectoryAttributes.class) : EnumSet.copyOf(attrs);
	}
	
}
