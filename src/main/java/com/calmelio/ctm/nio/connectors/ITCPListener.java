/*
 * Starts and stops listening for TCP connections and returns the connections it currently holds.
 */
package com.calmelio.ctm.nio.connectors;

import java.io.IOException;
import java.util.Collection;

public interface ITCPListener {
	public void 						startListening() throws IllegalStateException, IOException;
	public void 						stopListening();
	public Collection<ITCPConnectorSrc> channels();
}
