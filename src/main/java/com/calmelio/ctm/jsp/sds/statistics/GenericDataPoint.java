/*
 * Holds one immutable sample: a timestamped array of short values, copied when stored and again
 * when read so no caller shares the stored array.
 */
package com.calmelio.ctm.jsp.sds.statistics;

import java.util.Arrays;

public class GenericDataPoint implements IStatisticDataPoint
{
	private short[] m_Numbers;
	private long m_Timestamp;
	
	public GenericDataPoint(short[] number, long timestamp)
	{
		m_Numbers = Arrays.copyOf(number, number.length);
		m_Timestamp = timestamp;
	}
	
	public GenericDataPoint(short[] number)
	{
		this(number, System.currentTimeMillis());
	}
	
	@Override
	public short[] getData() { return Arrays.copyOf(m_Numbers, m_Numbers.length); }

	@Override
	public long getTimestamp() { return m_Timestamp; }
}
