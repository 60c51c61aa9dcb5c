/*
 * Stores license state filled in through setters: an option set, seat counts per user type, a demo
 * flag, days remaining and a hash value. Seat getters go through getUsers, which reports an unset
 * type as 0. getStreamingSeats and getDaysRemaining derive their values from other fields.
 */
package com.calmelio.ctm.servers.cs;

import com.calmelio.ctm.license.ILicense;

import java.util.EnumMap;
import java.util.EnumSet;

public class CSLicense implements ICSLicense {
    protected EnumSet<ILicense.Option> m_Options = EnumSet.noneOf(ILicense.Option.class);
    protected EnumMap<UserType,Integer> m_Users = new EnumMap<UserType,Integer>(UserType.class);
    protected boolean m_bDemo;
    protected int m_iDaysRemaining;
    protected int m_iVegaLicenseHash;
    
    public void setDemo (boolean bIsDemo) {
        m_bDemo = bIsDemo;
    }
    
    public void setDaysRemaining (int iDaysRemaining) {
        m_iDaysRemaining = iDaysRemaining;
    }
    
    public void setVegaLicenseHash	(int iValue) {
    	m_iVegaLicenseHash = iValue; 
    }
    
    public void addOption (ILicense.Option option) {
        m_Options.add(option);
    }
    
    public void setUsers (UserType type,int iNumber) {
        m_Users.put(type,iNumber);
    }
    
    public int getH323Seats() {
        return getUsers(UserType.H323);
    }

    /**
     * With the STREAMING option and 10 H323 seats this returns 30. Without the option it returns
     * 0, whatever the seat count.
     */
    public int getStreamingSeats() {
    	if (m_Options.contains(ILicense.Option.STREAMING))
    		return getH323Seats()*3;
    	else return 0;
    }
    
	public boolean isNoMediaEncryptionLicense()	{
		if (m_Options.contains(ILicense.Option.NOMEDIAENCRYPTION))
			return true;
		else 
			return false;
	}
	
    public int getTURNSeats() {
    	return getUsers(UserType.CU);
    }
    
    /**
     * EnumMap.get returns null for a type never set, and unboxing that null would throw, so it is
     * mapped to 0.
     */
    public int getUsers (UserType type) {
        Integer iNumber = m_Users.get(type);
        return null != iNumber ? iNumber : 0;
    }
    
    /**
     * Builds a new array in enum declaration order, the iteration order of EnumSet.
     */
    public ILicense.Option[] listOptions () {
        return m_Options.toArray(new ILicense.Option[0]);
    }
    
    public boolean hasOption (ILicense.Option option) {
        return m_Options.contains(option);
    }
    
    public boolean isDemo() {
        return m_bDemo;
    }
    
    /**
     * Returns -1 when the license is not a demo, even if setDaysRemaining was called.
     */
    public int getDaysRemaining() {
        return m_bDemo ? m_iDaysRemaining : -1;
    }

	public int getVegaLicenseHash()	{
		return m_iVegaLicenseHash;
	}
}
