/*
 * Watches directories with the default file system's WatchService and forwards detected changes to
 * observers. register maps each WatchKey to the observers of that directory, each optionally
 * limited to one file name. init starts a single background thread that blocks on the watcher and
 * passes each signalled key's events to those observers. It then resets the key, or, once the key
 * is invalid, tells the observers and drops the mapping. A read-write lock guards the map across
 * register, the loop and cleanup. Observers are notified only after init has started the loop.
 */
package com.calmelio.ctm.core.file;

import com.calmelio.ctm.util.DebugHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The WatchService allows folder observers to be notified when files in the folder
 * change.
 *
 */
public class WatchServiceProviderImpl implements WatchServiceProvider {
    /**
     * A null file means the observer receives every event in the directory; directory is kept as
     * given, for debug messages.
     */
    private class ObserverRef {
        final WatchEventsObserver observer;
        final String directory;
        final String file;

        ObserverRef (WatchEventsObserver observer, String directory, String file) {
            this.observer = observer;
            this.directory = directory;
            this.file = file;
        }
    }

    /**
     * Created during field initialization, which is why the constructor declares IOException.
     */
    final WatchService watcher = FileSystems.getDefault().newWatchService();
    /**
     * Registering an already watched directory returns the same key from the watcher, so observers
     * of one directory share a single list.
     */
    final Map<WatchKey, List<ObserverRef>> observers;
    final ReadWriteLock lock;

    /**
     * One thread, so every observer callback runs sequentially on it while the read lock is held.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();


    public WatchServiceProviderImpl () throws IOException {
        observers = new HashMap<WatchKey, List<ObserverRef>>(1, 1f);
        lock = new ReentrantReadWriteLock();
    }

    public void cleanup () {
        try {
            // Closing wakes a thread blocked in take with ClosedWatchServiceException, which ends
            // the loop.
            watcher.close();
        }
        catch (Throwable t) {}

        try {
            executor.shutdown();
        }
        catch (Throwable t) {}

        Lock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            observers.clear();
        }
        finally {
            writeLock.unlock();
        }
    }

    public void init() {
        executor.execute(new Runnable() {
            public void run () {
                // Loop forever to watch directory
                while (true) {
                    try {
                        // Blocks until some registered directory has pending events.
                        final WatchKey key = watcher.take();

                        Lock readLock = lock.readLock();
                        readLock.lock();
                        try {
                            List<ObserverRef> observerRefs = observers.get(key);

                            if (null != observerRefs) {
                                // Events are drained from the key once into an array, so every
                                // observer of this key sees the same batch.
                                WatchEvent<?>[] watchEvents = key.pollEvents().toArray(new WatchEvent<?>[0]);

                                for (ObserverRef observerRef : observerRefs) {
                                    // Without a file filter, the whole batch goes out in one call.
                                    if (null == observerRef.file) {
                                        DebugHelper.writeDebugMessage("WatchService detected changes in " + observerRef.directory);
                                        observerRef.observer.onWatchEvents(watchEvents);
                                    }
                                    else {
                                        // The context is the file name relative to the watched
                                        // directory. For file "a.txt", only events whose context
                                        // prints as "a.txt" match, each delivered in its own call.
                                        // Overflow events have a null context and never match a
                                        // filter.
                                        for (WatchEvent<?> watchEvent : watchEvents)
                                            if (null != watchEvent.context() && observerRef.file.equals(watchEvent.context().toString())) {
                                                DebugHelper.writeDebugMessage("WatchService detected changes in " + observerRef.directory + File.separator + observerRef.file);
                                                observerRef.observer.onWatchEvents(watchEvent);
                                            }
                                    }
                                }
                            }

                            // reset returns false when the key is no longer valid, for instance
                            // after the directory is deleted. The observers then get
                            // onWatchCancelled instead of further events.
                            if (!key.reset()) {
                                // Cancel key and notify callers
                                key.cancel();
                                if (null != observerRefs)
                                    for (ObserverRef observerRef : observerRefs) {
                                        observerRef.observer.onWatchCancelled();
                                        DebugHelper.writeDebugMessage("WatchService for " + observerRef.directory + " was cancelled");
                                    }

                                observers.remove(key);
                            }
                        }
                        finally {
                            readLock.unlock();
                        }
                    }
                    catch (InterruptedException x) {
                        // Clears the interrupt flag and keeps looping, so only closing the watcher
                        // ends this thread.
                        Thread.interrupted();
                        DebugHelper.writeDebugMessage("WatchService was interrupted. Ignore and continue watching");
                    }
                    catch (ClosedWatchServiceException closedEx) {
                        // This can happen when calling cleanup() from another thread.
                        // It means that we were already waiting when the watch service was closed.
                        // Just return to quit the thread.
                        return;
                    }
                }
            }
        });
    }

    public void register (WatchEventsObserver observer, String folder) throws IOException {
        // Same as registering with a null file, so the observer gets every event in the folder.
        register(observer, folder, null);
    }

    public void register (WatchEventsObserver observer, String folder, String file) throws IOException {
        // Register for events and get watch key
        Path directory = Paths.get(folder);
        Lock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            // Watches creation, modification and deletion. Path.register throws IOException, for
            // example for a missing folder; the finally block still releases the lock.
            final WatchKey key = directory.register(watcher, StandardWatchEventKinds.ENTRY_CREATE,
                    StandardWatchEventKinds.ENTRY_MODIFY, StandardWatchEventKinds.ENTRY_DELETE);
            List<ObserverRef> observerRefs = observers.get(key);

            if (null == observerRefs) {
                observerRefs = new ArrayList<ObserverRef>(1);
                observers.put(key, observerRefs);
            }

            observerRefs.add(new ObserverRef(observer, folder, file));
        }
        finally {
            writeLock.unlock();
        }
    }
}
