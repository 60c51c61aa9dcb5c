package com.calmelio.ctm.recording.slider.impl;

import com.calmelio.ctm.recording.slider.ISlide;
import com.calmelio.ctm.recording.slider.ISliderSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Mutable session record. Slides are kept sorted because getSlide uses binary search; slide
 * methods are synchronized on this instance, other fields are not.
 */
public class SliderSession implements ISliderSession {

  private String id;
  private String meetingID;
  private String presenterID;
  private int slideCount;
  private long meetingTimestamp;
  private long presenterTimestamp;
  private List<ISlide> slides = new ArrayList<ISlide>();
  private ISliderSession.Status status = ISliderSession.Status.UNKNOWN;
  /**
   * Stays -1 until setConferenceID is called.
   */
  private int conferenceID = -1;
  private String conferenceSessionID;
  private String location;

  /**
   * @param id
   *          the id to set
   */
  public void setID(String id) {
    this.id = id;
  }

  /**
   * @param meetingID
   *          the meetingID to set
   */
  public void setMeetingID(String meetingID) {
    this.meetingID = meetingID;
  }

  /**
   * @param presenterID
   *          the presenterID to set
   */
  public void setPresenterID(String presenterID) {
    this.presenterID = presenterID;
  }

  /**
   * @param slideCount
   *          the slideCount to set
   */
  public synchronized void setSlideCount(int slideCount) {
    this.slideCount = slideCount;
  }

  /**
   * @param meetingTimestamp
   *          the meetingTimestamp to set
   */
  public void setMeetingTimestamp(long meetingTimestamp) {
    this.meetingTimestamp = meetingTimestamp;
  }

  /**
   * @param presenterTimestamp
   *          the presenterTimestamp to set
   */
  public void setPresenterTimestamp(long presenterTimestamp) {
    this.presenterTimestamp = presenterTimestamp;
  }

  /**
   * @param slides
   *          the slides to set
   * 
   */
  public synchronized void setSlides(ISlide[] slides) {
    // Replaces the whole list; a null array throws at slides.length after the list is already
    // cleared. slideCount is left unchanged.
    this.slides.clear();
    Collections.addAll(this.slides, Arrays.copyOf(slides, slides.length));
    // Sorting keeps the binary search in getSlide valid.
    Collections.sort(this.slides);
  }

  /**
   * @param status
   *          the status to set
   */
  public void setStatus(ISliderSession.Status status) {
    // Rejecting null means getStatus never returns null; the initial value is UNKNOWN.
    if (status == null) {
      throw new NullPointerException("Status cannot be null");
    }
    this.status = status;
  }

  /**
   * @param conferenceID
   *          the conferenceID to set
   */
  public void setConferenceID(int conferenceID) {
    this.conferenceID = conferenceID;
  }

  /**
   * @param conferenceSessionID
   *          the conferenceSessionID to set
   */
  public void setConferenceSessionID(String conferenceSessionID) {
    this.conferenceSessionID = conferenceSessionID;
  }

  /**
   * @param location
   *          the location to set
   */
  public void setLocation(String location) {
    this.location = location;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.calmelio.ctm.recording.slider.ISliderSession#getID()
   */
  @Override
  public String getID() {
    return id;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.calmelio.ctm.recording.slider.ISliderSession#getMeetingID()
   */
  @Override
  public String getMeetingID() {
    return meetingID;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.calmelio.ctm.recording.slider.ISliderSession#getPresenterID()
   */
  @Override
  public String getPresenterID() {
    return presenterID;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.calmelio.ctm.recording.slider.ISliderSession#getSlideCount()
   */
  @Override
  public synchronized int getSlideCount() {
    return slideCount;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.calmelio.ctm.recording.slider.ISliderSession#getMeetingTimestamp()
   */
  @Override
  public long getMeetingTimestamp() {
    return meetingTimestamp;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.calmelio.ctm.recording.slider.ISliderSession#getPresenterTimestamp()
   */
  @Override
  public long getPresenterTimestamp() {
    return presenterTimestamp;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.calmelio.ctm.recording.slider.ISliderSession#getSlide(int)
   */
  @Override
  public synchronized ISlide getSlide(int slide) {
    // The range check uses slideCount, not the number of stored slides, so an in-range position
    // with no slide returns null.
    if (slide < 0 || slide >= getSlideCount()) {
      throw new IndexOutOfBoundsException();
    }

    // The search key carries only the index; the list must stay sorted for binarySearch to work.
    Slide key = new Slide(slide, null, 0);
    int index = Collections.binarySearch(slides, key);
    return index < 0 ? null : slides.get(index);
  }

  /**
   * @return a copy of the slides, in sorted order
   */
  public synchronized ISlide[] getSlides() {
    // A new array is returned, so callers cannot change the internal list.
    return slides.toArray(new ISlide[slides.size()]);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.calmelio.ctm.recording.slider.ISliderSession#getStatus()
   */
  @Override
  public ISliderSession.Status getStatus() {
    return status;
  }

  /**
   * @return the conferenceID
   */
  public int getConferenceID() {
    return conferenceID;
  }

  /**
   * @return the conferenceSessionID
   */
  public String getConferenceSessionID() {
    return conferenceSessionID;
  }

  /**
   * @return the location
   */
  public String getLocation() {
    return location;
  }

  /**
   * Adds a slide to the session, keeping the slides sorted. If the location is beyond the slideCount, slideCount is
   * increased to include it.
   * 
   * @param image
   * @param slide
   */
  public synchronized void setSlide(ISlide image, int slide) {
    if (slide < 0) {
      throw new IndexOutOfBoundsException();
    }
    // Grows the count to cover the position: setting slide 4 when the count is 3 makes it 5.
    if (slide >= getSlideCount()) {
      setSlideCount(slide + 1);
    }
    // Replaces any image already present for the same position, so only one stays in the list.
    int index = Collections.binarySearch(slides, image);
    if (index >= 0) {
      slides.remove(index);
    }
    slides.add(image);
    Collections.sort(this.slides);
  }

}
