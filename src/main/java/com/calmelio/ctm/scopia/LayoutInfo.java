/*
 * Fills a Layout from XML name/value pairs, choosing fields by the parent element's name. Children
 * of Layout_Info set single properties, while each VideoGeometryPresetType under Video_Geometry
 * appends one integer to the list of available geometries. VideoRole and IsCustom together yield
 * Custom whichever of the two arrives first.
 */
package com.calmelio.ctm.scopia;

import com.calmelio.ctm.conference.Layout;
import com.calmelio.ctm.util.StringUtils;
import com.calmelio.ctm.xmlapi.XMLAPIHelper;

public class LayoutInfo extends Layout
{
    public void setProperty(String sParent, String sName, String sValue)
    {
        if (sParent.equals("Layout_Info"))
        {
            if (sName.equals("LID")) setID(sValue);
            else if (sName.equals("VideoRole"))
            {
                VideoRole eVideoRole = XMLAPIHelper.parseEnumValue(VideoRole.class, sValue);
                // Sets the role unless a Live value would replace a Custom role already set. For
                // example, with Custom already set, "Live" is skipped, but a null result or any
                // other role is stored.
                if (null == eVideoRole || eVideoRole != VideoRole.Live || getVideoRole() != VideoRole.Custom) setVideoRole(eVideoRole);
            }
            else if (sName.equals("FrameTitleShowedState")) setFrameTitleState(XMLAPIHelper.parseEnumValue(FrameTitleState.class, sValue));
            else if (sName.equals("IsCustom"))
            {
                if (StringUtils.getBooleanFromString(sValue, false))
                {
                    VideoRole eVideoRole = getVideoRole();
                    // True upgrades an unset or Live role to Custom; false changes nothing.
                    if (null == eVideoRole || eVideoRole == VideoRole.Live) setVideoRole(VideoRole.Custom);
                }
            }
            else if (sName.equals("Dynamic"))
            {
                // If reading the value as a boolean throws ClassCastException, the value is read
                // as a DynamicMode name instead.
                try { setDynamicMode(StringUtils.getBooleanFromString(sValue) ? DynamicMode.On : DynamicMode.Off); }
                catch (ClassCastException cce) { setDynamicMode(XMLAPIHelper.parseEnumValue(DynamicMode.class, sValue)); }
            }
            else if (sName.equals("NSS_Enabled"))
            {
                // Same fallback as Dynamic, but parsing a NoSelfSeeMode name.
                try { setNoSelfSeeMode(StringUtils.getBooleanFromString(sValue) ? NoSelfSeeMode.ON : NoSelfSeeMode.OFF); }
                catch (ClassCastException cce) { setNoSelfSeeMode(XMLAPIHelper.parseEnumValue(NoSelfSeeMode.class, sValue)); }
            }
            else if (sName.equals("CurrentVideoGeometryIndex")) setCurrentVideoGeometryIndex(XMLAPIHelper.parseIntValue(sValue));
            else if (sName.equals("Available_Geometries_Mode")) setAvailableVideoGeometriesMode(XMLAPIHelper.parseEnumValue(AvailableVideoGeometriesMode.class, sValue));
        }
        else if (sParent.equals("Video_Geometry"))
        {
            if (sName.equals("VideoGeometryPresetType"))
            {
                int[] piGeometries = getAllAvailableVideoGeometries();
                if (null != piGeometries && piGeometries.length > 0)
                {
                    // Grows the array by one to keep earlier presets. For example, [2, 5] with
                    // value "7" becomes [2, 5, 7].
                    int[] piNewGeometries = new int[piGeometries.length + 1];
                    System.arraycopy(piGeometries, 0, piNewGeometries, 0, piGeometries.length);
                    piGeometries = piNewGeometries;
                    piGeometries[piGeometries.length - 1] = XMLAPIHelper.parseIntValue(sValue);
                }
                else
                {
                    // A null or empty list starts over with just this preset.
                    piGeometries = new int[] {XMLAPIHelper.parseIntValue(sValue)};
                }
                setAvailableVideoGeometries(piGeometries);
            }
        }
    }
}
