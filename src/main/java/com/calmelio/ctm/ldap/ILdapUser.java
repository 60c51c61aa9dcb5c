package com.calmelio.ctm.ldap;

import java.util.Map;

/**
 * Groups all information known about an LDAP user
 * 
 */
public interface ILdapUser
{
    public String getID();
	    
    public String getName();
    
    /**
     * Further user data as string pairs, one value per key.
     */
    public Map<String,String> getProperties();
}
