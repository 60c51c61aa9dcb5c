/*
 * Builds the short-term rollup of port usage: each 4-minute point is the average of four
 * one-minute samples taken from PortUsageMonitor. doCollection first checks that the per-minute
 * monitor's rate and queue size match this monitor's constants. It then gathers the samples newer
 * than m_LastCollectionTime and averages the first four of them element by element. Finally it
 * moves m_LastCollectionTime forward so the next call starts after those samples. The daily
 * monitor reads this monitor's queue the same way.
 */
package com.calmelio.ctm.jsp.sds.statistics.monitors;

import com.calmelio.ctm.httpapi.errors.InternalServerErrorException;
import com.calmelio.ctm.jsp.sds.statistics.GenericDataPoint;
import com.calmelio.ctm.jsp.sds.statistics.IStatisticDataPoint;
import com.calmelio.ctm.jsp.sds.statistics.StatisticMonitor;
import com.calmelio.ctm.jsp.sds.statistics.graph.GraphStyle;

import java.util.Collection;

public class PortUsageHourlyMonitor extends StatisticMonitor
{
    /**
     * Four minutes means four of the one-minute samples feed each average.
     */
    protected static final int TIMER_INTERVAL = 4;

    private GraphStyle m_style;
     
    /**
     * 90 points at 4 minutes each span 360 minutes, which is six hours.
     */
    protected static final int QUEUE_SIZE = 90;
    
    /**
     * Timestamp of the newest per-minute sample already averaged; the initial value of 0 accepts
     * every sample.
     */
    private long m_LastCollectionTime = 0;

    @Override
    protected IStatisticDataPoint doCollection()
            throws InternalServerErrorException
    {
        StatisticMonitor childMonitor =  m_StatisticsManager.getMonitoredStatistic(PortUsageMonitor.class);
        
        // The divisor of 4 assumes one sample per minute, so a changed child rate or queue size
        // aborts with an exception.
        if(((childMonitor.getQueueSize())!= PortUsageMonitor.QUEUE_SIZE) || 
            (childMonitor.getTimerIntervalInMinutes())!= PortUsageMonitor.TIMER_INTERVAL)
        {
            throw new InternalServerErrorException(
                    "PortUsageMonitor data collection rate changed! PortUsageHourlyMonitor must be changed to reflect the new values." );
        }
        
        Collection<IStatisticDataPoint> childData = childMonitor.getData();
        
        // The arrays are sized to this monitor's QUEUE_SIZE (90), which is larger than the 60 that
        // PortUsageMonitor reports as its queue size.
        long times[] = new long[QUEUE_SIZE];
        short data[][] = new short[QUEUE_SIZE][];
        
        int index = 0;
        
        for(IStatisticDataPoint dataPoint : childData)
        {
            // Only samples after the last averaged window are taken, and index counts them.
            if (dataPoint.getTimestamp() > m_LastCollectionTime)
            {
                times[index] = dataPoint.getTimestamp();
                data[index] = dataPoint.getData();
                index++;
            }
        }
        
        long avgTime = 0;
        
        // With fewer than four fresh samples the method returns null and leaves
        // m_LastCollectionTime as it was.
        if(4 > index)
        {
            return null;
        }
        
        short avgData[] = new short[data[index-1].length];
        
        avgTime = (times[0]+times[1]+times[2]+times[3])/4;
        
        for(int i=0;i<data[index-1].length; i++) {
            // Elements equal to -1 from PortUsageMonitor are averaged like any other value, so
            // four -1 samples give -1, while 0, 0, -1 and -1 give -2/4 = 0.
            avgData[i] = (short)((data[0][i]+data[1][i]+data[2][i]+data[3][i])/4);            
        }       
        
        // The later of the first and fourth timestamps becomes the new cutoff, so those four
        // samples are never averaged again.
        m_LastCollectionTime = Math.max(times[0], times[3]);
        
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
