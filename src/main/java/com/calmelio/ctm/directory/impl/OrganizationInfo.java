/*
 * Organization value adding a name and an alias to the inherited ID; only the default constructor
 * exists, so each field stays null until its setter runs.
 */
package com.calmelio.ctm.directory.impl;

import com.calmelio.ctm.directory.Organization;

public class OrganizationInfo extends GenericEntity implements Organization {

    private static final long serialVersionUID = 8826215037440169358L;

    private String alias;

    private String name;

    public String getAlias() {
        return alias;
    }

    public String getName() {
        return name;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setName(String name) {
        this.name = name;
    }

}
