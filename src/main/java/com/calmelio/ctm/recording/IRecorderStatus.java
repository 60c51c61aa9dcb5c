package com.calmelio.ctm.recording;

import com.calmelio.ctm.net.ConnectionStatus;
import com.calmelio.ctm.net.RegistrationStatus;

/**
 * Storage values are int KB, which caps them at 2147483647 KB, about 2 TiB.
 * IRecordedMeetingsManager reports space as long. The recording counters return -1 on failure.
 */
public interface IRecorderStatus
{
	/**
	 * The status of the telnet connection to the Recorder.
     *
     * @return telnet connection status
	 */
	public ConnectionStatus getTelnetConnectionStatus();

	/**
	 * The status of the registration of the Recorder with the gatekeeper.
     *
     * @return gatekeeper registration status
	 */
	public RegistrationStatus getGatekeeperRegistrationStatus();

	/**
	 * @return The number of successfully completed meetings, or -1 on failure.
	 */
	public int getCompletedRecordings();

	/**
	 * @return The number of meetings currently being recorded, or -1 on failure.
	 */
	public int getRecordingsInProgress();

	/**
	 * @return The number of meetings being recorded (again), or -1 on failure.
	 */
	public int getReconstructedRecordings();

	/**
	 * @return The maximum storage capacity (in KB) of the recorder configured the recorder administrator
	 */
	public int getMaxStorageCapacity();

	/**
	 * @return The used storage capacity (in KB) of the recorder
	 */
	public int getUsedStorageCapacity();

	/**
	 * @return The available capacity (in KB) of the recorder, that is, the minimum of getMaxStorageCapacity and the actual available disk space
	 */
	public int getAvailableDiskSpace();

	
	/**
	 * @return Absolute path to recorded meetings files.
	 */
	public String getRecordedMeetingsDirectory();

	
	/**
	 * The local bind IP address.
	 * @return IP address in dot format or null if no IP is set
	 */
	public String getLocalBindAddress();
}
