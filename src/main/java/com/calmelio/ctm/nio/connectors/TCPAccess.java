/*
 * Three access levels a TCP connection can be given: denied, allowed, or TLS.
 */
package com.calmelio.ctm.nio.connectors;

public enum TCPAccess {
	DENIED,
	ALLOWED,
	TLS;
}
