package com.calmelio.ctm.ldap;

import com.sun.jndi.ldap.Ber;
import com.sun.jndi.ldap.BerDecoder;

import java.io.IOException;

import javax.naming.ldap.BasicControl;

/**
 * Immutable representation of the Virtual List View response control information.
 */
public final class VirtualListViewResponseControl extends BasicControl
{

   private static final long serialVersionUID = 6400648161685428788L;
   public static final String OID = Controls.VLV_RESPONSE.toString();
   private final int targetPosition;
   private final int contentCount;
   private final VirtualListViewResult virtualListViewResult;
   private final int virtualListViewResultInt;
   private final byte[] contextID;

public enum VirtualListViewResult
{
  UNKNOWN(-1), 
  SUCCESS(0), 
  OPERATION_ERROR(1), 
  PROTOCOL_ERROR(2), 
  UNWILLING_TO_PERFORM(53), 
  INSUFFICIENT_ACCESS_RIGHTS(50), 
  TIME_LIMIT_EXCEEDED(3), 
  ADMIN_LIMIT_EXCEEDED(11), 
  INNAPROPRIATE_MATCHING(18), 
  SORT_CONTROL_MISSING(60), 
  OFFSET_RANGE_ERROR(61), 
  OTHER(80);
   private final int value;
   VirtualListViewResult(int value) {

     this.value = value;
   }
   public static VirtualListViewResult getVirtualListViewResult(int i) {
     for(VirtualListViewResult v: values()) {
       if(v.value == i) return v;
     }
     // Unmatched codes map to UNKNOWN. The raw number is still kept in virtualListViewResultInt,
     // so a code of 4 gives UNKNOWN and 4.
     return UNKNOWN;
   }
}

/**
 * Creates new VirtualListViewResponseControl.
 * @param id Id of OID of the control
 * @param criticality Criticality of the this control
 * @param value Value of BER BLOB
 * @throws IOException if failed to decode values
 */
public VirtualListViewResponseControl(final String id, final boolean criticality, final byte[] value)
throws IOException
   {
      // A null value throws NullPointerException when the decoder is built from value.length.
      super(id, criticality, value);
      
      // Decode.
      final BerDecoder ber = new BerDecoder(value, 0, value.length);
      // Fields must be read in this order: the outer SEQUENCE header first, then target position,
      // content count and result code.
      ber.parseSeq(null);
      targetPosition = ber.parseInt();
      contentCount = ber.parseInt();      
      virtualListViewResultInt = ber.parseEnumeration();
      virtualListViewResult = VirtualListViewResult.getVirtualListViewResult(virtualListViewResultInt);
     
      // The context ID is optional, so it is read only when bytes remain after the result code;
      // otherwise it is null.
      if (ber.bytesLeft() > 0) {
        contextID = ber.parseOctetString(Ber.ASN_OCTET_STR, null);
      } else {
        contextID = null;
      }
   }

    /**
     * Returns the target position
     * @return The target position.
     */
    public int getTargetPosition()
   {
      return targetPosition;
   }

    /**
     * Returns the content count
     * @return The content count.
     */
    public int getContentCount()
   {
      return contentCount;
   }
    
    /**
     * Returns the virtual list view result
     * @return The virtual list view result
     */
    public VirtualListViewResult getVirtualListViewResult()
   {
      return virtualListViewResult;
   }
    
    
  /**
     * Returns the context ID
     * @return The context ID
     */
    public byte[] getContextID()
   {
      // May return null when the response carried no context ID.
      return contextID;
   }
    
    /**
     * Gets the virtual list view result in Integer format
     * @return the virtual list view result in Integer format
     */
    public int getVirtualListViewResultInt()
   {
      return virtualListViewResultInt;
   }

    
}
