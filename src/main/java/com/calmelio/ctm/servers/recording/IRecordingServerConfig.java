/*
 * Combines generic server configuration and recorder configuration in one type without adding
 * members.
 */
package com.calmelio.ctm.servers.recording;

import com.calmelio.ctm.recording.IRecorderConfig;
import com.calmelio.ctm.servers.IServerConfig;

public abstract interface IRecordingServerConfig extends IServerConfig, IRecorderConfig {}
