/*
 * Declares the streaming-manager contract: starting, querying, listing and stopping streams,
 * client counts, multicast-capable IP ranges and the streaming license; every method except the
 * license getter declares StreamingException.
 */
package com.calmelio.ctm.streaming.sds;

import com.calmelio.ctm.net.IPRange;
import com.calmelio.ctm.streaming.IStreamMedia;
import com.calmelio.ctm.streaming.IStreamingLicense;
import com.calmelio.ctm.streaming.errors.StreamingException;

public interface IStreamingMgr {
	
	public IStreamMedia startStreaming( final String streamName, final String streamUrl ) throws StreamingException;
	
	public IStreamMedia getStreamingInfo( final String streamUrl ) throws StreamingException;
	
	public IStreamMedia[] listStreamingInfo() throws StreamingException;
	
	@Deprecated
	public int getStreamingClientCount( final String streamUrl ) throws StreamingException;
	
	public void stopStreaming( final String streamUrl ) throws StreamingException;
	
	@Deprecated
	public int getTotalStreamingClientCount() throws StreamingException;
	
	public IPRange[] getMulticastCapableIPRanges() throws StreamingException;
	
	public boolean isEmpty( final String streamUrl ) throws StreamingException;
	
	/**
	 * Unlike the URL-based stop above, this overload identifies the stream by name, takes a force
	 * flag and returns a boolean result.
	 */
	public boolean stopStreaming( final String streamName, boolean force ) throws StreamingException;
	
	public IStreamingLicense getStreamingLicense();
	
}
