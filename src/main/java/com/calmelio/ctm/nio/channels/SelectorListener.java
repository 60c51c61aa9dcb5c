/*
 * Called with the ready operation bits of the channel it was registered for.
 */
package com.calmelio.ctm.nio.channels;

interface SelectorListener {
	void onReadyOps(int readyOps);
}
