package com.calmelio.ctm.recording.slider;

/**
 * A interface with a slider configuration.
 * 
 *
 */
public interface ISliderConfig
{
	/**
	 * The address of the MCU.
	 */
	public String getMCUAddress();
	
	/**
	 * Returns supported content codecs.
	 */
	public String[] getContentCodecs();
}
