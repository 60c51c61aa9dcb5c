package com.calmelio.ctm.license;

/**
 * @ingroup license
 * License interface. Used for retrieving license details like seats allowed and license options
 * (G.729, H.239,...)
 */
public interface ILicense {
    
    /**
     * Seat counts and license flags come from whatever implements this interface; LicenseMgr
     * returns the first Conference Server's ICSLicense as this type.
     */
    public int getH323Seats();

    /**
     * Check if it is a no media encryption license
     * @return True if it is a no media encryption license, False otherwise
     */
    public boolean isNoMediaEncryptionLicense();    
    
    @Deprecated
    public int getStreamingSeats();
    
    public int getTURNSeats();
    
    public Option[] listOptions();
    
    public boolean hasOption(Option option);
    
    public boolean isDemo();
    
    public int getDaysRemaining();
    
    /**
     * The set of values that listOptions returns and hasOption accepts.
     */
    public enum Option {
        H323, SIP, MS, IBM, IPOWER, GROUP, AUTODIALOUT, H264, H239, G729, G722, VIDEO, CP, STREAMING, CUWEB, NOMEDIAENCRYPTION
    }

}
