/*
 * Sends the recorder-configuration notification; making setRecorderConfig public lets callers
 * supply the config that the inherited builder writes in its last branch.
 */
package com.calmelio.ctm.recording.xmlapi.server.notifications;

import com.calmelio.ctm.recording.IRecorderConfig;

public class RecorderConfigChangedNotification extends AbstractRecordingNotification {
    public RecorderConfigChangedNotification() {
        setMessageName("Recorder_Config_Changed_Notification");
    }
    
    @Override
	public void setRecorderConfig(IRecorderConfig config) {
		super.setRecorderConfig(config);
	}

}
