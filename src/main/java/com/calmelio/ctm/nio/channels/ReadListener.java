/*
 * Receives the raw buffer after a read, or the buffer together with the error when it fails.
 */
package com.calmelio.ctm.nio.channels;

import java.nio.ByteBuffer;

public interface ReadListener extends NIOListener {
	void onReadCompleted(ByteBuffer buffer);

	void onReadError(ByteBuffer buffer, Throwable e);
}
