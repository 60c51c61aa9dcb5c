/*
 * Builds the BER-encoded value of a virtual list view request control, which asks the server for a
 * window of a sorted result list. Each constructor calls the superclass with no value, then passes
 * either an offset with a content count or an assertion string, plus an optional context id, to
 * setEncodedValue and stores the bytes in the inherited value field.
 */
package com.calmelio.ctm.ldap;

import com.sun.jndi.ldap.BerEncoder;

import java.io.IOException;

import javax.naming.ldap.BasicControl;

/**
 * A class which implements the <code>VirtualListViewRequest</code> control.
 */
public final class VirtualListViewRequestControl extends BasicControl {

	private static final long serialVersionUID = -664087475284512794L;

	public static final String OID = Controls.VLV_REQUEST.toString();
	
	private static final int BY_OFFSET = 0;
	private static final int GREATER_THAN_OR_EQUAL = 1;

	public VirtualListViewRequestControl(int beforeCount, int afterCount,
			int offset, int contentCount, boolean criticality) throws IOException {
		super (OID,criticality,null);
		value = setEncodedValue(beforeCount, afterCount,
				offset, contentCount,null, null);
	}
	public VirtualListViewRequestControl(int beforeCount, int afterCount,
			int offset, int contentCount, byte[] contextID, boolean criticality) throws IOException {
		super (OID,criticality,null);
		value = setEncodedValue(beforeCount, afterCount,
				offset, contentCount,null, contextID);
	}

	public VirtualListViewRequestControl(int beforeCount, int afterCount,
			String greaterThanOrEqual, boolean criticality) throws IOException {
		super (OID,criticality,null);
		value = setEncodedValue(beforeCount, afterCount,
				-1, -1, greaterThanOrEqual, null);

	}

	public VirtualListViewRequestControl(int beforeCount, int afterCount,
			String greaterThanOrEqual, byte[] contextID,
			boolean criticality) throws IOException {
		super (OID,criticality,null);
		value = setEncodedValue(beforeCount, afterCount, -1, -1, greaterThanOrEqual, contextID);
	}
	
	/**
	 * For the call made by search with before 0, after 19, offset 41 and content count 0, this
	 * writes a sequence holding 0, 19 and the 0xa0 element with 41 and 0, and no context id.
	 */
	private byte[] setEncodedValue(int beforeCount, int afterCount,
			int offset, int contentCount,String greaterThanOrEqual, byte[] contextID)
			throws IOException {
		
		BerEncoder ber = new BerEncoder(32);
		
		ber.beginSeq(0x30);

		ber.encodeInt(beforeCount);
		ber.encodeInt(afterCount);

		// Exactly one target form is written: 0xa0 wraps the offset and content count, 0x81 holds
		// the assertion value as a primitive octet string.
		if (greaterThanOrEqual == null) {
			ber.beginSeq(0xa0);
			ber.encodeInt(offset);
			ber.encodeInt(contentCount);
			ber.endSeq();
		} else {
			ber.encodeString(greaterThanOrEqual, 0x81, true);
		}
		
		if (contextID != null) {
			// Tag 4 is the universal OCTET STRING tag.
			ber.encodeOctetString(contextID,4);
		}		
		ber.endSeq();
		
		return ber.getTrimmedBuf();
	}
}
