package com.calmelio.ctm.core.file;

import java.nio.file.WatchEvent;

/**
 * Callbacks run on the provider's single watch thread, so a slow one delays events for every
 * folder.
 */
public interface WatchEventsObserver {
    /**
     * Invoked by the WatchService after detecting changes inside folder of a registered file.
     * @param events
     */
    public void onWatchEvents (WatchEvent<?>... events);
    
    /**
     * Invoked by the WatchService when the folder/file watch was cancelled and therefore no events
     * will be delivered anymore. 
     */
    public void onWatchCancelled ();
}
