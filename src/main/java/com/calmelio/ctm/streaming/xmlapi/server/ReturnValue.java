package com.calmelio.ctm.streaming.xmlapi.server;

/**
 * Enumeration that represents possible return values of messages sent by the server to the client
 */
public enum ReturnValue {
    /**
     * Written into responses by constant name, so renaming a constant changes the text on the
     * wire.
     */
    OK,
    ERROR,
    NO_LICENSE
}
