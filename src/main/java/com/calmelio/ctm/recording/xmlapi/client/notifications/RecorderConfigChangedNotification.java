/*
 * Reads a recorder configuration change notification: a top-level Config element starts a new
 * RecorderConfig, and each of its child values is written into it through Helper. Top-level values
 * and other top-level elements fall back to the base recording parsing.
 */
package com.calmelio.ctm.recording.xmlapi.client.notifications;

import com.calmelio.ctm.recording.IRecorderConfig;
import com.calmelio.ctm.recording.RecorderConfig;
import com.calmelio.ctm.recording.xmlapi.Helper;

import java.util.LinkedList;
import java.util.logging.Logger;

public class RecorderConfigChangedNotification extends AbstractRecordingNotification
{
    /**
     * Null until a top-level Config element starts, and replaced if another one starts.
     */
    private RecorderConfig config;

    @Override
    public String getRecordingID()
    {
        // Reports no recording, even when a top-level RecordingID element has set m_sRecordingID.
        return null;
    }

    @Override
    public void processElement(String name, String value, LinkedList<String> parents)
    {
        if(parents.isEmpty())
        {
            super.processElement(name, value, parents);
        }
        else
        {
            // Only direct children of Config are applied, so a value nested under Recording is
            // logged here and never reaches the base class.
            if(parents.getLast().equals("Config"))
            {
                Helper.setRecorderConfigProperty(config, name, value);
            }
            else
            {
                String log = this.getClass().getPackage().getName();
                Logger.getLogger(log).warning(
                        "Unknown " + getMessageName() + " element: " + name);
            }
        }
    }

    @Override
    public void startElement(String sName, LinkedList<String> parents)
    {
        if(parents.isEmpty() && sName.equals("Config"))
        {
           config = new RecorderConfig();
        }
        else
        {
            super.startElement(sName, parents);
        }
    }

    public IRecorderConfig getRecorderConfig()
    {
        return config;
    }
}
