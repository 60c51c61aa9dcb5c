/*
 * Conference-cascaded event exposing the conference GID, the cascade CUID and the manufacturer
 * code, product id and version id, all as raw parameter strings.
 */
package com.calmelio.ctm.servers.cs.notifications;

import com.calmelio.ctm.cs.telnet.TelnetEvent;

public class CSConferenceCascadedNotification extends CSConferenceEventNotification
{
    public CSConferenceCascadedNotification(int iServerID, TelnetEvent event)
    {
        super(iServerID, event);
    }

    public String getConfGID()
    {
        return this.getParameter("GID");
    }

    /**
     * Reads the same CUID key that CSClientEventNotification uses, but this class derives from the
     * conference base, which has no getCUID.
     */
    public String getCascadeCUID()
    {
        return this.getParameter("CUID");
    }

    public String getManufacturerCode()
    {
        return this.getParameter("ManufacturerCode");
    }

    public String getProductID()
    {
        return this.getParameter("ProductId");
    }

    public String getVersionID()
    {
        return this.getParameter("VersionId");
    }
}
