/*
 * Contract for a step run once at startup; ObjectFactory resolves it under UpgradeMgr and calls
 * upgrade().
 */
package com.calmelio.ctm.core.tools;

import com.calmelio.ctm.core.tools.errors.UpgradeException;

public interface UpgradeManager 
{

	public abstract void upgrade()
			throws UpgradeException;

}
