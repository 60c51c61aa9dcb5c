/*
 * Joins slide-set control, playback and problem tracking, adding a slide download sized by width
 * and height.
 */
package com.calmelio.ctm.recording.slider;

import com.calmelio.ctm.recording.slider.errors.SliderException;

public interface ISliderMgr extends ISliderControl, ISliderPlayback, ISliderProblemManager {

    byte[] downloadSlide(String slideSetID, int slideNumber, int width, int height) throws SliderException;

}
