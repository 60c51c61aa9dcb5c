/*
 * Per-user recording setting, read through User.getRecordingPolicy(); three values.
 */
package com.calmelio.ctm.directory;

public enum RecordingPolicy {

    DISABLED,
    ENABLED_SD,
    ENABLED_FULL;

}
