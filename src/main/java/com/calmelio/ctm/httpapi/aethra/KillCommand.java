/*
 * Overrides the inherited public error codes with a fixed four-code list.
 */
package com.calmelio.ctm.httpapi.aethra;

public class KillCommand extends com.calmelio.ctm.httpapi.sds.KillCommand
{
	public int[]getPublicErrorCodes()
	{
		return new int[]{3000,3005,3013,5037};
	}
}
