/*
 * Supplies a dial string manager whose single working operation is the one-argument
 * manipulateDialString, which hands the dial string back unchanged. Every other interface method,
 * including factories, list management and replacement variables, throws
 * UnsupportedOperationException. No state is held, so one instance can be shared.
 */
package com.calmelio.ctm.meetings.aethra;

import com.calmelio.ctm.dialstring.IDialStringManipulator;
import com.calmelio.ctm.dialstring.IDialStringManipulatorManager;
import com.calmelio.ctm.dialstring.errors.DialStringManipulatorException;

import java.util.Map;

/**
 * Dial String Manager. 
 */
public class DialStringMgr implements IDialStringManipulatorManager {

	/**
	 * Each of the three factory overloads throws for any arguments, so no manipulator object can
	 * be obtained from this manager.
	 */
	@Override
	public IDialStringManipulator createDialStringManipulator(String match,
			String replacement) {
		throw new UnsupportedOperationException("Not implemented");
	}

	@Override
	public IDialStringManipulator createDialStringManipulator(String match,
			String replacement, String suffix) {
		throw new UnsupportedOperationException("Not implemented");
	}

	@Override
	public IDialStringManipulator createDialStringManipulator(String match,
			String replacement, String suffix, String comment) {
		throw new UnsupportedOperationException("Not implemented");
	}

	@Override
	public IDialStringManipulator[] getDialStringManipulators() {
		throw new UnsupportedOperationException("Not implemented");
	}

	/**
	 * The add, remove and replace operations throw before looking at their arguments. A null or
	 * empty array therefore gets the same UnsupportedOperationException, never a
	 * DialStringManipulatorException.
	 */
	@Override
	public boolean addDialStringManipulator(IDialStringManipulator dialStringManipulator)
			throws DialStringManipulatorException {
		throw new UnsupportedOperationException("Not implemented");
	}

	@Override
	public boolean addDialStringManipulators(
			IDialStringManipulator[] dialStringManipulators)
			throws DialStringManipulatorException {
		throw new UnsupportedOperationException("Not implemented");
	}

	@Override
	public boolean removeDialStringManipulator(IDialStringManipulator dialStringManipulator)
			throws DialStringManipulatorException {
		throw new UnsupportedOperationException("Not implemented");
	}

	@Override
	public boolean removeDialStringManipulators(IDialStringManipulator[] dialStringManipulators)
			throws DialStringManipulatorException {
		throw new UnsupportedOperationException("Not implemented");
	}

	@Override
	public boolean replaceDialStringManipulator(IDialStringManipulator oldDialStringManipulator, IDialStringManipulator newDialStringManipulator)
			throws DialStringManipulatorException {
		throw new UnsupportedOperationException("Not implemented");
	}

	/**
	 * The same reference it receives is returned, so a null dial string comes back as null and no
	 * prefix or suffix is applied.
	 */
	@Override
	public String manipulateDialString(String dialString) {
		// Currently no formatting is performed
		return dialString;
	}

	/**
	 * Passing explicit manipulators does not fall back to the one-argument pass-through; this
	 * overload throws instead.
	 */
	@Override
	public String manipulateDialString(String dialString, IDialStringManipulator[] manipulators) {
		throw new UnsupportedOperationException("Not implemented");
	}

	/**
	 * Replacement variables cannot be stored or read: each variable method, including the getters,
	 * throws whatever the name or value.
	 */
	@Override
	public boolean addReplacementVariable(String name, String value) throws DialStringManipulatorException {
		throw new UnsupportedOperationException("Not implemented");
	}

	@Override
	public boolean removeReplacementVariable(String name) throws DialStringManipulatorException {
		throw new UnsupportedOperationException("Not implemented");
	}

	@Override
	public boolean replaceReplacementVariable(String name, String value) throws DialStringManipulatorException {
		throw new UnsupportedOperationException("Not implemented");
	}

	@Override
	public Map<String, String> getReplacementVariables() {
		throw new UnsupportedOperationException("Not implemented");
	}

	@Override
	public String getReplacementVariableValue(String name) {
		throw new UnsupportedOperationException("Not implemented");
	}
}
