/*
 * Base Terminal implementation that keeps the shared properties in mutable fields. It leaves
 * getDialString and getType to concrete subclasses. The copy constructor fills a new instance from
 * any Terminal by calling the public setters, so a subclass that overrides a setter also changes
 * what copying does. Object references such as location are assigned, so a copy and its source
 * share the same Location.
 */
package com.calmelio.ctm.directory.impl;

import com.calmelio.ctm.directory.Location;
import com.calmelio.ctm.directory.Terminal;

public abstract class AbstractTerminal extends GenericEntity implements Terminal {

    private static final long serialVersionUID = 5323750388170807841L;

    protected String bandwidth;

    protected String description;

    protected String name;

    /**
     * Unlike the other fields, this one is private, so subclasses reach it only through
     * getLastModified and setLastModified.
     */
    private long lastModified;

    protected Location location;

    protected boolean telepresence;

    /**
     * Leaves every field at its default: null strings and location, zero lastModified, false
     * telepresence.
     */
    protected AbstractTerminal() {
    }

    /**
     * GenericEntity's constructor receives the same terminal first; then the six Terminal
     * properties shown here are copied through the setters.
     */
    public AbstractTerminal(Terminal terminal) {
        super(terminal);
        setBandwidth(terminal.getBandwidth());
        setDescription(terminal.getDescription());
        setName(terminal.getName());
        setLastModified(terminal.getLastModified());
        setLocation(terminal.getLocation());
        setTelepresence(terminal.isTelepresence());
    }

    public String getBandwidth() {
        return bandwidth;
    }

    public String getDescription() {
        return description;
    }

    public long getLastModified() {
        return lastModified;
    }

    public Location getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public boolean isTelepresence() {
        return telepresence;
    }

    public void setBandwidth(String bandwidth) {
        this.bandwidth = bandwidth;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTelepresence(boolean telepresence) {
        this.telepresence = telepresence;
    }

}
