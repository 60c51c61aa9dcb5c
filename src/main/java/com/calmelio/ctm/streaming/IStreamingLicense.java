/*
 * Read-only view of a streaming license: validity, demo flag, watcher limit and license string.
 */
package com.calmelio.ctm.streaming;

public interface IStreamingLicense {
    boolean isValid();
    boolean isDemo();
    int getMaxWatchers();
    String getLicense();
}
