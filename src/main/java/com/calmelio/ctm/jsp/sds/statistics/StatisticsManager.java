/*
 * Instantiates the monitor classes named in a comma-separated list, registers them in one static
 * list shared by every manager instance, and drives their collection from a one-minute repeating
 * timer. setTimerService and setMonitors must be called before init, which creates the timer and
 * loads the monitors. Each tick increments a counter, and a monitor collects when the counter is a
 * multiple of its interval in minutes. cleanup cancels this object's timers.
 */
package com.calmelio.ctm.jsp.sds.statistics;

import com.calmelio.ctm.core.timer.TimedObject;
import com.calmelio.ctm.core.timer.Timer;
import com.calmelio.ctm.core.timer.TimerService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StatisticsManager implements IStatisticsManager, TimedObject
{
	private static final long serialVersionUID	= 1108837946707187824L;
	
	/**
	 * Static, so every manager instance sees and fills the same registry.
	 */
	private static final List<StatisticMonitor> m_StatisticMonitors = Collections.synchronizedList(new ArrayList<StatisticMonitor>());
	/**
	 * One minute in milliseconds; the tick counter therefore counts minutes.
	 */
	private static final long TIMER_INTERVAL = 60000;
	private static final String MONITOR_PACKAGE = "com.calmelio.ctm.jsp.sds.statistics.monitors";
	
	private String m_MonitorClassNames = null;

	protected transient TimerService m_TimerService;
	
	public void setMonitors(String sMonitors)
	{
		// Strips all whitespace, so "CpuMonitor, DiskMonitor" becomes "CpuMonitor,DiskMonitor".
		m_MonitorClassNames = sMonitors.replaceAll("\\s", "");
	}
	
	public void init()
	{
		if (null == m_TimerService)
		{
		}
		
		// The first tick fires one interval after init, then repeats every interval.
		m_TimerService.createTimer(this, TIMER_INTERVAL, TIMER_INTERVAL, null);
		
		if (null != m_MonitorClassNames)
		{
			for (String sClassName : m_MonitorClassNames.split(","))
			{
				try
				{
					// Names are resolved relative to MONITOR_PACKAGE, not as fully qualified
					// names.
					final Class<?> oClass = Class.forName(MONITOR_PACKAGE + "." + sClassName);
					final StatisticMonitor oMonitor;
					// Check and add happen under the list lock, so two concurrent inits cannot
					// register the same class twice.
					synchronized (m_StatisticMonitors)
					{
						// A class that is not a StatisticMonitor fails asSubclass and is logged
						// below. A class that is already registered is skipped.
						if (null != getMonitoredStatistic(oClass.asSubclass(StatisticMonitor.class))) continue;
						// Requires a public no-argument constructor.
						oMonitor = (StatisticMonitor) oClass.newInstance();
						addMonitoredStatistic(oMonitor);
					}
					oMonitor.setManager(this);
				}
				catch (Throwable e)
				{
					// A failure with one name is logged and the remaining names are still
					// processed.
					Logger.getLogger(this.getClass().getPackage().getName()).log(Level.SEVERE, "Could not instantiate " + sClassName, e);
				}
			}
		}
	}

	@Override
	public List<StatisticMonitor> getMonitoredStatistics()
	{
		// This is the live synchronized list. Callers must synchronize on it while iterating.
		return m_StatisticMonitors;
	}

	@Override
	public StatisticMonitor getMonitoredStatistic(Class<? extends StatisticMonitor> wantedMonitorClass)
	{
		synchronized (m_StatisticMonitors)
		{
			for (StatisticMonitor monitor : m_StatisticMonitors)
			{
				// Exact class identity, so a subclass of the wanted class does not match.
				if (monitor.getClass() == wantedMonitorClass) return monitor;
			}
		}
		return null;
	}

	@Override
	public boolean addMonitoredStatistic(StatisticMonitor monitor)
	{
		return m_StatisticMonitors.add(monitor);
	}

	@Override
	public boolean removeMonitoredStatistic(StatisticMonitor monitor)
	{
		return m_StatisticMonitors.remove(monitor);
	}

	@Override
	public Graphable getGraphableStatistic(Class<? extends Graphable> wantedGraphableClass)
	{
		synchronized (m_StatisticMonitors)
		{
			for (Graphable monitor : m_StatisticMonitors)
			{
				if (monitor.getClass() == wantedGraphableClass) return monitor;
			}
		}
		return null;
	}
	
	/**
	 * Check whether a data monitor is monitored
	 * 
	 * @param checkClass
	 * @return <b>true</b> if and only if a data monitor for the specific class is being monitored
	 */
	public boolean isClassLoaded(Class<? extends Graphable> checkClass)
	{
		Graphable g = getGraphableStatistic(checkClass);
		return null != g;
	}
	
	public boolean isClassLoaded(String sClassName)
	{
		boolean bIsLoaded = false;
		try
		{
			// A name that is unknown or not a Graphable yields false.
			final Class<? extends Graphable> graphableClass = Class.forName(sClassName).asSubclass(Graphable.class);
			bIsLoaded = isClassLoaded(graphableClass);
		}
		catch (ClassCastException e) 	{}
		catch (ClassNotFoundException e){}
		return bIsLoaded;
	}

	public void setTimerService(TimerService timerService)
	{
		m_TimerService = timerService;
	}

	/**
	 * Shared by real ticks and test runs, so both advance the same schedule.
	 */
	int runCount = 0;
	
	@Override
	public void onTimeout(Timer timer)
	{
		synchronized (m_StatisticMonitors)
		{
			runCount++;
			for (StatisticMonitor monitor : m_StatisticMonitors)
			{
				// With an interval of 5, a monitor collects on ticks 5, 10, 15. An interval of 1
				// collects on every tick.
				if (0 == runCount % monitor.getTimerIntervalInMinutes()) monitor.execCollection();
			}
		}
	}
	
	public void doTestRun(short[] data, long time)
	{
		synchronized (m_StatisticMonitors)
		{
			runCount++;
			for (StatisticMonitor monitor : m_StatisticMonitors)
			{
				// Uses the same schedule as onTimeout but records the supplied values instead of
				// collecting.
				if (0 == runCount % monitor.getTimerIntervalInMinutes()) monitor.execTestCollection(data, time);
			}
		}
	}
	
	public void cleanup()
	{
		if (null != m_TimerService)
		{
			// Cancels every timer the service holds for this object, then drops the service, so a
			// repeat call does nothing.
			for (Timer timer : m_TimerService.getTimers(this) )
			{
				timer.cancel();
			}
			m_TimerService = null;
		}		
	}
}
