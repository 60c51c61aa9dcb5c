package com.calmelio.ctm.nio.channels;

/**
 * Base interface for all interfaces that provide notification logic of
 * asynchronous completion of single NIO operation (such as read or write). The
 * reason of a failure or errors can be obtained through sub-interfaces events
 * that correspond to those failures. This mechanism allow storage of type
 * information in a convenient way and thus interoperability of listeners.
 * 
 */
public interface NIOListener 
{
}
