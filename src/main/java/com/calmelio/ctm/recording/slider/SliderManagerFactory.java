package com.calmelio.ctm.recording.slider;

import com.calmelio.ctm.recording.slider.impl.SliderManager;
import com.calmelio.ctm.recording.slider.impl.TestSliderManager;

/**
 * A factory class to get a SliderManager instance.
 * 
 *
 */
public class SliderManagerFactory
{
	/**
	 * Get the Slider Manager instance.
	 * @return The test Slider Manager if the "com.calmelio.slider.test" system property is true, otherwise the Slider Manager.
	 */
	public static ISliderManager getSliderManager()
	{
		// Boolean.getBoolean reads a system property, not a string; if the property is absent or
		// not "true" (any case), the real manager is used.
		boolean test = Boolean.getBoolean("com.calmelio.slider.test");
		
		if (test)
			return TestSliderManager.getInstance();
		else
			return SliderManager.getInstance();
	}
}
