package com.calmelio.ctm.conference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * An implementation of {@link ICapabilities}.  This class provides additional support of
 * querying and setting the entire capabilities of an object, or manipulating one
 * capability at a time.
 */
public class Capabilities implements ICapabilities {
    /**
     * Name-based lookups lower-case the name before reading, so an entry is found only when it is
     * stored under its lower-case key.
     */
    private HashMap<String, ICapability> m_Capabilities = null;

    /**
     * Default constructor.
     */
    public Capabilities() {
        m_Capabilities = new HashMap<String, ICapability>();
    }

    /**
     * Copy constructor.
     */
    public Capabilities(ICapabilities capabilities) {
        if (null != capabilities) {
            Map<String, ICapability> map = capabilities.getCapabilitiesMap();
            if (null != map) {
                // Asking for twice the entry count keeps the copy under HashMap's default 0.75
                // load factor, so filling it does not trigger a resize. For example, 10 entries
                // ask for 20. 11 is the floor for small or empty sources.
                m_Capabilities = new HashMap<String, ICapability>(Math.max(map.size()*2, 11));
                Iterator<Map.Entry<String, ICapability>> it = map.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, ICapability> entry = it.next();
                    // Each capability is copied into a new Capability, so the source's capability
                    // objects are not shared. Keys are kept exactly as the source holds them.
                    m_Capabilities.put(entry.getKey(), new Capability(entry.getValue()));
                }
            }
            else {
                m_Capabilities = new HashMap<String, ICapability>();
            }
        }
        else {
            m_Capabilities = new HashMap<String, ICapability>();
        }
    }

    /**
     * Constructor.
     */
    public Capabilities(Collection<ICapability> capabilities) {
        if (null != capabilities) {
            // Same sizing as the copy constructor: twice the count, at least 11.
            m_Capabilities = new HashMap<String, ICapability>(Math.max(capabilities.size()*2, 11));
            Iterator<ICapability> it = capabilities.iterator();
            while (it.hasNext()) {
                ICapability capability = it.next();
                String sName = capability.getName();
                // Capabilities without a name are dropped. A later capability whose name matches
                // an earlier one, ignoring case, replaces it. The objects are stored as given, not
                // copied.
                if (null != sName) {
                    m_Capabilities.put(sName.toLowerCase(), capability);
                }
            }
        }
        else {
            m_Capabilities = new HashMap<String, ICapability>();
        }
    }
    
    /**
     * Constructor.
     */
    public Capabilities(Map<String, ICapability> capabilities) {
        if (null != capabilities) {
            // Shallow copy: keys are kept as given, and the capability objects are shared with the
            // caller's map.
            m_Capabilities = new HashMap<String, ICapability>(capabilities);
        }
        else {
            m_Capabilities = new HashMap<String, ICapability>();
        }
    }

    /**
     * Adds a list of capabilities, merging their values into existing ones.
     */
    public void addCapabilities(Collection<ICapability> capabilities) {
        if (null != capabilities) {
            Iterator<ICapability> it = capabilities.iterator();
            while (it.hasNext())
                addCapability(it.next());
        }        
    }
    
    /**
     * Adds a capability or merges its values into an existing one, taking over
     * its <i>required</i> flag.
     */
    public void addCapability(ICapability capability) {
        if (null != capability)
            addCapability(capability.getName(), capability.getValues(), capability.isRequired());
    }
    
    /**
     * If the capability does not exist, then just add the string to the list
     * of names that are supported.  If it already exists, then do nothing.
     */
    public void addCapability(String name) {
        // The cast selects the Collection overload. A null required flag leaves the flag of an
        // existing capability unchanged.
        addCapability(name, (Collection<String>)null, null);
    }    

    /**
     * If the capability does not exist, then just add the capability to the list
     * of capabilities that is supported.  If it does exist, the the value added
     * to the list of values of the existing capability.  If the capability
     * does not have an associated value list, then the value is added to the
     * capability.  Otherwise, the value added to the list.
     */
    public void addCapability(String name, String value) {
        ArrayList<String> values = null;
        if (null != value) {
            values = new ArrayList<String>(1);
            values.add(value);
        }
        addCapability(name, values, null);
    }
    
    /**
     * If the capability does not exist, then just add that set of capabilities
     * to the list of capabilities that is supported.  If it does exist, then
     * for each capability in capability, merge it the capabilities in values
     * of the existing capability.  If the capability does not have an associated
     * value list, then the value is added to the capability.  Otherwise, the
     * value added to the list.
     */
    public void addCapability(String name, Collection<String> values) {
        addCapability(name, values, null);
    }
    
    /**
     * bRequired has three states: null keeps the current flag, while TRUE or FALSE overwrites it.
     * A null name does nothing.
     */
    private void addCapability(String name, Collection<String> values, Boolean bRequired) {
        if (null != name) {
            String sKey = name.toLowerCase();
            Capability old;
            try {
                old = (Capability)m_Capabilities.get(sKey);
            }
            catch (ClassCastException ex) {
                // object is not a Capability, recreate it as one
                old = new Capability(m_Capabilities.get(sKey));
                old.setRequired(m_Capabilities.get(sKey).isRequired());
                m_Capabilities.put(sKey, old);
            }
            if (null != old) {
                if (null != values) {
                    Collection<String> oldValues = old.getValues();
                    if (null != oldValues) {
                        // merge the new value with the old ones
                        Iterator<String> it = values.iterator();
                        while (it.hasNext()) {
                            String value = it.next();
                            // Values already present are skipped, so a merge adds no duplicates.
                            // addValue also ORs the new value into the bitmask if a mask is
                            // already set.
                            if (!oldValues.contains(value)) {
                                old.addValue(value);
                            }
                        }
                        if (null != bRequired)
                            old.setRequired(bRequired);
                    }
                    else {
                        // add this one in
                        Capability newOne = new Capability(name, values);
                        if (null != bRequired)
                            newOne.setRequired(bRequired);
                        // An existing entry without values is replaced rather than merged. The
                        // replacement uses the passed name's spelling, and its required flag is
                        // false unless bRequired is given.
                        m_Capabilities.put(sKey, newOne);
                    }
                }
                else if (null != bRequired) {
                    old.setRequired(bRequired);
                }
            }
            else {
                // add this one in
                Capability newOne = new Capability(name, values);
                if (null != bRequired)
                    newOne.setRequired(bRequired);
                m_Capabilities.put(sKey, newOne);
            }
        }
    }    

    /** {@inheritDoc} */
    public boolean equals(Object obj) {
        if (null != obj) {
            try {
                ICapabilities caps = (ICapabilities)obj;
                Map<String, ICapability> map = caps.getCapabilitiesMap();
                // A null map and an empty map count as equal to each other.
                if (null == m_Capabilities || 0 == m_Capabilities.size()) {
                    // return true only if m_Capabilities and map is null/empty
                    return null == map || 0 == map.size() ? true : false;
                }
                else if (null == map || 0 == map.size()) {
                    // already known that m_Capabilities is not empty
                    return false;
                }
                
                // both maps are not null or empty
                Collection<ICapability> values1 = m_Capabilities.values();
                Collection<ICapability> values2 = map.values();
                // Only the capability objects are compared, not their keys. The check runs in both
                // directions, so the number of times an equal capability occurs does not matter.
                if (!values1.containsAll(values2) || !values2.containsAll(values1))
                    return false;
                
                return true;
            }
            catch (ClassCastException ex) {
                // object is not a ICapabilities
                return false;
            }
        }
        return false;
    }
    
    public int hashCode() {
        int hash = 1;
        hash = hash * 31 + (null == m_Capabilities ? 0 : new HashSet<ICapability>(m_Capabilities.values()).hashCode());
        
        return hash;
    }

    /**
     * Maps a known value of the protocol, videocodec or audiocodec capability to its single bit.
     * The name matches ignoring case, but the value must match exactly. Any other name or value
     * gives 0, which adds nothing when ORed into a mask. H.324 and POTS share bit 32.
     */
    public static int getBitValue(String sName, Object value) {
        if (null == sName) {
            return 0;
        }
        else if (sName.equalsIgnoreCase("protocol")) {
            if ("H.310".equals(value)) return 1;
            if ("H.320".equals(value)) return 2;
            if ("H.321".equals(value)) return 4;
            if ("H.322".equals(value)) return 8;
            if ("H.323".equals(value)) return 16;
            if ("H.324".equals(value)) return 32;
            if ("POTS".equals(value)) return 32;
            if ("T.120".equals(value)) return 64;
            if ("SIP".equals(value)) return 128;
            if ("CUWEB".equals(value)) return 256;
            if ("CUDATA".equals(value)) return 512;
            if ("H.239".equals(value)) return 1024;
            return 0;
        }
        else if (sName.equalsIgnoreCase("videocodec")) {
            if ("H261.QCIF".equals(value)) return 1;
            if ("H261.CIF".equals(value)) return 2;
            if ("H261.CP4".equals(value)) return 1024;
            if ("H263+.SQCIF".equals(value)) return 4;
            if ("H263+.QCIF".equals(value)) return 8;
            if ("H263+.CIF".equals(value)) return 16;
            if ("H263+.FCIF".equals(value)) return 32;
            if ("H263+.XGA".equals(value)) return 268435456;
            if ("H263.SQCIF".equals(value)) return 64;
            if ("H263.QCIF".equals(value)) return 128;
            if ("H263.CIF".equals(value)) return 256;
            if ("H263.FCIF".equals(value)) return 512;
            if ("H264.L1".equals(value)) return 8192;
            if ("H264.L11".equals(value)) return 16384;
            if ("H264.L12".equals(value)) return 32768;
            if ("H264.L13".equals(value)) return 65536;
            if ("H264.L2".equals(value)) return 131072;
            if ("H264.L21".equals(value)) return 262144;
            if ("H264.L22".equals(value)) return 524288;
            if ("H264.L3".equals(value)) return 1048576;
            if ("H264.L31".equals(value)) return 2097152;
            if ("H264.L32".equals(value)) return 4194304;
            if ("H264.L4".equals(value)) return 8388608;
            if ("H264.L41".equals(value)) return 16777216;
            if ("H264.L42".equals(value)) return 33554432;
            if ("H264.L5".equals(value)) return 67108864;
            if ("H264.L51".equals(value)) return 134217728;
            if ("RTVideo".equals(value)) return 4096;
            return 0;
        }
        else if (sName.equalsIgnoreCase("audiocodec")) {
            if ("SIREN7.16K".equals(value)) return 1;
            if ("SIREN7.24K".equals(value)) return 2;
            if ("SIREN7.32K".equals(value)) return 4;
            if ("G722.1.16K".equals(value)) return 8;
            if ("G722.1.24K".equals(value)) return 16;
            if ("G722.1.32K".equals(value)) return 32;
            if ("G722".equals(value)) return 64;
            if ("G711U.64K".equals(value)) return 128;
            if ("G711A.64K".equals(value)) return 256;
            if ("G723".equals(value)) return 512;
            if ("G729A".equals(value)) return 1024;
            if ("G728".equals(value)) return 2048;
            if ("ILBC.13K".equals(value)) return 4096;
            return 0;
        }
        return 0;
    }

    /** {@inheritDoc} */
    public Collection<ICapability> getCapabilities() {
        // This and the next two getters return null for an empty map rather than an empty
        // collection. A non-empty result is a live view of the internal map.
        return m_Capabilities.size() > 0 ? m_Capabilities.values() : null;
    }

    /** {@inheritDoc} */
    public Map<String, ICapability> getCapabilitiesMap() {
        return m_Capabilities.size() > 0 ? m_Capabilities : null;
    }
    
    /** {@inheritDoc} */
    public ICapability getCapability(String sName) {
        return null != sName ? (ICapability)m_Capabilities.get(sName.toLowerCase()) : null;
    }
    
    /** {@inheritDoc} */
    public Set<String> getCapabilityNames() {
        return m_Capabilities.size() > 0 ? m_Capabilities.keySet() : null;
    }    

    /**
     * Returns the string value of the given capability bit, or null if the
     * bit is not known for that capability.
     */
    public static String getStringValue(String sName, int bit) {
        // Expects a single bit; a combined mask such as 3 matches no case and yields null. Bit 0
        // returns before sName is read; any other bit needs a non-null sName.
        if (0 == bit) {
            return null;
        }
        else if (sName.equalsIgnoreCase("protocol")) {
            if (1 == bit) return "H.310";
            if (2 == bit) return "H.320";
            if (4 == bit) return "H.321";
            if (8 == bit) return "H.322";
            if (16 == bit) return "H.323";
            if (32 == bit) return "H.324";
            if (32 == bit) return "POTS";
            if (64 == bit) return "T.120";
            if (128 == bit) return "SIP";
            if (256 == bit) return "CUWEB";
            if (512 == bit) return "CUDATA";
            if (1024 == bit) return "H.239";
            return null;
        }
        else if (sName.equalsIgnoreCase("videocodec")) {
            if (1 == bit) return "H261.QCIF";
            if (2 == bit) return "H261.CIF";
            if (1024 == bit) return "H261.CP4";
            if (4 == bit) return "H263+.SQCIF";
            if (8 == bit) return "H263+.QCIF";
            if (16 == bit) return "H263+.CIF";
            if (32 == bit) return "H263+.FCIF";
            if (268435456 == bit) return "H263+.XGA";
            if (64 == bit) return "H263.SQCIF";
            if (128 == bit) return "H263.QCIF";
            if (256 == bit) return "H263.CIF";
            if (512 == bit) return "H263.FCIF";
            if (8192 == bit) return "H264.L1";
            if (16384 == bit) return "H264.L11";
            if (32768 == bit) return "H264.L12";
            if (65536 == bit) return "H264.L13";
            if (131072 == bit) return "H264.L2";
            if (262144 == bit) return "H264.L21";
            if (524288 == bit) return "H264.L22";
            if (1048576 == bit) return "H264.L3";
            if (2097152 == bit) return "H264.L31";
            if (4194304 == bit) return "H264.L32";
            if (8388608 == bit) return "H264.L4";
            if (16777216 == bit) return "H264.L41";
            if (33554432 == bit) return "H264.L42";
            if (67108864 == bit) return "H264.L5";
            if (134217728 == bit) return "H264.L51";
            if (4096 == bit) return "RTVideo";
            return null;
        }
        else if (sName.equalsIgnoreCase("audiocodec")) {
            if (1 == bit) return "SIREN7.16K";
            if (2 == bit) return "SIREN7.24K";
            if (4 == bit) return "SIREN7.32K";
            if (8 == bit) return "G722.1.16K";
            if (16 == bit) return "G722.1.24K";
            if (32 == bit) return "G722.1.32K";
            if (64 == bit) return "G722";
            if (128 == bit) return "G711U.64K";
            if (256 == bit) return "G711A.64K";
            if (512 == bit) return "G723";
            if (1024 == bit) return "G729A";
            if (2048 == bit) return "G728";
            if (4096 == bit) return "ILBC.13K";
            return null;
        }
        return null;
    }

    /** {@inheritDoc} */
    public boolean hasCapabilities(String sName, int iBitMask) {
        // A mask of 0 only asks whether the capability is present by name.
        if (0 != iBitMask) {
            // contains the capabilities that the ICapabilities object should have
            if (null != sName) {
                ICapability capability = (ICapability)m_Capabilities.get(sName.toLowerCase());
                // The capability's bit test builds its mask from its values when no mask is set
                // yet.
                return null != capability ? capability.contains(iBitMask) : false;
            }
            return false;
        }
        else {
            return hasCapability(sName);
        }
    }

    /** {@inheritDoc} */
    public boolean hasCapabilities(String sName, Collection<String> values) {
        // A null or empty list only asks whether the name is present.
        if (null != values && values.size() > 0) {
            // contains the capabilities that the ICapabilities object should have
            if (null != sName) {
                ICapability capability = (ICapability)m_Capabilities.get(sName.toLowerCase());
                return null != capability ? capability.contains(values) : false;
            }
            return false;
        }
        else {
            return hasCapability(sName);
        }
    }

    /** {@inheritDoc} */
    public boolean hasCapability(ICapability capability) {
        if (null != capability) {
            String sName = capability.getName();
            if (null != sName) {
                ICapability existing = (ICapability)m_Capabilities.get(sName.toLowerCase());
                if (null != existing) {
                    // a capability without values matches on its name alone
                    Collection<String> values = capability.getValues();
                    if (null == values)
                        return true;
                    // otherwise all of its values must be present
                    return existing.contains(values);
                }
            }
        }
        return false;
    }    

    /** {@inheritDoc} */
    public boolean hasCapability(String sName) {
        return sName != null ? m_Capabilities.containsKey(sName.toLowerCase()) : false;
    }

    /** {@inheritDoc} */
    public boolean hasCapability(String sName, String value) {
        // A null value reduces to a presence check by name.
        if (null != value) {
            // contains the capabilities that the ICapabilities object should have
            if (null != sName) {
                ICapability capability = (ICapability)m_Capabilities.get(sName.toLowerCase());
                return null != capability ? capability.contains(value) : false;
            }
            return false;
        }
        else {
            return hasCapability(sName);
        }
    }

    /** {@inheritDoc} */
    public boolean isEmpty() {
        return null == m_Capabilities || 0 == m_Capabilities.size() ? true : false;
    }
    
    /**
     * Removes a capability.
     */
    public void removeCapability(ICapability capability) {
        if (null != capability)
            removeCapability(capability.getName(), capability.getValues());
    }
    
    /**
     * If the capability does not exist, then do nothing.  Otherwise, remove a
     * {@link ICapability} whose name matches (ignore case) that passed in).
     */
    public void removeCapability(String name) {
        // The cast selects the Collection overload. A null list removes the whole entry.
        removeCapability(name, (Collection<String>)null);
    }    

    /**
     * If the capability does not exist, then do nothing.  Otherwise, remove a
     * {@link ICapability} from the list whose name matches (ignore case) that
     * passed in.  Otherwise, remove the capability's value field from its
     * list of values.
     */
    public void removeCapability(String name, String value) {
        ArrayList<String> values = null;
        if (null != value) {
            values = new ArrayList<String>(1);
            values.add(value);
        }
        removeCapability(name, values);
    }

    /**
     * If the capability does not exist, then do nothing.  Otherwise, remove a
     * {@link ICapability} from the list whose name matches (ignore case) that
     * passed in.  If values is not null, then try to remove these values from
     * the existing capability object's value list.  Note that if the values
     * list is null, then all capabilities whose names match are removed.
     */
    public void removeCapability(String name, Collection<String> values) {
        if (null != name && null != m_Capabilities) {
            String sKey = name.toLowerCase();
            if (null != values) {
                Capability old;
                try {
                    old = (Capability)m_Capabilities.get(sKey);
                }
                catch (ClassCastException ex) {
                    // object is not a Capability, recreate it as one
                    old = new Capability(m_Capabilities.get(sKey));
                    old.setRequired(m_Capabilities.get(sKey).isRequired());
                    m_Capabilities.put(sKey, old);
                }
                if (null != old) {
                    // values were removed, so the bitmask must be rebuilt
                    Collection<String> oldValues = old.getValues();
                    // getValues returns the capability's own list, so removeAll edits the stored
                    // capability in place. removeAll returns true only if something was removed,
                    // so an unchanged capability keeps its mask.
                    if (null != oldValues && oldValues.removeAll(values)) {
                        if (oldValues.size() > 0) {
                            // The mask is reset before rebuilding because syncBitMask otherwise
                            // only ORs bits in and cannot clear the bits of removed values.
                            old.syncBitMask(true);
                        }
                        else {
                            // No values, so remove this capability
                            m_Capabilities.remove(sKey);
                        }
                    }
                }
            }
            else {
                m_Capabilities.remove(sKey);
            }
        }
    }

}
