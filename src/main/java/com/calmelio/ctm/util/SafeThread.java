package com.calmelio.ctm.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class for threads that run a repeated task.
 * 
 * <P>
 * SafeThread catches all exceptions and logs them.
 * 
 */
public abstract class SafeThread implements Runnable {

  /**
   * The Java thread that is running this object.
   */
  protected volatile Thread m_thread = null;

  /**
   * True if the thread has been started.
   */
  protected boolean m_bStarted = false;
  /**
   * This thread is in suspended mode.
   */
  protected boolean m_bSuspended = false;
  /**
   * The thread is in the process of stopping (for quiet termination).
   */
  protected boolean m_bStopping = false;

  /**
   * Create a new SafeThread with a default name.
   * <P>
   * The new Java thread will use the simple class name (without the package)
   * as its name.
   */
  public SafeThread() {
    // The default name drops the package part, so "com.x.Worker" becomes "Worker". A nested class
    // keeps its "Outer$Inner" form.
    String sName = getClass().getName();
    int ind = sName.lastIndexOf('.');
    if (ind > 0) {
      sName = sName.substring(ind + 1);
    }
    m_thread = new Thread(this, sName);
  }

  /**
   * Create a new SafeThread with the specified name.
   * 
   * @param name the name of the thread
   */
  public SafeThread(String name) {
    m_thread = new Thread(this, name);
  }

  /**
   * Create a new SafeThread with a default name, and a thread group.
   * 
   * @param group the thread group
   */
  public SafeThread(ThreadGroup group) {
    m_thread = new Thread(group, this);
  }

  /**
   * Create a new SafeThread with the specified name an thread group.
   * 
   * @param group the thread group
   * @param name the name of the thread
   */
  public SafeThread(ThreadGroup group, String name) {
    m_thread = new Thread(group, this, name);
  }

  /**
   * Gets the name of the thread.
   * 
   * @return the name of this thread
   */
  public String getName() {
    // After stop() clears m_thread, these getters report null, 0 or false instead of the Java
    // thread's state.
    return null == m_thread ? null : m_thread.getName();
  }

  /**
   * Gets the priority of this thread.
   * 
   * @return The thread priority
   * @see #setPriority
   */
  public int getPriority() {
    return null == m_thread ? 0 : m_thread.getPriority();
  }

  /**
   * Gets the thread group associated with this thread.
   * 
   * @return the thread group where this thread belong, or null if the thread
   *         has died
   */
  public ThreadGroup getThreadGroup() {
    return null == m_thread ? null : m_thread.getThreadGroup();
  }

  /**
   * Tests if this thread on its way, between start and death.
   * 
   * @return true if this thread is alive, false otherwise.
   */
  public boolean isAlive() {
    return null == m_thread ? false : m_thread.isAlive();
  }

  /**
   * Performs the actual thread function. This method is called in a loop, and
   * can block.
   */
  abstract protected void perform();

  /**
   * Resumes a suspended thread.
   * 
   * @see #suspend
   * @see #stop
   */
  public void resume() {
    synchronized (this) {
      if (m_bSuspended) {
        m_bSuspended = false;
        // Wakes run() from its wait. Calling resume() when not suspended does nothing.
        this.notify();
      }
    }
  }

  /**
   * The work horse.
   * 
   * <P>
   * This function runs in a different thread.
   */
  public void run() {

    Thread thisThread = Thread.currentThread();

    // The loop lives only while m_thread still refers to this thread. stop() clears it, so the
    // loop ends once the current perform() returns.
    while (m_thread == thisThread) {

      try {
        if (m_bSuspended) {
          synchronized (this) {
            // Waiting in a loop covers spurious wakeups. The m_thread check lets stop() end a
            // suspended thread.
            while (m_bSuspended && (m_thread == thisThread)) {
              this.wait();
            }
          }
        }
      } catch (InterruptedException e) {
        // An interrupt only ends the wait. The loop then rechecks the stop and suspend state.
        Thread.interrupted();
      }

      // Checked again because stop() may have been called during the wait; without this, perform()
      // would run once more.
      if (m_thread == thisThread) {
        try {
          perform();
        } catch (Throwable e) {
          // Catching Throwable keeps the loop alive after any failure in perform(). The failure is
          // logged under the package logger "com.calmelio.ctm.util".
          Logger.getLogger(SafeThread.class.getPackage().getName()).log(
                  Level.SEVERE, "Unhandled error in thread " + thisThread.getName(), e);
        }
      } // if
    } // while

  }

  /**
   * Sets the priority of the thread.
   * 
   * @param priority new priority to set
   */
  public void setPriority(int priority) {
    if (null == m_thread) {
      return;
    }
    m_thread.setPriority(priority);
  }

  /**
   * Sleeps the calling thread for the specified number of milliseconds.
   * 
   * @param milliseconds the number of milliseconds to sleep (0 or less will
   *          return immediately).
   * @throws InterruptedException if the thread was interrupted (see
   *           {@link Thread#sleep(long)})
   */
  public void sleep(long milliseconds) throws InterruptedException {
    // This sleeps whichever thread calls it, and it returns at once after stop().
    if ((milliseconds <= 0) || (null == m_thread)) {
      return;
    }
    Thread.sleep(milliseconds);
  }

  /**
   * Starts the thread.
   */
  public void start() {
    synchronized (this) {
      if (!m_bStarted) {
        // The flag makes repeated start() calls harmless, since Thread.start() throws
        // IllegalThreadStateException on a second call.
        m_thread.start();
        m_bStarted = true;
      }
    }
  }

  /**
   * Terminate the thread.
   * 
   * <P>
   * The method does not wait for the thread to finish.
   */

  public void stop() {
    synchronized (this) {
      if (null != m_thread) {
        m_bStopping = true;
        // Clearing m_thread is the stop signal that run() polls. The thread finishes its current
        // perform() and then exits.
        m_thread = null;
        this.notify();
      }
    }
  }

  /**
   * Suspend the thread.
   * 
   * <P>
   * This will not ensure that the thread is truly suspended before it returns.
   * 
   * @see #resume
   * @see #stop
   */
  public void suspend() {
    synchronized (this) {
      // This takes effect only when run() next checks the flag, after the current perform()
      // returns.
      m_bSuspended = true;
    }
  }

}
