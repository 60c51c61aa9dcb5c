/*
 * Produces the per-minute raw sample that the hourly rollup averages. Each sample holds two
 * shorts: the conference manager's total participant count and its TURN call count. A count of 0
 * is replaced by -1 in two cases: the participant count when the deployment type setting is
 * P2P_ONLY, and the TURN count when the server pool lists no XMPP server. The conference manager
 * is fetched from ObjectFactory on first use and then kept in a static field. The server pool and
 * settings manager are looked up on every sample.
 */
package com.calmelio.ctm.jsp.sds.statistics.monitors;

import com.calmelio.ctm.conference.IConferenceMgr;
import com.calmelio.ctm.conference.errors.ConferenceException;
import com.calmelio.ctm.core.settings.ISettingsMgr;
import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.core.tools.errors.ObjectFactoryException;
import com.calmelio.ctm.httpapi.errors.InternalServerErrorException;
import com.calmelio.ctm.jsp.sds.statistics.GenericDataPoint;
import com.calmelio.ctm.jsp.sds.statistics.IStatisticDataPoint;
import com.calmelio.ctm.jsp.sds.statistics.StatisticMonitor;
import com.calmelio.ctm.jsp.sds.statistics.graph.GraphStyle;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.errors.ServerPoolException;
import com.calmelio.ctm.servers.sds.DeploymentType;
import com.calmelio.ctm.servers.sds.IServerPool;

public class PortUsageMonitor extends StatisticMonitor
{
    /**
     * The field is static, so every instance shares one manager once any instance has loaded it.
     */
    private static IConferenceMgr m_ConferenceMgr = null;
    
    protected static final int TIMER_INTERVAL = 1;
    
    private GraphStyle m_style;

    /**
     * 60 one-minute samples cover the last hour.
     */
    protected static final int QUEUE_SIZE = 60;
    
    @Override
    protected IStatisticDataPoint doCollection()
            throws InternalServerErrorException
    {
        // If the lookup throws, the field stays null, so the next collection tries again.
        if(m_ConferenceMgr==null)
        {
            try
            {
                m_ConferenceMgr = (IConferenceMgr)ObjectFactory.getObject("ConferenceMgr");
            }
            catch(ObjectFactoryException e)
            {
                throw new InternalServerErrorException("couldn't load ConferenceMgr from ObjectFactory", e);
            }
        }
        
        try
        {
            short[] data = new short[2];
            // Both counts are narrowed to short because GenericDataPoint holds a short array.
            short groupCount = (short)m_ConferenceMgr.getTotalParticipantCount();
            short turnCount = (short)m_ConferenceMgr.getTURNCallCount();

            // Element 0 is set to -1 only when the count is zero and the deployment is P2P_ONLY; a
            // nonzero count is always kept.
            data[0] = ((groupCount==0) && (isP2POnly()))?(short)-1:groupCount;
            // Element 1 is set to -1 only when the TURN count is zero and no XMPP server is
            // listed.
            data[1] = ((turnCount==0) && (!isP2PEnabled()))?(short)-1:turnCount;

            // The sample is stamped with the current wall-clock time, which the hourly monitor
            // compares with its cutoff.
            return new GenericDataPoint(data, System.currentTimeMillis());
        }
        catch(ConferenceException e)
        {
            throw new InternalServerErrorException("Couldn't get participant count", e);
        }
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
     * Returns true when the server pool lists at least one XMPP server; a failed lookup of either
     * the pool or the server list counts as false.
     */
    private boolean isP2PEnabled()
    {
        try {
            IServerPool serverPool = (IServerPool) ObjectFactory.getObject("ServerPool");
            return serverPool.listServers(IServer.Type.XMPP).size() > 0;
        }
        catch (ObjectFactoryException e) {
            // if we cant get the object, we'll get outta here...
        }
        catch (ServerPoolException spe) { }
        
        return false;
    }
    
    /**
     * Compares the deployment type setting, which defaults to DEFAULT, with P2P_ONLY; a missing
     * settings manager or any exception gives false.
     */
    private boolean isP2POnly()
    {
        boolean retVal = false;
        try 
        {
            ISettingsMgr settingsMgr = (ISettingsMgr)ObjectFactory.getObject("SettingMgr");
            if (settingsMgr == null)
            {
                return false;
            }
            retVal = DeploymentType.P2P_ONLY == (DeploymentType)settingsMgr.getPropertyAsEnum(DeploymentType.class, "settings", "deploymenttype", DeploymentType.DEFAULT);
        } 
        catch (Exception e)
        {
        }
        return retVal;
    }
}
