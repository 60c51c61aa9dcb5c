/*
 * Converts between Date values and several text forms: an HTTP-style GMT string, compact iCal
 * stamps, SQL-style timestamps and US-locale short and long styles, with stringToDate parsing them
 * back. Most formatters come as overloads taking no zone, a zone ID string or a TimeZone. The
 * string form is checked by isValidTimeZoneID and resolved by getTimeZone, which adds a few
 * hand-built zones to the JVM ones. Integer offsets shift a GMT calendar by that many
 * milliseconds, forward when formatting and backward when parsing. getAtomicTime separately
 * fetches the current GMT time from a list of servers.
 */
package com.calmelio.ctm.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * All members are static and the class holds no state. Each call builds its own Calendar and
 * DateFormat, so no formatter is shared between threads.
 */
public final class DateTimeUtils
{
	///////////////////////////////////////////////////////

	public static final String dateToHTTPString(Date date)
	{
		// The US locale keeps day and month names in English whatever the JVM default locale is.
		Locale locale = Locale.US;
		Calendar calendar = Calendar.getInstance(locale);
		TimeZone timezone = TimeZone.getTimeZone("GMT");
		DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", locale);
		df.setCalendar(calendar);
		
		// The zone must be set after setCalendar, because setCalendar replaces the calendar and
		// with it the zone. In the other order the output would use the default zone instead of
		// GMT.
		df.setTimeZone(timezone);

		return df.format(date);
	}
	
	///////////////////////////////////////////////////////

	public static final String dateToICalString(Date date)
	{
		// A null TimeZone makes the formatter use the JVM default zone.
		return dateToICalString(date, (TimeZone)null);
	}
	
	public static final String dateToICalString(Date date, String sTimeZoneID)
	{
		if (null == sTimeZoneID)
			return dateToICalString(date, (TimeZone)null);

		// An ID rejected by isValidTimeZoneID yields null rather than a GMT string, which is what
		// TimeZone.getTimeZone would fall back to for an unknown ID.
		if (isValidTimeZoneID(sTimeZoneID))
			return dateToICalString(date, getTimeZone(sTimeZoneID));
		else
			return null;
	}
	
	/**
	 * Builds yyyyMMdd'T'HHmmss by hand with each field zero-padded. A trailing Z is added only
	 * when the zone follows GMT rules. This is the compact form that stringToDate recognises by
	 * its lack of colons.
	 */
	public static final String dateToICalString(Date date, TimeZone timezone)
	{
		if (null == date)
			return null;

		Calendar calendar = new GregorianCalendar();
		if (null != timezone)
			calendar.setTimeZone(timezone);

		calendar.setTime(date);

		StringBuilder sb = new StringBuilder();
		String s;

		s = String.valueOf(calendar.get(Calendar.YEAR));
		// Pads the year to four digits, so year 987 gives 0987; a longer year is written in full.
		for (int i = 4; i > s.length(); i--)
			sb.append("0");
		sb.append(s);

		// Calendar months count from 0, so 1 is added: index 2 becomes 03.
		s = String.valueOf(calendar.get(Calendar.MONTH) + 1);
		if (1 == s.length())
			sb.append("0");
		sb.append(s);

		s = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		if (1 == s.length())
			sb.append("0");
		sb.append(s);

		sb.append("T");
		
		s = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
		if (1 == s.length())
			sb.append("0");
		sb.append(s);

		s = String.valueOf(calendar.get(Calendar.MINUTE));
		if (1 == s.length())
			sb.append("0");
		sb.append(s);

		s = String.valueOf(calendar.get(Calendar.SECOND));
		if (1 == s.length())
			sb.append("0");
		sb.append(s);

		// A null zone means the default zone, so a JVM running in GMT also gets the Z suffix.
		if (null == timezone)
			timezone = TimeZone.getDefault();
		if (timezone.hasSameRules(TimeZone.getTimeZone("GMT")))
			sb.append("Z");

		return sb.toString();
	}
	
	///////////////////////////////////////////////////////

