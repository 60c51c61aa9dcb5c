/*
 * Fetches one numbered slide of a slide set as raw bytes.
 */
package com.calmelio.ctm.recording.slider;

import com.calmelio.ctm.recording.slider.errors.SliderException;

public interface ISliderPlayback {
    
    byte[] downloadSlide(String slideSetID, int slideNumber) throws SliderException;

}
