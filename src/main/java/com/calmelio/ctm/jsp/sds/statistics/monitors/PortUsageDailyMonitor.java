/*
 * Builds the 4-minute rollup of port usage by averaging four consecutive per-minute points from
 * PortUsageMonitor into one data point. doCollection first checks that the per-minute monitor
 * still reports a 1-minute timer and a 60-point queue. It then gathers that monitor's points newer
 * than m_LastCollectionTime and averages the first four element by element. Finally it moves
 * m_LastCollectionTime past those four so that later calls work only on newer points. Fewer than
 * four new points yields null, and execTestCollection queues a result only when one is produced.
 */
package com.calmelio.ctm.jsp.sds.statistics.monitors;

import com.calmelio.ctm.httpapi.errors.InternalServerErrorException;
import com.calmelio.ctm.jsp.sds.statistics.GenericDataPoint;
import com.calmelio.ctm.jsp.sds.statistics.IStatisticDataPoint;
import com.calmelio.ctm.jsp.sds.statistics.StatisticMonitor;
import com.calmelio.ctm.jsp.sds.statistics.graph.GraphStyle;

import java.util.Collection;

public class PortUsageDailyMonitor extends StatisticMonitor
{
    /**
     * Twenty minutes is five hourly points at 4 minutes each, which matches the five points
     * averaged in doCollection.
     */
    protected static final int TIMER_INTERVAL = 20;

    private GraphStyle m_style;
    
    /**
     * 72 points at 20 minutes each span 1440 minutes, which is 24 hours.
     */
    protected static final int QUEUE_SIZE = 72;
    
    /**
     * Timestamp of the newest hourly point already averaged; points at or before it are skipped,
     * and 0 lets the first call take every point.
     */
    private long m_LastCollectionTime = 0;

    @Override
    protected IStatisticDataPoint doCollection()
            throws InternalServerErrorException
    {
        StatisticMonitor childMonitor =  m_StatisticsManager.getMonitoredStatistic(PortUsageHourlyMonitor.class);
        
        // The divisor of 5 and the 20-minute interval hold only for the hourly monitor's current
        // rate, so any mismatch aborts with an exception instead of producing wrong averages.
        if(((childMonitor.getQueueSize())!=(PortUsageHourlyMonitor.QUEUE_SIZE)) ||
            (childMonitor.getTimerIntervalInMinutes())!= PortUsageHourlyMonitor.TIMER_INTERVAL)
        {
            throw new InternalServerErrorException(
                    "PortUsageHourlyMonitor data collection rate changed! PortUsageDailylyMonitor must be changed to reflect the new values." );
        }
        
        Collection<IStatisticDataPoint> childData = childMonitor.getData();
        
        // Both arrays are sized to the child collection, so they can hold every point even if none
        // is filtered out.
        long times[] = new long[childData.size()];
        short data[][] = new short[childData.size()][];
        
        int index = 0;
        
        for(IStatisticDataPoint dataPoint : childData)
        {
            // Null entries and points already consumed by an earlier average are skipped, and
            // index counts only the accepted points.
            if (null!=dataPoint && dataPoint.getTimestamp() > m_LastCollectionTime)
            {
                times[index] = dataPoint.getTimestamp();
                data[index] = dataPoint.getData();
                index++;
            }
        }
        
        long avgTime = 0;
        
        // Five new points are needed to make one average, so with fewer nothing is produced and
        // m_LastCollectionTime stays unchanged, leaving the points for a later call.
        if(5 > index)
        {
            return null;
        }
        
        // The length of the last accepted point sets how many elements are averaged.
        short avgData[] = new short[data[index-1].length];
        
        avgTime = (times[0]+times[1]+times[2]+times[3]+times[4])/5;
        
        for(int i=0;i<data[index-1].length; i++) {
            // The short values are summed as ints and divided with truncation, so 3, 4, 4, 4 and 5
            // give 20/5 = 4, and 3, 3, 3, 3 and 4 give 16/5 = 3.
            avgData[i] = (short)((data[0][i]+data[1][i]+data[2][i]+data[3][i]+data[4][i])/5);            
        }       
        
        // Taking the larger of the first and fifth timestamps marks the whole window as consumed,
        // whichever order getData returns them in.
        m_LastCollectionTime = Math.max(times[0], times[4]);
        
        return new GenericDataPoint(avgData, avgTime);
     }

    @Override
    public int getQueueSize()
    {
        return QUEUE_SIZE; 
    }

    @Override
    public int getTimerIntervalInMinutes()
    {
	    return TIMER_INTERVAL;
    }
    
    @Override
    public GraphStyle getGraphStyle()
    {
        return m_style;
    }

    @Override
    public void setGraphStyle(GraphStyle style)
    {
        m_style = style;
    }

    /**
     * Runs one aggregation step and queues its result; a rate-mismatch exception is swallowed, so
     * nothing is added.
     */
    @Override
    public void execTestCollection(short[] data, long time)
    {
        try
        {
            IStatisticDataPoint dataPoint = doCollection();
            if (null != dataPoint)
            {
                addDataPoint(dataPoint);
            }
        }
        catch(InternalServerErrorException e)
        {
            // if we get a failure at this point, it must be because calling this method at this stage doesn't make any sense,
            // and we will simply not add it to the queue -- by not doing anything.
        }
    } 
}
