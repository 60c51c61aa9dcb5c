package com.calmelio.ctm.license.aethra;

import com.calmelio.ctm.aethra.License;
import com.calmelio.ctm.license.ILicense;

/**
 * Combined license contains SCOPIA and SDS licenses.
 */
public interface ICombinedLicense extends ILicense
{

	/**
	 * @return license fetched from SCOPIA
	 */
	public License[] getMCULicenseList();
}
