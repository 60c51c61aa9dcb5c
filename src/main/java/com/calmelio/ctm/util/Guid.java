/*
 * Holds a GUID as 32 slots, each one hex digit from 0 to 15. The slots are filled either from
 * random numbers or by parsing the braced form with dashes. The constructor and toString share the
 * same 8-4-4-4-12 layout, so toString of a parsed Guid gives back its input in upper case. equals
 * and hashCode work on the digit values.
 */
package com.calmelio.ctm.util;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Guid generator.
 */

public final class Guid
{
    /**
     * Pure binary data.
     */
    private byte[] bytes;

    public final static Guid GUIL_NULL = new Guid("{00000000-0000-0000-0000-000000000000}");

    /**
     * Guid size.
     */
    public static final int GUID_SIZE = 32;

    /**
     * Creates a new unique guid object.
     */
    public Guid()
    {
	    // create an array
	    this.bytes = new byte[GUID_SIZE];
	    
	    // prefer a secure generator, fall back to the plain one if unavailable
	    Random random = null;
	    try {
	    	// getInstance throws when this algorithm or provider is not available; the catch then
	    	// uses java.util.Random instead.
	    	random = SecureRandom.getInstance("SHA1PRNG", "SUN");
	    } catch (Exception e) {
	    	random = new Random(); 
	    }
		for (int i = 0; i < GUID_SIZE; i++) {
			// nextInt(16) yields 0 to 15, so each slot holds exactly one hex digit, which toString
			// prints as one character.
			this.bytes[i] = (byte) random.nextInt(16);
		}
	}

    /**
     * A null string fails at length() with a NullPointerException. Checking the length before any
     * charAt means short input raises NumberFormatException rather than an index error.
     */
    public Guid(String gid) throws NumberFormatException
    {
	    // 32 digits, two braces and four dashes make 38 characters.
	    if (gid.length() != GUID_SIZE + 6) {
	    	throw new NumberFormatException();
	    }
	    
	    // simple syntax validation
		if (gid.charAt(0) != '{' || //
		    gid.charAt(GUID_SIZE + 5) != '}' || //
		    gid.charAt(9) != '-' || //
		    gid.charAt(14) != '-' || //
		    gid.charAt(19) != '-' || //
		    gid.charAt(24) != '-') {
			throw new NumberFormatException();
		}
		
		this.bytes = new byte[GUID_SIZE];

		// The five loops copy positions 1-8, 10-13, 15-18, 20-23 and 25-36 into slots 0-7, 8-11,
		// 12-15, 16-19 and 20-31, skipping the dashes at 9, 14, 19 and 24. Each one-character
		// substring is parsed in base 16 in either case, so a non-hex character throws
		// NumberFormatException.
		for (int i = 1, j = 0; i <= 8; i++) {
	        this.bytes[j++] =  Byte.parseByte(gid.substring(i, i + 1), 16);
		}

		for (int i = 10, j = 8; i <= 13; i++) {
	        this.bytes[j++] =  Byte.parseByte(gid.substring(i, i + 1), 16);
		}

		for (int i = 15, j = 0x0C; i <= 18; i++) {
	        this.bytes[j++] =  Byte.parseByte(gid.substring(i, i + 1), 16);
		}
	
		for (int i = 20, j = 0x10; i <= 23; i++) {
    	    this.bytes[j++] =  Byte.parseByte(gid.substring(i, i + 1), 16);
		}

	    for (int i = 25, j = 0x14; i <= 36; i++) {
        	this.bytes[j++] =  Byte.parseByte(gid.substring(i, i + 1), 16);
	    }
	}
	
    /**
     * @return Pure binary data.
     */
    public byte[] getBytes()
    {
        // A copy is handed out so that changes made by the caller never alter this Guid.
        byte[] copy = new byte[GUID_SIZE];
        System.arraycopy(this.bytes, 0, copy, 0, GUID_SIZE);
        return copy;
    }

