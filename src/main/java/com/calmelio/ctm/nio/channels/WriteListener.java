/*
 * Callbacks that say whether writing a buffer completed or failed, along with the cause.
 */
package com.calmelio.ctm.nio.channels;

import java.nio.ByteBuffer;

public interface WriteListener extends NIOListener {
	public void onWriteCompleted(ByteBuffer data);
	public void onWriteError(ByteBuffer data, Throwable throwable);
}
