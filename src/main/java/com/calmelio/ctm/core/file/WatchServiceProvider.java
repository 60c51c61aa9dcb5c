package com.calmelio.ctm.core.file;

import java.io.IOException;

/**
 * The WatchService allows observers to be notified when they register for a folder or file
 * and the folder/file changes.
 *
 */
public interface WatchServiceProvider {
    /**
     * Registers the given observer for the given folder, so after changes to the folder are
     * detected the observer will be notified.
     *
     * This method is the same as register(observer, folder, null)
     *
     * @param observer observer to be notified for each file change in the folder
     * @param folder folder to observe
     *
     * @throws IOException if there was a problem with watching the folder
     */
    public void register (WatchEventsObserver observer, String folder) throws IOException;

    /**
     * Registers the given observer for the given file inside the given folder, so after the file
     * in the watch folder changes the observer will be notified.
     *
     * If the file parameter is null, all changes in the folder will result with the observer
     * being notified.
     *
     * @param observer observer to be notified for each file change in the folder
     * @param folder folder to observe
     * @param fileName
     *
     * @throws IOException if there was a problem with watching the folder
     */
    public void register (WatchEventsObserver observer, String folder, String fileName) throws IOException;
}
