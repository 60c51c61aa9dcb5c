/*
 * Declares a single store of dial string manipulators and named replacement variables. Factory
 * methods build a manipulator without storing it. Mutators report their outcome as a boolean and
 * may fail with DialStringManipulatorException. Dial strings are rewritten either against the
 * stored manipulators or against an array that the caller passes in.
 */
package com.calmelio.ctm.dialstring;

import com.calmelio.ctm.dialstring.errors.DialStringManipulatorException;

import java.util.Map;

public interface IDialStringManipulatorManager {
	boolean addDialStringManipulator(IDialStringManipulator dialStringManipulator)
			throws DialStringManipulatorException;

	boolean addDialStringManipulators(IDialStringManipulator[] dialStringsManipulators)
			throws DialStringManipulatorException;

	IDialStringManipulator createDialStringManipulator(String match, String replace);

	IDialStringManipulator createDialStringManipulator(String match, String replace, String suffix);

	IDialStringManipulator createDialStringManipulator(String match, String replace, String suffix, String comment);

	IDialStringManipulator[] getDialStringManipulators();

	boolean removeDialStringManipulator(IDialStringManipulator dialStringManipulator)
			throws DialStringManipulatorException;

	boolean removeDialStringManipulators(IDialStringManipulator[] dialStringManipulators)
			throws DialStringManipulatorException;

	boolean replaceDialStringManipulator(IDialStringManipulator oldDialStringManipulator,
			IDialStringManipulator newDialStringManipulator) throws DialStringManipulatorException;

	/**
	 * The single-argument form takes its manipulators from the store, while the two-argument form
	 * applies exactly the manipulators the caller hands over.
	 */
	String manipulateDialString(String dialString);
	String manipulateDialString(String dialString, IDialStringManipulator[] dialStringManipulators);
	boolean addReplacementVariable(String name, String dialString) throws DialStringManipulatorException;
	boolean removeReplacementVariable(String name) throws DialStringManipulatorException;
	boolean replaceReplacementVariable(String name, String dialString) throws DialStringManipulatorException;
	Map<String, String> getReplacementVariables();
	String getReplacementVariableValue(String name);
}
