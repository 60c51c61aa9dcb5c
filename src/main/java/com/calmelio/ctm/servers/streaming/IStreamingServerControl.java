/*
 * Joins generic server control and streaming operations into one contract, and adds license
 * retrieval, which reports its failures as StreamingException.
 */
package com.calmelio.ctm.servers.streaming;

import com.calmelio.ctm.servers.IServerControl;
import com.calmelio.ctm.streaming.IStreamingControl;
import com.calmelio.ctm.streaming.IStreamingLicense;
import com.calmelio.ctm.streaming.errors.StreamingException;

public interface IStreamingServerControl extends IServerControl, IStreamingControl {

	public IStreamingLicense getLicense() throws StreamingException;

}
