/*
 * Named location entity, referenced by Terminal.getLocation().
 */
package com.calmelio.ctm.directory;

public interface Location extends Entity {

    public String getName();

}
