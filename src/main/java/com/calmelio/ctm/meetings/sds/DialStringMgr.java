/*
 * Forwards every IDialStringManipulatorManager operation unchanged to the manager returned by
 * DialStringManipulatorManager.getManager(), adding no logic, checks or state of its own. The
 * delegate lives in one field that init() fills and cleanup() clears, so calls only work between
 * those two lifecycle calls. Before init() or after cleanup() the field is null, and any
 * forwarding method then throws NullPointerException. Return values and
 * DialStringManipulatorException pass back from the delegate exactly as it produces them.
 */
package com.calmelio.ctm.meetings.sds;

import com.calmelio.ctm.dialstring.IDialStringManipulator;
import com.calmelio.ctm.dialstring.IDialStringManipulatorManager;
import com.calmelio.ctm.dialstring.errors.DialStringManipulatorException;
import com.calmelio.ctm.dialstring.impl.DialStringManipulatorManager;

import java.util.Map;

/**
 * This class implements the IDialStringManipulatorManager interface
 * <li>
 * <ul>
 * Spring should initialize the class by calling {@link #init()}
 * </ul>
 * The class acts as a proxy, forwarding the calls to the singleton class DialStringManipulatorManager.
 * </li>
 */
public class DialStringMgr implements IDialStringManipulatorManager {

    /**
     * The delegate every method forwards to; it is null until init() runs and null again after
     * cleanup().
     */
    private IDialStringManipulatorManager dialStringMgr;

    public void cleanup() {
        
        // Nothing is called on the delegate here, so any manipulators and replacement variables it
        // holds are left as they are; only this proxy loses its reference.
        dialStringMgr = null;
    }

    public void init() {
        // Must run before any other method; a second call just replaces the reference with
        // whatever getManager() returns at that moment.
        dialStringMgr = DialStringManipulatorManager.getManager();
    }

    /**
     * @see IDialStringManipulatorManager#addDialStringManipulator(IDialStringManipulator)
     */
    public boolean addDialStringManipulator(IDialStringManipulator dialStringManipulator) throws DialStringManipulatorException {
        // The boolean result and any DialStringManipulatorException come straight from the
        // delegate; this proxy neither catches nor translates them.
        return dialStringMgr.addDialStringManipulator(dialStringManipulator);
    }

    /**
     * @see IDialStringManipulatorManager#addDialStringManipulators(IDialStringManipulator[])
     */
    public boolean addDialStringManipulators(IDialStringManipulator[] dialStringManipulators) throws DialStringManipulatorException {
        return dialStringMgr.addDialStringManipulators(dialStringManipulators);
    }

    /**
     * @see IDialStringManipulatorManager#createDialStringManipulator(java.lang.String, java.lang.String)
     */
    public IDialStringManipulator createDialStringManipulator(String match, String replacement) {
        return dialStringMgr.createDialStringManipulator(match, replacement);
    }

    /**
     * @see IDialStringManipulatorManager#createDialStringManipulator(java.lang.String, java.lang.String, java.lang.String)
     */
    public IDialStringManipulator createDialStringManipulator(String match, String replacement, String suffix) {
        return dialStringMgr.createDialStringManipulator(match, replacement, suffix);
    }

    /**
     * @see IDialStringManipulatorManager#createDialStringManipulator(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    public IDialStringManipulator createDialStringManipulator(String match, String replacement, String suffix, String comment) {
        return dialStringMgr.createDialStringManipulator(match, replacement, suffix, comment);
    }

    /**
     * @see IDialStringManipulatorManager#getDialStringManipulators()
     */
    public IDialStringManipulator[] getDialStringManipulators() {
        // The array is whatever the delegate returns; no copy is made here, so whether changing it
        // affects the delegate depends on the delegate.
        return dialStringMgr.getDialStringManipulators();
    }

    /**
     * @see IDialStringManipulatorManager#manipulateDialString(java.lang.String)
     */
    public String manipulateDialString(String dialString) {
        // No manipulators are chosen here; selecting and applying them is left entirely to the
        // delegate.
        return dialStringMgr.manipulateDialString(dialString);
    }

    /**
     * @see IDialStringManipulatorManager#manipulateDialString(java.lang.String, com.calmelio.ctm.dialstring.IDialStringManipulator[])
     */
    public String manipulateDialString(String dialString, IDialStringManipulator[] manipulators) {
        // The caller's array is passed through as is; how it relates to the manipulators
        // registered with the delegate is decided by the delegate.
        return dialStringMgr.manipulateDialString(dialString, manipulators);
    }

    /**
     * @see IDialStringManipulatorManager#removeDialStringManipulator(com.calmelio.ctm.dialstring.IDialStringManipulator)
     */
    public boolean removeDialStringManipulator(IDialStringManipulator dialStringManipulator) throws DialStringManipulatorException {
        return dialStringMgr.removeDialStringManipulator(dialStringManipulator);
    }

    /**
     * @see IDialStringManipulatorManager#removeDialStringManipulators(com.calmelio.ctm.dialstring.IDialStringManipulator[])
     */
    public boolean removeDialStringManipulators(IDialStringManipulator[] dialStringManipulators) throws DialStringManipulatorException {
        return dialStringMgr.removeDialStringManipulators(dialStringManipulators);
    }

    /**
     * @see IDialStringManipulatorManager#replaceDialStringManipulator(com.calmelio.ctm.dialstring.IDialStringManipulator,
     *      com.calmelio.ctm.dialstring.IDialStringManipulator)
     */
    public boolean replaceDialStringManipulator(IDialStringManipulator oldDialStringManipulator, IDialStringManipulator newDialStringManipulator)
            throws DialStringManipulatorException {
        // Old and new manipulators reach the delegate in one call, so a replacement is never split
        // into a separate remove and add at this level.
        return dialStringMgr.replaceDialStringManipulator(oldDialStringManipulator, newDialStringManipulator);
    }

    /**
     * @see IDialStringManipulatorManager#addReplacementVariable(String, String)
     */
    public boolean addReplacementVariable(String name, String value) throws DialStringManipulatorException {
        // Add, remove and replace of replacement variables are separate delegate calls, and this
        // proxy adds no locking or checks around them.
        return dialStringMgr.addReplacementVariable(name, value);
    }

    /**
     * @see IDialStringManipulatorManager#removeReplacementVariable(String)
     */
    public boolean removeReplacementVariable(String name) throws DialStringManipulatorException {
        return dialStringMgr.removeReplacementVariable(name);
    }

    /**
     * @see IDialStringManipulatorManager#replaceReplacementVariable(String, String)
     */
    public boolean replaceReplacementVariable(String name, String value) throws DialStringManipulatorException {
        return dialStringMgr.replaceReplacementVariable(name, value);
    }

    /**
     * @see IDialStringManipulatorManager#getReplacementVariables()
     */
    public Map<String, String> getReplacementVariables() {
        // The map comes back from the delegate without a copy, so whether edits to it reach the
        // delegate's variables depends on the delegate.
        return dialStringMgr.getReplacementVariables();
    }

    /**
     * @see IDialStringManipulatorManager#getReplacementVariableValue(String)
     */
    public String getReplacementVariableValue(String name) {
        return dialStringMgr.getReplacementVariableValue(name);
    }
}
