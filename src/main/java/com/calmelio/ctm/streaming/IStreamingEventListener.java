/*
 * Callbacks for stream creation and destruction and for client connection and disconnection, each
 * receiving the affected stream or client.
 */
package com.calmelio.ctm.streaming;

public interface IStreamingEventListener {
    void onStreamCreated(IStreamMedia streamingInfo);
    void onStreamDestroyed(IStreamMedia streamingInfo);
    void onClientConnected(IStreamingClient client);
    void onClientDisconnected(IStreamingClient client);
}
