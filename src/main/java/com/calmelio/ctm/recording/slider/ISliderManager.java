package com.calmelio.ctm.recording.slider;

import com.calmelio.ctm.recording.slider.errors.SliderException;

import java.io.File;

/**
 * The ISliderManager interface manages Slider sessions and gives access to their slides.
 * Instances are retrieved by calling SliderManagerFactory.getSliderManager().
 * 
 */
public interface ISliderManager
{

    /**
     * Gets a slider session according to its session ID.
     * May return session in starting state or stopping state.
     * @param sessionId  the session ID.
     * @return SliderSession  a SliderSession object if session found to map provided session ID. 
     * @throws SliderException if session not found.
     */
    public ISliderSession getSliderSession(String sessionId) throws SliderException;
    
    /**
     * Gets all slider sessions. May return sessions in starting state or stopping state.
     * @return a list of SliderSession objects if those exist. 
     * @throws SliderException if a list is not retrieved.
     */
    public ISliderSession[] getSliderSessions() throws SliderException;

    /**
     * Adds a session event listener instance, that would be called upon any future session event.
     */
    public void setSliderEventListener(ISliderEventListener sliderEventListener);
    
    /**
     * Remove specific ISliderEventListener instance from list of possible event receivers.
     */
    public void removeSliderEventListener(ISliderEventListener sliderEventListener);

    /**
     * Starts a new slider session for a specified conference id with a password and a presenter ID.
     * @return new SliderSession object.
     * @throws SliderException if failed to start session.
     */
    public ISliderSession startSliderSession(String conferenceID, char[] conferencePassword, String presenterID) throws SliderException;
    
    /**
     * Stops the slider session with the provided session ID.
     * @param sessionId  the session ID.
     * @throws SliderException if failed to stop session.
     */
    public void stopSliderSession(String sessionId) throws SliderException;
    
    /**
     * 	Delete a stored slide set for the specified meeting session.
     */
    public void deleteSlideSet(String sessionGuid) throws SliderException;

    /**
	 * Get a slide file for the specified slider session and slide number.
     */
    public File getSlide(String sliderSessionID, int slideNumber) throws SliderException;
    
    /**
     * Set a new slider configuration.
     * @param config  ISliderConfig instance.
     * @see ISliderConfig
     */
    public void setSliderConfig(ISliderConfig config);
    
    /**
     * Get a current slider configuration.
     * @return ISliderConfig instance.
     * @see ISliderConfig
     */
    public ISliderConfig getSliderConfig();
}
