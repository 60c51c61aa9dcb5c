package com.calmelio.ctm.nio.channels;

/**
 * 
 * This enumeration specifies modes in which NIO sub-system can operate:
 * - SINGLE_THREAD	- all operations are executed in a single "selector" thread
 * - MULTI_THREAD	- NIO sub-system manages pool of threads (including the selector thread)
 * 
 */
public enum DispatchMode 
{
	/**
	 * all operations are executed in a single "selector" thread
	 */
	SINGLE_THREAD,
	/**
	 * NIO sub-system manages pool of threads (including the selector thread)
	 */
	MULTI_THREAD
}
