/*
 * Base for the directory value classes, holding only a string ID; the copy constructor takes the
 * ID from any Entity.
 */
package com.calmelio.ctm.directory.impl;

import com.calmelio.ctm.directory.Entity;

/**
 * Base class for directory entities: holds the entity ID.
 */
public class GenericEntity implements Entity {

    private static final long serialVersionUID = 4127063958712233314L;

    private String id;

    public GenericEntity() {
    }

    /**
     * A null entity throws NullPointerException.
     */
    public GenericEntity(Entity entity) {
        setID(entity.getID());
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

}
