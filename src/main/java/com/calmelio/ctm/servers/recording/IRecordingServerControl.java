package com.calmelio.ctm.servers.recording;

import com.calmelio.ctm.recording.IRecorderConfig;
import com.calmelio.ctm.recording.IRecorderLicense;
import com.calmelio.ctm.recording.IRecorderStatus;
import com.calmelio.ctm.recording.IRecordingControl;
import com.calmelio.ctm.recording.slider.ISliderControl;
import com.calmelio.ctm.servers.IServerControl;
import com.calmelio.ctm.servers.errors.ServerControlException;

/**
* This interface defines Recording server control.
*/
public abstract interface IRecordingServerControl extends IServerControl, IRecordingControl, ISliderControl{


	/**
	 * Returns recorder configuration
	 * @return the recorder configuration
	 * @throws ServerControlException
	 */
	public abstract IRecorderConfig getRecorderConfig() throws ServerControlException;
	
	/**
	 * Returns recorder license
	 * @return the recorder license
	 * @throws ServerControlException
	 */
	public abstract IRecorderLicense getRecorderLicense() throws ServerControlException;

	/**
	 * Returns current recorder status
	 * @return the current recorder status
	 * @throws ServerControlException
	 */
	public abstract IRecorderStatus  getRecorderStatus() throws ServerControlException;

}
