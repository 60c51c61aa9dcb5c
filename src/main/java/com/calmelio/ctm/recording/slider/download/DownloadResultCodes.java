/*
 * Result codes sent as the 2-byte short in slide download replies.
 */
package com.calmelio.ctm.recording.slider.download;

public enum DownloadResultCodes
{
	UNKNOWN((short) -1),
	OK((short) 0),
	SLIDE_NOT_FOUND((short) 1),
	SLIDE_READ_ERROR((short) 2);
	
	private final short code;
	
	private DownloadResultCodes(final short code)
	{
		this.code = code;
	}
	
	public short getCode()
	{
		return code;
	}

	/**
	 * Scans values() in order, so an unmatched short such as 5 gives UNKNOWN and never null.
	 */
	public static DownloadResultCodes lookupCode(final short code)
	{
		for (final DownloadResultCodes resultCode : values())
		{
			if (resultCode.code == code)
			{
				return resultCode;
			}
		}
		return UNKNOWN;
	}
}
