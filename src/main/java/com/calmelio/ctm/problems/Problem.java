/*
 * Mutable, serializable IProblem whose fields are filled through setters after construction; the
 * ID is the one value fixed when the object is created.
 */
package com.calmelio.ctm.problems;

import java.util.UUID;

public class Problem implements IProblem {

  private static final long serialVersionUID = -7497784054590318442L;

  private String category;

  private String description;

  private String details;

  private Exception exception;

  private String id;

  /**
   * Stays 0 until setTimestamp is called; its unit is whatever the caller supplies.
   */
  private long timestamp;

  /**
   * Each instance gets a random UUID string as its ID, and ProblemManager uses that ID as the
   * cache key, so problems built separately get distinct keys; every other field starts null or
   * zero.
   */
  public Problem() {
    id = UUID.randomUUID().toString();
  }

  @Override
  public String getCategory() {
    return category;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public String getDetails() {
    return details;
  }

  @Override
  public Exception getException() {
    return exception;
  }

  @Override
  public String getID() {
    return id;
  }

  @Override
  public long getTimestamp() {
    return timestamp;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setDetails(String details) {
    this.details = details;
  }

  public void setException(Exception exception) {
    this.exception = exception;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }
}
