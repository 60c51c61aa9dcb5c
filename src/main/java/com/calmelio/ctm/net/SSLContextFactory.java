package com.calmelio.ctm.net;

import javax.net.ssl.SSLContext;

/**
 * A factory that is responsible for creating SSL contexts.
 * 
 */
public interface SSLContextFactory
{
	/**
	 * Creates and returns a new SSL context.
	 * 
	 * @return		SSLContext.
	 */
	public SSLContext createSSLContext();
}
