package com.calmelio.ctm.recording;

/**
 * The Recording Manager allows control of Recordings.
 */
public interface IRecordingMgr extends IRecordingControl {
}
