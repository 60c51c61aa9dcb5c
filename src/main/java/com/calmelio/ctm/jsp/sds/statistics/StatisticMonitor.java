/*
 * Collects samples through the subclass's doCollection and keeps at most getQueueSize() of them,
 * dropping the oldest first. The Stack is both the history and the lock guarding it. Graphable
 * reads it through getData(), which returns a copy.
 */
package com.calmelio.ctm.jsp.sds.statistics;

import com.calmelio.ctm.httpapi.errors.InternalServerErrorException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class StatisticMonitor extends Graphable
{
	protected final Stack<IStatisticDataPoint>		m_Queue				= new Stack<IStatisticDataPoint>();
	protected IStatisticsManager					m_StatisticsManager	= null;

	protected static final Logger SM_LOGGER = Logger.getLogger(StatisticMonitor.class.getPackage().getName());

	public StatisticMonitor()
	{
		super();
		synchronized (m_Queue)
		{
			// Pre-sizes the stack to the configured queue size.
			m_Queue.ensureCapacity(getQueueSize());
		}
	}
	
	public abstract int getQueueSize();
	
	public abstract int getTimerIntervalInMinutes();
	
	protected abstract IStatisticDataPoint doCollection() throws InternalServerErrorException;
	
	@Override
	public Collection<IStatisticDataPoint> getData()
	{
		synchronized (m_Queue)
		{
			// Returns a copy so callers iterate without holding the lock, and so Graphable's
			// stored snapshot does not change as points arrive.
			return new ArrayList<IStatisticDataPoint>(m_Queue);
		}
	}
	
	public void execCollection()
	{
		IStatisticDataPoint dataPoint;
		try {
			dataPoint = doCollection();
		} catch (InternalServerErrorException e) {
			SM_LOGGER.logp(Level.WARNING, this.getClass().getName(), "doCollection()", "unable to obtain data", e);
			return;
		}
		
		if (null == dataPoint) return;
		addDataPoint(dataPoint);
	}
	
	protected void addDataPoint(IStatisticDataPoint dataPoint)
	{
		synchronized (m_Queue)
		{
			// drop the oldest points so the queue never exceeds its size
			while (m_Queue.size() >= getQueueSize())
			{
				m_Queue.removeElementAt(0);
			}
			m_Queue.push(dataPoint);
		}
	}
	
	/**
	 * Records given values directly, bypassing doCollection.
	 */
	public void execTestCollection(short[] data, long time)
	{
		addDataPoint(new GenericDataPoint(data, time));
	}
	
	protected void setManager(IStatisticsManager manager)
	{
		m_StatisticsManager = manager;
	}
	
	public boolean isDataSetPopulated(int index)
	{
		Collection<IStatisticDataPoint> data = getData();

		for (IStatisticDataPoint dp : data)
		{
			short[] dataSet = dp.getData();
			
			// A value of -1 counts as missing, and points whose array is too short for the index
			// are skipped.
			if (dataSet.length > index && dataSet[index] != -1) return true;				
		}
		
		return false;
	}
}
