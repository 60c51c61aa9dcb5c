/*
 * Location value adding a name to the ID from GenericEntity; both start null and are set through
 * setters.
 */
package com.calmelio.ctm.directory.impl;

import com.calmelio.ctm.directory.Location;

public class LocationInfo extends GenericEntity implements Location {

    private static final long serialVersionUID = 3390617422850591107L;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
