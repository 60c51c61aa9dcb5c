/*
 * Endpoint entity with name, dial string, type, bandwidth, location and telepresence flag.
 * getLastModified returns a primitive long, so it is never absent.
 */
package com.calmelio.ctm.directory;

public interface Terminal extends Entity {

    public String getBandwidth();

    public String getDescription();

    public String getDialString();

    public long getLastModified();

    public Location getLocation();

    public String getName();

    public TerminalType getType();

    public boolean isTelepresence();

}