	public static final String dateToLongString(Date date)
	{
		if (null == date)
			return null;

		// The long US style includes the zone name, which is why stringToDate treats a long-style
		// parse as carrying an explicit zone.
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, Locale.US);
		return df.format(date);
	}

	public static final String dateToLongString(Date date, String sTimeZoneID)
	{
		if (null == sTimeZoneID)
			return dateToLongString(date);

		if (isValidTimeZoneID(sTimeZoneID))
			return dateToLongString(date, getTimeZone(sTimeZoneID));
		else
			return null;
	}

	public static final String dateToLongString(Date date, TimeZone timezone)
	{
		if (null == date)
			return null;
		if (null == timezone)
			return dateToLongString(date);

		// The formatter's calendar carries the zone, so the date prints as wall time in that zone.
		Calendar c = new GregorianCalendar(timezone);
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, Locale.US);
		df.setCalendar(c);
		return df.format(date);
	}

	///////////////////////////////////////////////////////

	public static final String dateToShortString(Date date)
	{
		if (null == date)
			return null;

		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.US);
		return df.format(date);
	}

	/**
	 * timeZoneOffset is in milliseconds and is added to the instant before formatting in GMT, so
	 * an offset of 3600000 prints one hour later than GMT. stringToDate with an int offset undoes
	 * this by subtracting.
	 */
	public static final String dateToShortString(Date date, int timeZoneOffset)
	{
		if (null == date)
			return null;

		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.US);
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		df.setCalendar(cal);
		cal.setLenient(true);
		cal.setTime(date);
		// A zero offset leaves the instant unchanged, giving plain GMT output.
		if (0 != timeZoneOffset)
			cal.add(Calendar.MILLISECOND, timeZoneOffset);
		return df.format(cal.getTime());
	}

	/**
	 * A null Integer formats in the JVM default zone, not in GMT as a zero offset would.
	 */
	public static final String dateToShortString(Date date, Integer iTimeZoneOffset)
	{
		if (null != iTimeZoneOffset)
			return dateToShortString(date, iTimeZoneOffset.intValue());
		else
			return dateToShortString(date);
	}

	public static final String dateToShortString(Date date, String sTimeZoneID)
	{
		if (null == sTimeZoneID)
			return dateToShortString(date);

		if (isValidTimeZoneID(sTimeZoneID))
			return dateToShortString(date, getTimeZone(sTimeZoneID));
		else
			return null;
	}

	public static final String dateToShortString(Date date, TimeZone timezone)
	{
		if (null == date)
			return null;
		if (null == timezone)
			return dateToShortString(date);

		Calendar c = new GregorianCalendar(timezone);
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.US);
		df.setCalendar(c);

		return df.format(date);
	}

	///////////////////////////////////////////////////////

	public static final String dateToSQLString(Date date)
	{
		return dateToSQLString(date, (TimeZone)null);
	}

	public static final String dateToSQLString(Date date, String sTimeZoneID)
	{
		if (null == sTimeZoneID)
			return dateToSQLString(date, (TimeZone)null);

		if (isValidTimeZoneID(sTimeZoneID))
			return dateToSQLString(date, getTimeZone(sTimeZoneID));
		else
			return null;
	}

	/**
	 * Produces the dashed yyyy-MM-dd HH:mm:ss form that stringToDate parses, reading only up to
	 * the seconds.
	 */
	public static final String dateToSQLString(Date date, TimeZone timezone)
	{
		if (null == date)
			return null;

		// A null zone leaves the calendar in the JVM default zone.
		Calendar calendar = new GregorianCalendar();
		if (null != timezone)
			calendar.setTimeZone(timezone);

		calendar.setTime(date);

		StringBuilder sb = new StringBuilder();
		String s;

		s = String.valueOf(calendar.get(Calendar.YEAR));
		for (int i = 4; i > s.length(); i--)
			sb.append("0");
		sb.append(s);

		sb.append("-");

		s = String.valueOf(calendar.get(Calendar.MONTH) + 1);
		if (1 == s.length())
			sb.append("0");
		sb.append(s);

		sb.append("-");

		s = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		if (1 == s.length())
			sb.append("0");
		sb.append(s);

		sb.append(" ");

		s = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
		if (1 == s.length())
			sb.append("0");
		sb.append(s);

		sb.append(":");

		s = String.valueOf(calendar.get(Calendar.MINUTE));
		if (1 == s.length())
			sb.append("0");
		sb.append(s);

		sb.append(":");

		s = String.valueOf(calendar.get(Calendar.SECOND));
		if (1 == s.length())
			sb.append("0");
		sb.append(s);

		sb.append(".");

		// Always produce 000 milliseconds
		sb.append("000");

		return sb.toString();
	}
	
	///////////////////////////////////////////////////////

	public static final TimeZone getTimeZone(String sTimeZoneID)
	{
		if (null != sTimeZoneID)
		{
			// these time zones are defined explicitly instead of using the JVM data
			if (sTimeZoneID.equals("International Date Line West"))
			{
				// A fixed offset of minus 12 hours with no daylight saving.
				return new SimpleTimeZone(-12 * 60 * 60 * 1000, sTimeZoneID);
			}
			if (sTimeZoneID.equals("Mid-Atlantic"))
			{
				SimpleTimeZone tz = new SimpleTimeZone(-2 * 60 * 60 * 1000, sTimeZoneID);
				// A day-in-month of -1 with a weekday means the last such weekday. Saving
				// therefore runs from the last Sunday of March to the last Sunday of September,
				// switching at 02:00, on a base offset of minus 2 hours.
				tz.setStartRule(Calendar.MARCH, -1, Calendar.SUNDAY, 2 * 60 * 60 * 1000);
				tz.setEndRule(Calendar.SEPTEMBER, -1, Calendar.SUNDAY, 2 * 60 * 60 * 1000);
				return tz;
			}
			if (sTimeZoneID.equals("Australia/Hobart"))
			{
				SimpleTimeZone tz = new SimpleTimeZone(10 * 60 * 60 * 1000, sTimeZoneID);
				// Saving starts on the first Sunday of October at 02:00 and ends on the last
				// Sunday of March at 03:00, on a base offset of plus 10 hours.
				tz.setStartRule(Calendar.OCTOBER, 1, Calendar.SUNDAY, 2 * 60 * 60 * 1000);
				tz.setEndRule(Calendar.MARCH, -1, Calendar.SUNDAY, 3 * 60 * 60 * 1000);
				return tz;
			}
		}
		// Any other ID goes to the JVM lookup, which returns GMT for an unknown ID; callers in
		// this class check the ID first.
		return TimeZone.getTimeZone(sTimeZoneID);
	}
	
	public static final boolean isValidTimeZoneID(String sTimeZoneID)
	{
		if (null != sTimeZoneID)
		{
			// Every call scans the full list of JVM zone IDs with an exact, case-sensitive match.
			String[] sIDs = TimeZone.getAvailableIDs();
			for (int i = 0; i < sIDs.length; i++)
				if (sTimeZoneID.equals(sIDs[i]))
					return true;

			// the explicitly defined time zones are valid as well
			if (sTimeZoneID.equals("International Date Line West"))
			{
				return true;
			}
			if (sTimeZoneID.equals("Mid-Atlantic"))
			{
				return true;
			}
			if (sTimeZoneID.equals("Australia/Hobart"))
			{
				return true;
			}
		}
		
		return false;
	}
	
	///////////////////////////////////////////////////////
	
	public static final Date stringToDate(String sDateTime)
	{
		// Without a zone, fields are read in the JVM default zone unless the text names its own
		// zone.
		return stringToDate(sDateTime, (TimeZone)null);
	}

	public static final Date stringToDate(String sDateTime, int timeZoneOffset)
	{
		if (null == sDateTime)
			return null;

		// Reads the text as GMT wall time, then subtracts the offset. Text read as 12:00 with an
		// offset of 3600000 gives 11:00 GMT, which reverses dateToShortString with an int offset.
		Date date = stringToDate(sDateTime, TimeZone.getTimeZone("GMT"));
		if (null != date && 0 != timeZoneOffset)
		{
			// The calendar's zone does not matter here, because only a millisecond amount is added
			// to the instant.
			Calendar cal = new GregorianCalendar();
			cal.setLenient(true);
			cal.setTime(date);
			cal.add(Calendar.MILLISECOND, -timeZoneOffset);
			date = cal.getTime();
		}
		return date;
	}
	
	public static final Date stringToDate(String sDateTime, Integer iTimeZoneOffset)
	{
		if (null != iTimeZoneOffset)
			return stringToDate(sDateTime, iTimeZoneOffset.intValue());
		else
			return stringToDate(sDateTime, (TimeZone)null);
	}
	
	public static final Date stringToDate(String sDateTime, String sTimeZoneID)
	{
		if (null == sTimeZoneID)
			return stringToDate(sDateTime, (TimeZone)null);
		
		if (isValidTimeZoneID(sTimeZoneID))
			return stringToDate(sDateTime, getTimeZone(sTimeZoneID));
		else
			return null;
	}
	
	/**
	 * The shape of the text picks the parser. No colon means the compact iCal stamp, and a dash
	 * after the first character means the dashed SQL form. Anything else is tried against the US
	 * short, long and medium styles, in that order.
	 */
	public static final Date stringToDate(String sDateTime, TimeZone timezone)
	{
		if (null == sDateTime)
			return null;
		
		Calendar calendar = null;
		Date date = null;
		boolean bExplicitTZ = false;
		// Fixed positions for yyyyMMdd'T'HHmmss; the character at index 8 is skipped and never
		// checked. Text shorter than 15 characters lands in the IndexOutOfBounds catch and yields
		// null.
		if (sDateTime.indexOf(':') < 0)
		{
			try
			{
				int year = Integer.parseInt(sDateTime.substring(0, 4));
				if (year <= 0)
					return null;
				
				int month = Integer.parseInt(sDateTime.substring(4, 6));
				// Decrementing converts to the 0-based Calendar month, so month 00 is rejected.
				// The calendar is lenient by default, so month 13 or day 32 rolls over instead of
				// failing.
				if (--month < 0)
					return null;
				
				int day = Integer.parseInt(sDateTime.substring(6, 8));
				if (day <= 0)
					return null;
				
				int hour = Integer.parseInt(sDateTime.substring(9, 11));
				if (hour < 0)
					return null;
				
				int minute = Integer.parseInt(sDateTime.substring(11, 13));
				if (minute < 0)
					return null;
				
				int second = Integer.parseInt(sDateTime.substring(13, 15));
				if (second < 0)
					return null;
				
				// A trailing Z overrides any given zone and marks the zone as explicit, which
				// triggers the final re-parse when a zone was also given.
				if (sDateTime.endsWith("Z"))
				{
					calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
					bExplicitTZ = true;
				}
				else if (null != timezone)
				{
					calendar = new GregorianCalendar(timezone);
				}
				else
				{
					calendar = new GregorianCalendar();
				}

				calendar.set(year, month, day, hour, minute, second);
				// Milliseconds are cleared because set leaves that field at its value from the
				// calendar's creation time.
				calendar.set(Calendar.MILLISECOND, 0);
				
				date = calendar.getTime();
			}
			catch (NumberFormatException ex) { return null; }
			catch (IndexOutOfBoundsException ex) { return null; }
		}
		else if (sDateTime.indexOf('-') > 0)
		{
			try
			{
				// The fields are read in the given zone, or the JVM default zone when null, and
				// anything after the seconds is ignored.
				int year = Integer.parseInt(sDateTime.substring(0, 4));
				if (year <= 0)
					return null;
				
				// Positions assume yyyy-MM-dd HH:mm:ss; the separators at indexes 4, 7, 10, 13 and
				// 16 are not checked.
				int month = Integer.parseInt(sDateTime.substring(5, 7));
				if (--month < 0)
					return null;
				
				int day = Integer.parseInt(sDateTime.substring(8, 10));
				if (day <= 0)
					return null;
				
				int hour = Integer.parseInt(sDateTime.substring(11, 13));
				if (hour < 0)
					return null;
				
				int minute = Integer.parseInt(sDateTime.substring(14, 16));
				if (minute < 0)
					return null;
				
				int second = Integer.parseInt(sDateTime.substring(17, 19));
				if (second < 0)
					return null;
				
				int millisecond = 0;

				if (null != timezone)
					calendar = new GregorianCalendar(timezone);
				else
					calendar = new GregorianCalendar();
				calendar.set(year, month, day, hour, minute, second);
				calendar.set(Calendar.MILLISECOND, millisecond);
				
				date = calendar.getTime();
			}
			catch (NumberFormatException ex) { return null; }
			catch (IndexOutOfBoundsException ex) { return null; }
		}
		else
		{
			// With no zone the calendar stays null, and each formatter keeps its own default-zone
			// calendar.
			if (null != timezone)
			{
				calendar = new GregorianCalendar(timezone);
			}
			
			DateFormat df;
			try
			{
				df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.US);
				if (null != calendar)
					df.setCalendar(calendar);
				date = df.parse(sDateTime);
			}
			catch (ParseException ex1)
			{
				try
				{
					df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, Locale.US);
					if (null != calendar)
						df.setCalendar(calendar);
					date = df.parse(sDateTime);
					// The long US style includes a zone name, so a successful parse counts as an
					// explicit zone.
					bExplicitTZ = true;
				}
				catch (ParseException ex2)
				{
					try
					{
						df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);
						if (null != calendar)
							df.setCalendar(calendar);
						date = df.parse(sDateTime);
					}
					catch (ParseException ex3)
					{
						return null;
					}
				}
			}
		}
		
		// Only text that named its own zone, by Z or by the long style, is reprocessed. For other
		// text the given zone was already applied while reading the fields.
		if (null != date && bExplicitTZ && null != timezone)
		{
			// format the date in the given time zone and parse the result again
			return stringToDate(dateToLongString(date, timezone));
		}
		
		return date;
	}
	
	///////////////////////////////////////////////////////
	
	public static final long getAtomicTime(String ... server) throws IOException
	{
		// One GMT calendar is reused across servers. A successful parse sets every field from year
		// to millisecond, so nothing carries over from the current time.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT")); 

		IOException lastError = null;
		
		// Servers are tried in order and the first valid reply wins. An empty list skips the loop
		// and ends in the could-not-contact error.
		for (String s : server) {
		
			String sURL = "http://" + s + ":13";
			
			InputStreamReader in = null;
			try
			{
				in = new InputStreamReader(new URL(sURL).openConnection().getInputStream());
				
				StringBuilder sb = new StringBuilder(50);
				int i;
				char c;
				do
				{
					// Reads one character at a time up to and including the first asterisk; end of
					// stream before it counts as a failed server.
					i = in.read();
					if (-1 == i)
						throw new IOException("Invalid respose from time server");
					
					c = (char) i;
					sb.append(c);
				} while ('*' != c);
				
				String[] fields = sb.toString().trim().split(" ");
				// The reply must split on single spaces into exactly nine fields. Field 1 is a
				// yy-MM-dd date whose two-digit year is added to 2000, and field 2 is HH:mm:ss.
				if (9 == fields.length)
				{
					// date string
					String[] date = fields[1].split("-");
					cal.set(Calendar.YEAR, 2000 + Integer.parseInt(date[0]));
					cal.set(Calendar.MONTH, Integer.parseInt(date[1]) - 1);
					cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date[2]));
					
					// time string
					String[] time = fields[2].split(":");
					cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
					cal.set(Calendar.MINUTE, Integer.parseInt(time[1]));
					cal.set(Calendar.SECOND, Integer.parseInt(time[2]));
					cal.set(Calendar.MILLISECOND, 0);
					
					return cal.getTimeInMillis();
				}
				
				// A reply with the wrong field count moves on to the next server, keeping this
				// error in case no other server succeeds.
				lastError = new IOException("Invalid response from time server"); 
	
			}
			catch (IOException e) { 
				lastError = e;
			}
			finally
			{
				if (null != in)
					try { in.close(); } catch (IOException e) {}
			}
			
		}
	
		// Only the last server's failure is reported; earlier errors are dropped.
		if (null != lastError) 
			throw lastError;
		
		throw new IOException("Could not contact time server");
		
	}
}
