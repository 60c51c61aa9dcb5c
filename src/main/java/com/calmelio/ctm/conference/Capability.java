package com.calmelio.ctm.conference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * An implementation of  {@link ICapability}.
 * <p>
 * The name of a capability is case insensitive.
 * <p>
 * The protocol, audioCodec, and videoCodec capabilities can also be stored
 * as integer bitmasks.  Therefore, if a {@link ICapability} is created but its bitmask
 * requested (or a method is called that uses it), then the bitmask is populated
 * from the strings that exist in the values list.<br>
 * 
 * It is also possible to ask for the values list from a capability object
 * whose only present property is a BitMask.  In this case, the values list is populated
 * from the bitmask.
 */
public class Capability implements ICapability {
    private String	            m_sName = null;
    private List<String>	    m_Values = null;
    /**
     * 0 means no mask is known yet. Readers build the mask from m_Values on demand, and build
     * m_Values from the mask when only the mask is set.
     */
    private int				            m_BitMask = 0;
    private boolean    m_bRequired = false;
    
    /**
     * Copy constructor, which copies the name and values of objects that
     * implement {@link ICapability} into this class.
     * <p>
     * The data is copied rather than directly referenced.
     */
    public Capability(ICapability capability) {
        this(capability.getName(), capability.getValues());
    }
    
    /**
     * Constructor.
     * <p> 
     * Note that this only initializes the name.
     */
    public Capability(String sName) {
        m_sName = sName;
    }

    /**
     * Constructor with name and bitmask.  (For name, see the {@link ICapability}
     * class description)
     */
    public Capability(String sName, int bitMask) {
        m_sName = sName;
        m_BitMask = bitMask;
    }
    
    /**
     * Constructor with name and values (one value is added as a list).  (For 
     * name and values, see the {@link ICapability} class description)
     */
    public Capability(String sName, String value) {
        m_sName = sName;
        if (value != null) {
            m_Values = new ArrayList<String>(4);
            m_Values.add(value);
        }
    }

    /**
     * Constructor with name and values.  (For name and values, see the {@link
     * ICapability} class description)
     */
    public Capability(String sName, Collection<String> values) {
        m_sName = sName;
        if (values != null) {
            // The collection is copied, so later changes to the caller's collection do not reach
            // this capability.
            m_Values = new ArrayList<String>(values);
        }
    }

    /**
     * Adds an additional value to the capability.  If the bitmask is already
     * set, then it is updated from the values.
     */
    public void addValue(String value) {
        if (null == m_Values) {
            m_Values = new ArrayList<String>(4);
        }
        m_Values.add(value);
        // Only a mask already in use is updated here; a mask of 0 is rebuilt on the next read
        // anyway.
        if (0 != m_BitMask)
            syncBitMask();
    }
    
