/*
 * Holds an unchanging pair of alias type and string value, with equality and hashing defined over
 * both fields so that any IAlias with the same type and value compares equal to it.
 */
package com.calmelio.ctm.conference;

/**
 * Implementation of {@link IAlias}.
 */
public class Alias implements IAlias {
    private final Type	m_Type;
    private final String m_sValue;
    
    /**
     * Constructor.
     */
    public Alias(Type type, String value) {
        m_Type = type;
        m_sValue = value;
    }
    
    /**
     * Copy constructor.
     */
    public Alias(IAlias alias) {
        this(alias.getAliasType(), alias.getValue());
    }
    
    @Override
    public boolean equals(Object obj) {
        if (null != obj) {
            try {
                // A cast is used instead of instanceof, so a non-IAlias argument throws
                // ClassCastException, which the catch below turns into false.
                IAlias alias = (IAlias)obj; 
                // Types are compared by reference.
                if (m_Type != alias.getAliasType())
                    return false;
                // A null value matches only another null value.
                if (null == m_sValue)
                    return null == alias.getValue();
                return m_sValue.equals(alias.getValue());
            }
            catch (ClassCastException ex) {
                // object is not a IAlias
                return false;
            }
        }
        return false;
    }
    
    public int hashCode() {
        int hash = 1;
        // Each null field contributes 0, so the hash is built without dereferencing a null type or
        // value.
        hash = hash * 31 + (null != m_Type ? m_Type.hashCode() : 0);
        hash = hash * 31 + (null != m_sValue ? m_sValue.hashCode() : 0);
        
        return hash;
    }

    /*
     * (non-Javadoc)
     * @see com.calmelio.ctm.conference.IAlias#getAliasType()
     */
    public Type getAliasType() { return m_Type; }

    /*
     * (non-Javadoc)
     * @see com.calmelio.ctm.conference.IAlias#getValue()
     */
    public String getValue() { return m_sValue; }
}
