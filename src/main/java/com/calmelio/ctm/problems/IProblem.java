/*
 * Serializable read-only view of one reported problem: its ID, category, description, details,
 * timestamp and exception.
 */
package com.calmelio.ctm.problems;

import java.io.Serializable;

public interface IProblem extends Serializable {
  String getID();

  String getCategory();

  String getDescription();

  String getDetails();

  long getTimestamp();

  Exception getException();
}
