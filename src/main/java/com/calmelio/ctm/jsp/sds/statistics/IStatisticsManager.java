package com.calmelio.ctm.jsp.sds.statistics;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so fields that cannot be serialized must be transient in implementations.
 */
public interface IStatisticsManager extends Serializable
{

	public abstract List<StatisticMonitor> getMonitoredStatistics();

	/**
	 * Returns the result of adding to the registry list.
	 */
	public abstract boolean addMonitoredStatistic(StatisticMonitor monitor);

	/**
	 * Returns whether the monitor was registered and has been removed.
	 */
	public abstract boolean removeMonitoredStatistic(StatisticMonitor monitor);

	/**
	 * Returns the registered monitor whose class is exactly the given class.
	 * 
	 * @param wantedMonitrClass
	 * @return The Monitor, or <b>null</b> if none is registered
	 */
	public abstract StatisticMonitor getMonitoredStatistic(Class<? extends StatisticMonitor> wantedMonitrClass);

	/**
	 * Returns the registered graphable whose class is exactly the given class.
	 * 
	 * @param wantedGraphableClass
	 * @return The Graphable, or <b>null</b> if none is registered
	 */
	public abstract Graphable getGraphableStatistic(Class<? extends Graphable> wantedGraphableClass);

}
