/*
 * Organization entity with a name and alias, listed by DirectoryManager.
 */
package com.calmelio.ctm.directory;

public interface Organization extends Entity {

    public String getAlias();

    public String getName();

}
