/*
 * Writes timestamped debug lines to a java.util.logging logger at FINE level, and also to
 * System.out when system properties read once at class load enable it. Each message is trimmed and
 * skipped if empty. It is then prefixed with the time and an optional from/to pair and sent to
 * both outputs.
 */
package com.calmelio.ctm.util;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Logger;

public final class DebugHelper
{
	/**
	 * SimpleDateFormat is not thread-safe, so every use is synchronized on this shared instance.
	 */
	private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-d HH:mm:ss.SS", Locale.US);
	
	public static Logger logger = Logger.getLogger("com.calmelio.ctm");

	// Debug messages also go to System.out when run with -Dctm.debug.system.out=true,
	// unless -Dctm.debug.handler=java.util.logging.Logger is set
	private static PrintStream out;
	static
	{
		String property = System.getProperty("ctm.debug.handler");
		if (null != property && property.equals("java.util.logging.Logger"))
		{
			out = null;
		}
		else if (StringUtils.getBooleanFromString(System.getProperty("ctm.debug.system.out"), false))
		{
			out = System.out;
		}
		else
		{
			out = null;
		}
	}
	public static void writeDebugMessage(String sMessage)
	{
		writeDebugMessage(null, null, sMessage);
	}
	
	public static void writeDebugMessage(String sFrom, String sTo, String sMessage)
	{
		if (null != sMessage)
		{
			String logMsg = sMessage.trim();
			if (logMsg.length() > 0)
			{
				StringBuilder sb = new StringBuilder();
				String sDate;
				synchronized (DATE_FORMAT)
				{
					sDate = DATE_FORMAT.format(new Date());
				}
				sb.append("[").append(sDate).append("] ");
				if (null != sFrom || null != sTo)
				{
					// If only one of sFrom and sTo is set, the other appears as the text null.
					sb.append(sFrom).append(" -> ").append(sTo).append(": ");
				}
				sb.append(logMsg);
				logMsg = sb.toString();
				if (null != out)
					out.println(logMsg);
				// The logger receives every message whatever the System.out setting; whether it
				// appears depends on the logger's level.
				logger.fine(logMsg);
			}
		}
	}
	
	public static void writeDebugMessage(String sFrom, String sTo, byte[] data)
	{
		try {
			// The bytes are decoded as UTF-8 before being logged like any other message.
			writeDebugMessage(sFrom, sTo, new String(data, "UTF-8"));
		} catch (UnsupportedEncodingException e) {}
	}
	
	private DebugHelper() {}
}
