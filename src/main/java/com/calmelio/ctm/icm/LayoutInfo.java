/*
 * Fills a conference layout from XML name/value pairs, one element per setProperty call, parsing
 * each value and storing it through the inherited setters. Some elements depend on earlier calls
 * on the same object: VideoRole and Custom share the video role, and each Geometry element adds to
 * the list of available geometries, so every element of one layout must go to one instance.
 */
package com.calmelio.ctm.icm;

import com.calmelio.ctm.conference.Layout;
import com.calmelio.ctm.util.StringUtils;
import com.calmelio.ctm.xmlapi.XMLAPIHelper;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class represents information about layout in the particular conference.
 * Compared to its Scopia super class it also supports 
 * {@link Layout#setDynamicMode(DynamicMode) set dynamic}
 */

public class LayoutInfo extends com.calmelio.ctm.conference.Layout
{
    /**
     * Unknown names are logged as a warning and otherwise dropped. For most names, a repeated
     * element overwrites the earlier value.
     */
    public void setProperty(String sParent, String sName, String sValue)
    {
        if (sName.equals("LayoutId"))
            setID(sValue);
        else if (sName.equals("VideoRole"))
        {    
            VideoRole role = XMLAPIHelper.parseEnumValue(VideoRole.class, sValue);
            // A Live role never replaces a Custom one, so element order does not matter.
            // Custom=true then VideoRole=Live stays Custom, and VideoRole=Live then Custom=true
            // also ends as Custom.
            if (role != VideoRole.Live || getVideoRole() != VideoRole.Custom)
                setVideoRole(role);
        }   
        else if (sName.equals("FrameTitleStatus"))
            setFrameTitleState(XMLAPIHelper.parseEnumValue(FrameTitleState.class, sValue));
        else if (sName.equals("Custom"))
        {
            if (StringUtils.getBooleanFromString(sValue, false))
            {
                VideoRole vr = getVideoRole();
                // Only an unset or Live role is promoted to Custom; other roles are kept, and a
                // false Custom value changes nothing.
                if (null == vr || vr == VideoRole.Live)
                    setVideoRole(VideoRole.Custom);
            }
        }
        else if (sName.equals("NoSelfSee"))
        {
            // If the boolean conversion throws ClassCastException, the text is parsed as a
            // NoSelfSeeMode name instead.
            try
            {
                if (StringUtils.getBooleanFromString(sValue))
                {
                    setNoSelfSeeMode(NoSelfSeeMode.ON);
                }
                else
                {
                    setNoSelfSeeMode(NoSelfSeeMode.OFF);
                }
            }
            catch (ClassCastException e)
            {
                setNoSelfSeeMode(XMLAPIHelper.parseEnumValue(NoSelfSeeMode.class, sValue));
            }
        }
        else if (sName.equals("Dynamic"))
        {
            // Same fallback as NoSelfSee: on ClassCastException the text is parsed as a
            // DynamicMode name.
            try
            {
                if (StringUtils.getBooleanFromString(sValue))
                {
                    setDynamicMode(DynamicMode.On);
                }
                else
                {
                    setDynamicMode(DynamicMode.Off);
                }
            }
            catch (ClassCastException e)
            {
                setDynamicMode(XMLAPIHelper.parseEnumValue(DynamicMode.class, sValue));
            }
        }
        else if (sName.equals("CurrentGeometry"))
            setCurrentVideoGeometry(XMLAPIHelper.parseIntValue(sValue));
        else if (sName.equals("Geometry"))
        {
            // Each Geometry element copies the array into one that is one slot longer and puts the
            // parsed value last, so [1, 2] plus "3" gives [1, 2, 3]. A null or empty array becomes
            // a one-element array.
            int[] geometries = getAllAvailableVideoGeometries();
            if (null != geometries && geometries.length > 0)
            {
                int count = geometries.length;
                int[] tmp = new int[count + 1];
                System.arraycopy(geometries, 0, tmp, 0, count);
                tmp[count] = XMLAPIHelper.parseIntValue(sValue);
                geometries = tmp;
            }
            else
                geometries = new int[] { XMLAPIHelper.parseIntValue(sValue) };
            setAvailableVideoGeometries(geometries);
        }
        // AutoSwitch, LayoutType and ViewId are ignored
        else if (!sName.equals("AutoSwitch") && !sName.equals("LayoutType") && !sName.equals("ViewId"))
        {
            if (sName.equals("Available_Geometries_Mode"))
                setAvailableVideoGeometriesMode(XMLAPIHelper.parseEnumValue(AvailableVideoGeometriesMode.class, sValue));
            else
                Logger.getLogger(getClass().getPackage().getName()).log(Level.WARNING, "Unexpected XML element: " + sName);
        }
    }
}
