/*
 * Renders a subclass's data points into graph image bytes through LineGraph and caches the result.
 * The cache keeps the image size and a snapshot of the data it was built from, and is rebuilt when
 * either differs. Reads check the cache under the inherited read lock, and rebuilds happen under
 * the write lock. When the style enables slicing, the same rebuild also stores a main, fill and
 * end slice, which the slice getters return as copies.
 */
package com.calmelio.ctm.jsp.sds.statistics;

import com.calmelio.ctm.jsp.sds.statistics.graph.GraphStyle;
import com.calmelio.ctm.jsp.sds.statistics.graph.LineGraph;
import com.calmelio.ctm.util.Lockable;

import java.awt.Dimension;
import java.io.IOException;
import java.util.Collection;
import java.util.logging.Logger;

public abstract class Graphable extends Lockable
{
	private byte[]	m_CachedGraphImage;
	private Dimension			m_CachedImageSize;
	/**
	 * Snapshot of getData() taken at the last rebuild; a later getData() result is compared with
	 * it element by element to decide whether the cache is stale.
	 */
	private Collection<IStatisticDataPoint> m_GraphData;
	private byte[]				m_CachedSliceMain;
	private byte[]				m_CachedSliceFill;
	private byte[]				m_CachedSliceEnd;
	
	protected final Logger LOGGER = Logger.getLogger(StatisticMonitor.class.getPackage().getName());
	
	abstract public GraphStyle getGraphStyle();
	
	abstract public void setGraphStyle(GraphStyle style);
	
	abstract Collection<IStatisticDataPoint> getData();
	
	public byte[] getGraphImage() throws IOException
	{
		return getGraphImage(getGraphStyle().getImageSize());
	}
	
	public byte[] getMainSlice() throws IOException
	{
		// A stale cache is rebuilt first, at the style's current size, so the slice returned
		// matches the current data.
		if (!isCachedImgCurrent()) getGraphImage();
		m_ReadLock.lock();
		try
		{
			return m_CachedSliceMain.clone();
		}
		finally
		{
			m_ReadLock.unlock();
		}
	}
	
	public byte[] getEndSlice() throws IOException
	{
		if (!isCachedImgCurrent()) getGraphImage();
		m_ReadLock.lock();
		try
		{
			return m_CachedSliceEnd.clone();
		}
		finally
		{
			m_ReadLock.unlock();
		}
	}
	
	public byte[] getFillSlice() throws IOException
	{
		if (!isCachedImgCurrent()) getGraphImage();
		m_ReadLock.lock();
		try
		{
			return m_CachedSliceFill.clone();
		}
		finally
		{
			m_ReadLock.unlock();
		}
	}
	
	private boolean isCachedImgCurrent()
	{
		return isCachedImgCurrent(getGraphStyle().getImageSize());
	}

	private boolean isCachedImgCurrent(Dimension currentDimension)
	{
		// The null check comes first because the size and data fields stay unset until the first
		// rebuild.
		return (null != m_CachedGraphImage && m_CachedImageSize.equals(currentDimension) && m_GraphData.equals(getData()));		
	}
	
	public byte[] getGraphImage(Dimension imageSize) throws IOException
	{
		// With caching off, every call renders anew and neither reads nor updates the cached
		// fields.
		if (getGraphStyle().isCacheDisabled())
		{
			return getGraphImage(getGraphStyle());
		}
		
		m_ReadLock.lock();
		try
		{
			if (isCachedImgCurrent(imageSize))
			{
				LOGGER.fine("Graphable: serving cached image");
				return m_CachedGraphImage;
			}
		}
		finally
		{
			m_ReadLock.unlock();
		}
		
		// A read lock cannot be upgraded, so it is released and the write lock taken; the stale
		// test is then repeated because another thread may have rebuilt in between.
		m_WriteLock.lock();
		try
		{
			// re-check under the write lock, another thread may have rebuilt the image meanwhile
			Collection<IStatisticDataPoint> currentData = getData();
			if (null == m_CachedGraphImage || !m_CachedImageSize.equals(imageSize) || !m_GraphData.equals(currentData))
			{
				LOGGER.fine("Graphable: getting fresh image");
				// The size is written into the style before rendering because LineGraph takes its
				// dimensions from the style.
				getGraphStyle().setImageSize(imageSize);
				m_CachedImageSize = imageSize;
				m_GraphData = currentData;
				
				if (getGraphStyle().isImageSlicingEnabled())
				{
					// Slice array layout: index 0 is the full image, then main, fill and end.
					final byte[][] slices = getGraphImageSlices(getGraphStyle());
					m_CachedGraphImage = slices[0];
					m_CachedSliceMain = slices[1];
					m_CachedSliceFill = slices[2];
					m_CachedSliceEnd = slices[3];
				}
				else
				{
					m_CachedGraphImage = getGraphImage(getGraphStyle());					
				}
			}
			else
			{
				LOGGER.fine("Graphable: serving cached image");
			}
			return m_CachedGraphImage;
		}
		catch (Throwable e)
		{
			throw new IOException("failed to build image", e);
		}
		finally
		{
			m_WriteLock.unlock();
		}
	}
	
	private byte[][] getGraphImageSlices(GraphStyle style) throws IOException
	{
		LineGraph lg = new LineGraph(getData(), style);
		return lg.getSlicedImage();
	}
	
	public byte[] getGraphImage(GraphStyle style) throws IOException
	{
		LineGraph lg = new LineGraph(getData(), style);
		return lg.buildImage();
	}
}
