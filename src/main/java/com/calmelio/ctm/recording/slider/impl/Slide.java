/*
 * Holds one slide's index, file name and timestamp as plain mutable fields, and orders slides
 * through compareTo by their index alone.
 */
package com.calmelio.ctm.recording.slider.impl;

import com.calmelio.ctm.recording.slider.ISlide;

/**
 * One slide of a slider session; slides order by their index only.
 */
public class Slide implements ISlide
{
	private int		m_Index;
	private String	m_FileName;
	private long	m_Timestamp;

	public Slide()
	{
	}

	public Slide(int index, String fileName, long timestamp)
	{
		m_Index = index;
		m_FileName = fileName;
		m_Timestamp = timestamp;
	}

	public int getIndex()
	{
		return m_Index;
	}

	public void setIndex(int index)
	{
		m_Index = index;
	}

	public String getFileName()
	{
		return m_FileName;
	}

	public void setFileName(String fileName)
	{
		m_FileName = fileName;
	}

	public long getTimestamp()
	{
		return m_Timestamp;
	}

	public void setTimestamp(long timestamp)
	{
		m_Timestamp = timestamp;
	}

	public int compareTo(ISlide other)
	{
		// Integer.compare avoids the overflow that subtracting indexes would hit, for example with
		// -2147483648 and 1, and two slides with equal indexes compare as 0 even when their file
		// names or timestamps differ.
		return Integer.compare(m_Index, other.getIndex());
	}
}