    /**
     * @return Guid as string.
     */
    @Override
    public String toString()
    {
	    StringBuilder sb = new StringBuilder(GUID_SIZE + 6);
	    sb.append('{');
	    // Each slot is 0 to 15, so toHexString gives exactly one character, lower case for a to f
	    // until toUpperCase runs at the end.
	    sb.append(Integer.toHexString(this.bytes[0  ])); sb.append(Integer.toHexString(this.bytes[1  ])); sb.append(Integer.toHexString(this.bytes[2  ])); sb.append(Integer.toHexString(this.bytes[3  ]));
	    sb.append(Integer.toHexString(this.bytes[4  ])); sb.append(Integer.toHexString(this.bytes[5  ])); sb.append(Integer.toHexString(this.bytes[6  ])); sb.append(Integer.toHexString(this.bytes[7  ]));
		sb.append('-');
		sb.append(Integer.toHexString(this.bytes[8  ])); sb.append(Integer.toHexString(this.bytes[9  ])); sb.append(Integer.toHexString(this.bytes[10 ])); sb.append(Integer.toHexString(this.bytes[11 ]));
		sb.append('-');
		sb.append(Integer.toHexString(this.bytes[12 ])); sb.append(Integer.toHexString(this.bytes[13 ])); sb.append(Integer.toHexString(this.bytes[14 ])); sb.append(Integer.toHexString(this.bytes[15 ]));
		sb.append('-');
		sb.append(Integer.toHexString(this.bytes[16 ])); sb.append(Integer.toHexString(this.bytes[17 ])); sb.append(Integer.toHexString(this.bytes[18 ])); sb.append(Integer.toHexString(this.bytes[19 ]));
		sb.append('-');
		sb.append(Integer.toHexString(this.bytes[20 ])); sb.append(Integer.toHexString(this.bytes[21 ])); sb.append(Integer.toHexString(this.bytes[22 ])); sb.append(Integer.toHexString(this.bytes[23 ]));
		// The last group has no dash, so slots 20-31 form its 12 digits, matching parsing
		// positions 25-36.
		sb.append(Integer.toHexString(this.bytes[24 ])); sb.append(Integer.toHexString(this.bytes[25 ])); sb.append(Integer.toHexString(this.bytes[26 ])); sb.append(Integer.toHexString(this.bytes[27 ]));
		sb.append(Integer.toHexString(this.bytes[28 ])); sb.append(Integer.toHexString(this.bytes[29 ])); sb.append(Integer.toHexString(this.bytes[30 ])); sb.append(Integer.toHexString(this.bytes[31 ]));
	    sb.append('}');
	    
	    return sb.toString().toUpperCase();
	}

	@Override
	public int hashCode() {
		int nHashCode = 0;
		for (int i = 0; i < GUID_SIZE; i++) {
			// Slots are placed in bits 0, 8, 16 and 24 in turn and XORed. For example, slot 0 =
			// 0xA and slot 1 = 0x3 give 0x30A. Since slots are never negative, no sign bits
			// spread.
			switch(i % 4) {
			case 0:
				nHashCode ^= this.bytes[i];
				break;
			case 1:
				nHashCode ^= this.bytes[i] << 8;
				break;
			case 2:
				nHashCode ^= this.bytes[i] << 16;
				break;
			case 3:
				nHashCode ^= this.bytes[i] << 24;
				break;
			}
		}
		
		return nHashCode;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		
		if (!(obj instanceof Guid))
			return false;
		
		Guid comp = (Guid)obj;
		for (int i = 0; i < GUID_SIZE; i++) {
			// Digit values are compared, so an upper-case and a lower-case spelling of the same
			// Guid are equal.
			if (this.bytes[i] != comp.bytes[i]) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Waits for Enter, then prints 100 newly generated Guids.
	 */
	public static void main(String args[]) {
		try {
			System.out.println("Press return to start...");
			System.in.read();
			System.out.println("Generating 100 guids");
			for (int i = 0; i < 100; i++) {
				System.out.println (new Guid());
			}
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
	}
}