    /**
     * {@inheritDoc}
     * <p> 
     * If {@link ICapability#getBitMask()} returns 0, then the <code>ICapability</code> class
     * is devoid of any protocol, audio, or video capabilities, so it returns
     * false unless <code>iBitMask</code> is also 0.
     */
    public boolean contains(int iBitMask) {
        if (0 == m_BitMask)
            syncBitMask();
        // The result is 0 exactly when every bit of iBitMask is already in m_BitMask. Example:
        // mask 22 with 6 gives (22|6)^22 = 0, so true. With 9 it gives 31^22 = 9, so false.
        return 0 == ((m_BitMask | iBitMask) ^ m_BitMask) ? true : false;
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * If only the bitmask is set, the values list is generated from it first.
     */
    public boolean contains(String value) {
        if (null == m_Values && 0 != m_BitMask)
            syncList();
        return null != m_Values ? m_Values.contains(value) : false;
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * If only the bitmask is set, the values list is generated from it first.
     */
    public boolean contains(Collection<String> values) {
        if (null == m_Values && 0 != m_BitMask)
            syncList();
        return null != m_Values ? m_Values.containsAll(values) : false;
    }

    /** {@inheritDoc} */
    public boolean equals(Object obj) {
        if (null != obj) {
            try {
                ICapability cap = (ICapability)obj; 
                
                if (m_bRequired != cap.isRequired())
                    return false;
                
                // Capability names are case insensitive
                if (null == m_sName) {
                    if (null != cap.getName())
                        return false;
                }
                else if (!m_sName.equalsIgnoreCase(cap.getName())) {
                    return false;
                }
                
                // get capability property value lists
                Collection<String> values = cap.getValues();

                // build the values list from the bitmask if only the bitmask is set
                if (null == m_Values && 0 != m_BitMask)
                    syncList();
                if (null == m_Values || 0 == m_Values.size()) {
                    // equal only if both value lists are null/empty
                    if (null != values && values.size() > 0)
                        return false;
                    return true;
                }
                else if (null == values || 0 == values.size()) {
                    // already known that m_Values is not empty
                    return false;
                }
                
                // both value lists are not null or empty
                if (m_Values.containsAll(values) && values.containsAll(m_Values))
                    return true;
                
                return false;
            }
            catch (ClassCastException ex) {
                // object is not a ICapability
                return false;
            }
        }
        return false;
    }

    public int hashCode() {
        int hash = 1;
        hash = hash * 31 + (m_bRequired ? 1 : 0);
        // The name is lower-cased because equals compares names ignoring case.
        hash = hash * 31 + (null == m_sName ? 0 : m_sName.toLowerCase().hashCode());
        // getBitMask() depends on name and values, so don't need to call tht here
        // build the values list from the bitmask if only the bitmask is set, as equals does
        if (null == m_Values && 0 != m_BitMask)
            syncList();
        // equals ignores order and duplicates, so hash the distinct values as a set
        hash = hash * 31 + (null == m_Values ? 0 : new HashSet<String>(m_Values).hashCode());
        
        return hash;
    }

    /**
     * {@inheritDoc}
     * <p> 
     * If the bitmask is not set, then the values list is used (if set) to 
     * produce the bitmask for the current property.
     */
    public int getBitMask() {
        if (0 == m_BitMask)
            syncBitMask();
        return m_BitMask;
    }
    
    /**
     * Returns the highest bit getBitValue assigns for this name, and syncList stops scanning
     * there. 0 means the name is not understood.
     */
    private int getMaxBit() {
        if ("protocol".equalsIgnoreCase(m_sName))
            return 1024;
        else if ("audiocodec".equalsIgnoreCase(m_sName))
            return 4096;
        else if ("videocodec".equalsIgnoreCase(m_sName))
            return 268435456;
        // else we don't understand this capability so do nothing
        return 0;
    }

    /** {@inheritDoc} */
    public String getName() {
        return m_sName;
    }
    
    /** {@inheritDoc} */
    public String getValue() {
        if (null == m_Values && 0 != m_BitMask)
            syncList();
        if (null != m_Values && m_Values.size() > 0)
            return (String)m_Values.iterator().next();
        return null;
    }
    
    /**
     * {@inheritDoc}
     * <p> 
     * If the values list is not set, then the bitmask is used (if set) to 
     * produce the values list for the current property.
     */
    public Collection<String> getValues() {
        if (null == m_Values && 0 != m_BitMask)
            syncList();

        // Returns the internal list itself. A caller that edits it changes this capability but
        // does not update the mask.
        return m_Values;
    }
    
    /**
     * Returns true if this capability is required.
     */
    public boolean isRequired() { return m_bRequired; }
    
    /**
     * Sets whether or not this capability is required.  
     */
    public void setRequired(boolean bRequired) {
        m_bRequired = bRequired;
    }

    /**
     * Sets the bitmask to the system-wide bit values that represent the capability.
     */
    private void syncBitMask() {
        syncBitMask(false);
    }

    /**
     * Without bReset, bits are only added and never cleared. A caller that removed values must
     * pass true.
     */
    void syncBitMask(boolean bReset) {
        if (bReset)
            m_BitMask = 0;
        
        if (null != m_Values) {
            int count = m_Values.size();
            for (int i=0; i<count; ++i) {
                // Values that getBitValue does not know add 0, so they stay in the list but leave
                // no trace in the mask.
                m_BitMask |= Capabilities.getBitValue(m_sName, m_Values.get(i));             
            }
        }
    }
    
    /**
     * Sets the values list to the system-wide string values that represent the 
     * capability.
     */
    private void syncList() {
        if (0 != m_BitMask) {
            // Get the max bit flag that is used by the capability and check against it.
            int max = getMaxBit();
            
            // unknown capability, so there is nothing to parse
            if (0 == max)
                return;
            
            if (null == m_Values)
                m_Values = new ArrayList<String>(4);
            
            // Loop over all bitmask values, checking for their string values
            int bit = 1;
            while (true) {
                // Same subset test as contains(int), applied to one bit: it is true when that bit
                // is set in m_BitMask.
                if (0 == ((m_BitMask | bit) ^ m_BitMask)) {
                    // This bit flag appears in the bitmask, so get the string value and add it
                    String value = Capabilities.getStringValue(m_sName, bit);
                    // Bits with no known string are skipped, and values already listed are not
                    // added again.
                    if (null != value && !m_Values.contains(value))
                        m_Values.add(value);
                }
                // The bit doubles from 1 up to max, which is 11 passes for protocol (1 through
                // 1024). Bits above max are never read.
                if (0 == (bit ^ max))
                    break;
                bit <<= 1;
            }
            
            // if there are no values resolved, then eliminate the list
            if (0 == m_Values.size())
                m_Values = null;
        }
    }
    
    /**
     * Returns a string containing the valued list generated from the implementation's 
     * internal list of values for this ICapability implementation, separated by
     * the argument separator.
     * 
     * @param  sSeparator  the delimiter between values in the string returned
     */
    public String toString(String sSeparator) {
        if (null == m_Values && 0 != m_BitMask)
            syncList();
        String sRet = null;
        if (null != m_Values) {
            StringBuilder sb = new StringBuilder();
            for (int i=0; i<m_Values.size(); ++i) {
                if (i > 0)
                    sb.append(sSeparator);
                // String.valueOf writes a null element as "null". The method returns null when
                // there are no values and none can be resolved from the mask.
                sb.append(String.valueOf(m_Values.get(i)));
            }
            sRet = sb.toString();
        }
        return sRet;
    }
    
}
