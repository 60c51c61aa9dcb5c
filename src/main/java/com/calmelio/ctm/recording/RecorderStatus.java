/*
 * Holds a snapshot of a recorder's state: telnet connection and registration status, recording
 * counts, storage figures and two path or address strings. Each getter returns its field, and each
 * setter overwrites that field with the given value, unchecked. Nothing in it derives one value
 * from another.
 */
package com.calmelio.ctm.recording;

import com.calmelio.ctm.net.ConnectionStatus;
import com.calmelio.ctm.net.RegistrationStatus;

public class RecorderStatus implements IRecorderStatus
{
	/**
	 * These start as DISCONNECTED and UNKNOWN so the getters return an object before any setter
	 * runs; the int fields start at 0 and the strings at null.
	 */
	private ConnectionStatus m_ConnectionStatus = new ConnectionStatus(ConnectionStatus.State.DISCONNECTED);
	private RegistrationStatus m_RegistrationStatus = new RegistrationStatus(RegistrationStatus.Status.UNKNOWN);
	private int m_iCompletedRecordings;
	private int m_iRecordingsInProgress;
	private int m_iReconstructedRecordings;
	/**
	 * The storage setters name their parameter iMB, so these three fields hold whatever megabyte
	 * figures the caller passes, with no range check.
	 */
	private int m_iMaxStorageCapacity;
	private int m_iUsedStorageCapacity;
	private int m_iAvailableDiskSpace;
	
	private String m_sRecordedMeetingsDirectory;
	private String m_sLocalBindAddress;
	
	@Override
	public RegistrationStatus getGatekeeperRegistrationStatus()
	{
		// Returns the stored instance itself rather than a copy, so callers share it with whoever
		// set it.
		return m_RegistrationStatus;
	}

	@Override
	public int getCompletedRecordings()
	{
		return m_iCompletedRecordings;
	}

	@Override
	public int getRecordingsInProgress()
	{
		return m_iRecordingsInProgress;
	}

	@Override
	public ConnectionStatus getTelnetConnectionStatus()
	{
		return m_ConnectionStatus;
	}

	@Override
	public String getLocalBindAddress()
	{
		return m_sLocalBindAddress;
	}

	@Override
	public String getRecordedMeetingsDirectory()
	{
		return m_sRecordedMeetingsDirectory;
	}

	@Override
	public int getMaxStorageCapacity()
	{
		return m_iMaxStorageCapacity;
	}

	@Override
	public int getUsedStorageCapacity()
	{
		return m_iUsedStorageCapacity;
	}

	@Override
	public int getAvailableDiskSpace()
	{
		return m_iAvailableDiskSpace;
	}
	
	@Override
	public int getReconstructedRecordings()
	{
		return m_iReconstructedRecordings;
	}
	
	public void setGatekeeperRegistrationStatus(RegistrationStatus status)
	{
		// There is no null check, so passing null here replaces the UNKNOWN default and the getter
		// then returns null.
		m_RegistrationStatus = status;
	}
	
	public void setCompletedRecordings(int iCount)
	{
		m_iCompletedRecordings = iCount;
	}
	
	public void setRecordingsInProgress(int iCount)
	{
		m_iRecordingsInProgress = iCount;
	}
	
	public void setTelnetConnectionStatus(ConnectionStatus status)
	{
		m_ConnectionStatus = status;
	}
	
	public void setLocalBindAddress(String sLocalBindAddress)
	{
		m_sLocalBindAddress = sLocalBindAddress;
	}
	
	public void setRecordedMeetingsDirectory(String sRecordedMeetingsDirectory)
	{
		m_sRecordedMeetingsDirectory = sRecordedMeetingsDirectory;
	}
	
	public void setMaxStorageCapacity(int iMB)
	{
		m_iMaxStorageCapacity = iMB;
	}
	
	public void setUsedStorageCapacity(int iMB)
	{
		m_iUsedStorageCapacity = iMB;
	}
	
	public void setAvailableDiskSpace(int iMB)
	{
		m_iAvailableDiskSpace = iMB;
	}
	
	public void setReconstructedRecordings(int iCount)
	{
		m_iReconstructedRecordings = iCount;
	}
}
