/*
 * Stream and client control combined with adding and removing streaming event listeners.
 */
package com.calmelio.ctm.streaming;

public interface IStreamingManager extends IStreamingControl {
    void addStreamingEventListener(IStreamingEventListener listener);
    void removeStreamingEventListener(IStreamingEventListener listener);
}
