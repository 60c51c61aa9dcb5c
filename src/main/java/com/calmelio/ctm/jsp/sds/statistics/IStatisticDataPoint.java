/*
 * Contract for one sample: its time and its series values.
 */
package com.calmelio.ctm.jsp.sds.statistics;

public interface IStatisticDataPoint
{
	public long getTimestamp();
	
	public short[] getData();
}
