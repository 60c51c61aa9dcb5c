/*
 * Builds the 12-hour rollup of port usage by averaging six consecutive points from
 * PortUsageWeeklyMonitor into one data point. doCollection first checks that the weekly monitor
 * still reports a 120-minute timer and an 84-point queue. It then gathers that monitor's points
 * newer than m_LastCollectionTime and averages the first six element by element. Finally it moves
 * m_LastCollectionTime past those six so later calls average only newer points. getGraphStyle
 * returns a style whose x-axis titles show the month and day, and setGraphStyle must be called
 * before it because the clone is taken from m_style.
 */
package com.calmelio.ctm.jsp.sds.statistics.monitors;

import com.calmelio.ctm.httpapi.errors.InternalServerErrorException;
import com.calmelio.ctm.jsp.sds.statistics.GenericDataPoint;
import com.calmelio.ctm.jsp.sds.statistics.IStatisticDataPoint;
import com.calmelio.ctm.jsp.sds.statistics.StatisticMonitor;
import com.calmelio.ctm.jsp.sds.statistics.graph.GraphStyle;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;

public class PortUsageMonthlyMonitor extends StatisticMonitor
{
    /**
     * 720 minutes is six weekly points at 120 minutes each, which matches the divisor of 6 in
     * doCollection.
     */
    protected static final int TIMER_INTERVAL = 720;

    private GraphStyle m_style;
    
    /**
     * 60 points at 720 minutes each span 43200 minutes, which is 30 days.
     */
    protected static final int QUEUE_SIZE = 60;
    
    /**
     * Timestamp of the newest weekly point already averaged; the initial value of 0 accepts every
     * point.
     */
    private long m_LastCollectionTime = 0;

    @Override
    protected IStatisticDataPoint doCollection()
            throws InternalServerErrorException
    {
        StatisticMonitor childMonitor =  m_StatisticsManager.getMonitoredStatistic(PortUsageWeeklyMonitor.class);
        
        // The divisor of 6 holds only for the weekly monitor's current rate and queue size, so any
        // change aborts the collection with an exception.
        if(((childMonitor.getQueueSize())!=(PortUsageWeeklyMonitor.QUEUE_SIZE)) ||
            (childMonitor.getTimerIntervalInMinutes())!=PortUsageWeeklyMonitor.TIMER_INTERVAL)
        {
            throw new InternalServerErrorException(
                    "PortUsageWeeklyMonitor data collection rate changed! PortUsageMonthlyMonitor must be changed to reflect the new values." );
        }
        
        Collection<IStatisticDataPoint> childData = childMonitor.getData();
        
        // Both arrays are sized to the child collection, so every accepted point fits.
        long times[] = new long[childData.size()];
        short data[][] = new short[childData.size()][];
        
        int index = 0;
        
        for(IStatisticDataPoint dataPoint : childData)
        {
            // Null entries and points up to the last cutoff are skipped.
            if(null!=dataPoint && dataPoint.getTimestamp() > m_LastCollectionTime)
            {
                times[index] = dataPoint.getTimestamp();
                data[index] = dataPoint.getData();
                index++;
            }
        }
        
        long avgTime = 0;
        
        // Fewer than six fresh points gives null, and the cutoff is left unchanged so those points
        // can be used later.
        if(6 > index)
        {
            return null;
        }
        
        short avgData[] = new short[data[index-1].length];
        
        avgTime = (times[0]+times[1]+times[2]+times[3]+times[4]+times[5])/6;
        
        for(int i=0;i<data[index-1].length; i++) {
            // Integer division truncates: values 10, 10, 10, 10, 10 and 11 sum to 61, and 61/6 =
            // 10.
            avgData[i] = (short)((data[0][i]+data[1][i]+data[2][i]+data[3][i]+data[4][i]+data[5][i])/6);
        }
        
        
        // The later of the first and sixth timestamps becomes the cutoff for the next call.
        m_LastCollectionTime = Math.max(times[0], times[5]);
        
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
        // The month/day pattern is applied to the object returned by clone, not to m_style itself.
        GraphStyle retVal = (GraphStyle)m_style.clone();
        SimpleDateFormat df = (SimpleDateFormat)DateFormat.getDateTimeInstance();
        df.applyPattern("M/dd");
        retVal.setXTitlesFormat(df);
        return retVal;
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
            IStatisticDataPoint datapoint = doCollection();
            if (null != datapoint)
            {
                addDataPoint(datapoint);
            }
        }
        catch(InternalServerErrorException e)
        {
            // if we get a failure at this point, it must be because calling this method at this stage doesn't make any sense,
            // and we will simply not add it to the queue -- by not doing anything.
        }
    } 
}
