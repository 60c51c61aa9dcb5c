/*
 * Serves slider sessions loaded from a test slides folder and hands every other session to
 * SliderManager. init reads the agent properties file to find the folder, loads the sessions into
 * testSessions and creates the scheduler. start, stop and delete calls for a test session skip the
 * parent and instead schedule a listener callback one second later. init must therefore run before
 * those calls, and destroy stops the scheduler before the parent's cleanup.
 */
package com.calmelio.ctm.recording.slider.impl;

import com.calmelio.ctm.recording.slider.ISliderManager;
import com.calmelio.ctm.recording.slider.ISliderSession;
import com.calmelio.ctm.recording.slider.errors.SliderException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Slider manager that simulates slider sessions loaded from a test slides folder and falls back to
 * {@link SliderManager} for all other sessions. This class implements the Singleton pattern; only a single instance is
 * available through {@link #getInstance()}.
 * 
 */
public class TestSliderManager extends SliderManager {

  /**
   * Created eagerly when the class loads, so getInstance never returns null and never builds a
   * second instance.
   */
  private static final ISliderManager INSTANCE = new TestSliderManager();

  private String testBaseDir;
  /**
   * Keyed by slider session ID, which is how getSliderSession, stopSliderSession and
   * deleteSlideSet look entries up.
   */
  ConcurrentHashMap<String, ISliderSession> testSessions = new ConcurrentHashMap<String, ISliderSession>();

  protected TestSliderManager() {

  }

  public static ISliderManager getInstance() {
    return INSTANCE;
  }

  @Override
  public synchronized void init( Map<String, Object> initMap) throws SliderException {
    // Makes repeated init calls do nothing; initialized is set only at the end, so an exception
    // anywhere above leaves it false.
    if (!initialized) {
      super.init(initMap);
      scheduler = Executors.newSingleThreadScheduledExecutor();

      // With no data directory in the map, the parent's default is used, and a null default stops
      // init.
      String dir = (String) initMap.get("slider.data.dir");
      if (dir == null) {
        dir = getDefaultDataDirectory();
        if (dir == null) {
          throw new SliderException("Unable to determine the data directory");
        }
      }

      // Load the agent properties to locate the test slides folder
      String configFile = (String) initMap.get("slider.config.file.name");
      if (configFile == null) {
        configFile = "csagent.properties";
      }

      // For example, data dir "/opt/agent" with no config name gives
      // "/opt/agent/csagent.properties" on a Unix path separator.
      String propFile = dir + File.separatorChar + configFile;
      Properties properties = new Properties();
      FileReader fileReader = null;
      try {
        fileReader = new FileReader(propFile);
        properties.load(fileReader);
      } catch (IOException e) {
        LOGGER.log(Level.SEVERE, "Error loading properties", e);
        throw new SliderException(e);
      } finally {
        if (fileReader != null) {
          try {
            fileReader.close();
          } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Unable to close the properties FileReader", e);
          }
        }
      }

      // For example, a dssFolder value of "/data/dss" gives "/data/dss/test_slides".
      testBaseDir = (String) properties.get("com.calmelio.ctm.csagent.dssFolder") + File.separatorChar + "test_slides";
      loadSlideSessions(testBaseDir, testSessions);

      initialized = true;
    }
  }

  @Override
  public synchronized void destroy() {
    try {
      // Cancels any pending one-second callbacks; the finally block still runs the parent's
      // destroy if this throws.
      scheduler.shutdownNow();
    } finally {
      super.destroy();
    }
  }

  @Override
  public ISliderSession getSliderSession(String sliderSessionID) throws SliderException {
    // A test session shadows any parent session with the same ID.
    ISliderSession session = testSessions.get(sliderSessionID);
    if (session == null) {
      session = super.getSliderSession(sliderSessionID);
    }
    return session;
  }

  private ISliderSession[] getTestSliderSessions() {
    return testSessions.values().toArray(new ISliderSession[0]);
  }

  // Pretends to start a slider session for test meetings and returns the test session.
  @Override
  public synchronized ISliderSession startSliderSession(String meetingID, char[] meetingPIN, String presenterID)
      throws SliderException {
    ISliderSession[] sliderSessions = getTestSliderSessions();

    // Simulate the start for meetings that belong to a test session
    for (final ISliderSession sliderSession : sliderSessions) {
      // The first test session whose meeting ID matches is returned at once with its status
      // unchanged; STARTED is set only inside the delayed task, and only if a listener is
      // registered at that moment.
      if (sliderSession.getMeetingID().equals(meetingID)) {
        final ISliderSession ss = sliderSession;

        // The one-second delay lets the caller receive the session before onSliderSessionStarted
        // fires.
        scheduler.schedule(new Runnable() {
          @Override
          public void run() {
            // Hold the read lock while notifying the eventListener
            eventListenerLock.readLock().lock();
            try {
              if (TestSliderManager.this.eventListener != null) {
                ((SliderSession) ss).setStatus(ISliderSession.Status.STARTED);
                TestSliderManager.this.eventListener.onSliderSessionStarted(ss);
              }
            } finally {
              eventListenerLock.readLock().unlock();
            }
          }
        }, 1, TimeUnit.SECONDS);

        return sliderSession;
      }
    }

    // Reached only when no test session belongs to the meeting.
    return super.startSliderSession(meetingID, meetingPIN, presenterID);

  }

  // Ends the slider session.
  @Override
  public synchronized void stopSliderSession(String sliderSessionID) throws SliderException {
    // Test sessions get a simulated stop: status becomes STOPPED one second later, again only when
    // a listener is present.
    if (testSessions.containsKey(sliderSessionID)) {

      final ISliderSession sliderSession = testSessions.get(sliderSessionID);
      scheduler.schedule(new Runnable() {
        @Override
        public void run() {
          // Hold the read lock while notifying the eventListener
          eventListenerLock.readLock().lock();
          try {
            if (TestSliderManager.this.eventListener != null) {
              ((SliderSession) sliderSession).setStatus(ISliderSession.Status.STOPPED);
              TestSliderManager.this.eventListener.onSliderSessionStopped(sliderSession);
            }
          } finally {
            eventListenerLock.readLock().unlock();
          }
        }
      }, 1, TimeUnit.SECONDS);

    } else {
      super.stopSliderSession(sliderSessionID);
    }
  }

  @Override
  public synchronized void deleteSlideSet(String sliderSessionID) throws SliderException {
    // The test session stays in testSessions; only the listener is told the slide set was deleted.
    if (testSessions.containsKey(sliderSessionID)) {
      final ISliderSession sliderSession = testSessions.get(sliderSessionID);

      scheduler.schedule(new Runnable() {
        @Override
        public void run() {
          // Hold the read lock while notifying the eventListener
          eventListenerLock.readLock().lock();
          try {
            if (TestSliderManager.this.eventListener != null) {
              TestSliderManager.this.eventListener.onSliderSetDeleted(sliderSession);
            }
          } finally {
            eventListenerLock.readLock().unlock();
          }
        }
      }, 1, TimeUnit.SECONDS);

    } else {
      super.deleteSlideSet(sliderSessionID);
    }
  }

}
