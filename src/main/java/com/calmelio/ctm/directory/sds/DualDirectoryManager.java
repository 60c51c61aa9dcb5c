/*
 * Routes each DirectoryManager call to one of two configured delegates, chosen on every call from
 * the current deployment type: ADVANCED and P2P_ONLY go to the global directory, BASIC goes to the
 * local one, and any other value raises DirectoryException. The type and both delegates are
 * supplied through setters, and init() only checks that all three are present. Since the type is
 * read fresh per call, changing it later redirects the next call without recreating anything.
 */
package com.calmelio.ctm.directory.sds;

import com.calmelio.ctm.directory.DirectoryAgent;
import com.calmelio.ctm.directory.DirectoryManager;
import com.calmelio.ctm.directory.DirectoryStatus;
import com.calmelio.ctm.directory.Organization;
import com.calmelio.ctm.directory.errors.DirectoryException;
import com.calmelio.ctm.servers.sds.DeploymentType;

public class DualDirectoryManager implements DirectoryManager
{
	/**
	 * Volatile so that a type set by setDeploymentType on one thread is seen by other threads
	 * already routing calls.
	 */
	private volatile DeploymentType deploymentType;
	private DirectoryManager globalDirectory;
	private DirectoryManager localDirectory;
	
	public void setDeploymentType(DeploymentType deploymentType)
	{
		// A null argument stores DeploymentType.DEFAULT, so this setter never leaves the field
		// null; DEFAULT is then routed by the switch in directoryManager() like any other value.
		this.deploymentType = null != deploymentType ? deploymentType : DeploymentType.DEFAULT;
	}
	
	public void setGlobalDirectory(DirectoryManager globalDirectory)
	{
		this.globalDirectory = globalDirectory;
	}
	
	public void setLocalDirectory(DirectoryManager localDirectory)
	{
		this.localDirectory = localDirectory;
	}
	
	/**
	 * Validation only: it creates nothing and does not call init on either delegate.
	 */
	public void init() throws DirectoryException
	{
		if (null == deploymentType)
			throw new IllegalStateException("Deployment type should be set before calling init()");
		
		if (null == globalDirectory)
			throw new IllegalStateException("Global directory manager should be set before calling init()");
		
		if (null == localDirectory)
			throw new IllegalStateException("Local directory manager should be set before calling init()");
	}
	
	@Override
	public DirectoryAgent getDirectoryAgent(String organization) throws DirectoryException
	{
		return directoryManager().getDirectoryAgent(organization);
	}

	@Override
	public DirectoryStatus getDirectoryStatus() throws DirectoryException
	{
		return directoryManager().getDirectoryStatus();
	}

	@Override
	public Organization[] getOrganizations() throws DirectoryException
	{
		return directoryManager().getOrganizations();
	}

	@Override
	public void synchronizeDirectory() throws DirectoryException
	{
		directoryManager().synchronizeDirectory();
	}

	private DirectoryManager directoryManager() throws DirectoryException
	{
		// Read once into a local so the switch and the error message both use the same value even
		// if the type changes concurrently.
		DeploymentType currentDeploymentType = deploymentType;
		
		switch (currentDeploymentType)
		{
		case ADVANCED:
			return globalDirectory;
		case BASIC:
			return localDirectory;
		case P2P_ONLY:
			return globalDirectory;
		default:
			throw new DirectoryException("Invalid deployment type: " + currentDeploymentType);
		}
	}
}
