package com.calmelio.ctm.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Properties read from a file located in the data directory given by the
 * ctm.data.dir (or com.calmelio.ctm.csagent.data.dir) system property.
 */
public class StaticProperties extends Properties {

  static final long serialVersionUID = 23314123L;
  static volatile StaticProperties props = null;
  final static String PROP_FILE_NAME = "csagent.properties";

  /**
   * Is the specified property enabled? Returns true if property is enabled, false otherwise.
   * 
   * @param propName - property to check.
   * @return boolean - result
   */
  public static boolean isPropertyEnabled(String propName) {
    String value = null;
    Properties props = StaticProperties.getProperties();
    if (props != null) {
      if ((value = props.getProperty(propName)) == null) {
        return false;
      }
      // Only the word "enabled", in any case, counts. "true", "yes" or "1" return false here,
      // unlike getPropertyValue(String, boolean).
      if (value.equalsIgnoreCase("enabled")) {
        return true;
      }
    }
    return false;
  }

  /**
   * Get a properties object.
   * 
   * @return Properties
   */
  public static Properties getProperties() {
    // The file is loaded on first use. Later calls return the same object without rereading the
    // file.
    if (props == null) {
      if (StaticProperties.initialize() == false) {
        // Reached only when neither data directory system property is set.
        return null;
      }
    }
    return StaticProperties.props;
  }

  /**
   * Get the String value for the requested property.
   * 
   * @param property
   * @return String
   */
  public static String getPropertyValue(String property) {
    String value = null;
    Properties props = StaticProperties.getProperties();
    if (props != null) {
      value = props.getProperty(property);
    }
    return value;
  }

  /**
   * Get the String value for the requested property, or a default value if the property is not found.
   * 
   * @param property
   * @param defaultValue
   * @return String
   */
  public static String getPropertyValue(String property, String defaultValue) {
    String value = getPropertyValue(property);
    if (value == null) {
      // This warning is logged on every call that misses the property.
      DebugHelper.logger.log(Level.WARNING, "No " + property + " property specified. Using default value: "
              + defaultValue);
      return defaultValue;
    } else {
      return value;
    }
  }

  /**
   * Get the boolean value for the requested property, or a default value if the property is not found.
   * 
   * @param property
   * @param defaultValue
   * @return boolean
   */
  public static boolean getPropertyValue(String property, boolean defaultValue) {
    String value = getPropertyValue(property);
    if (value == null) {
      DebugHelper.logger.log(Level.WARNING, "No " + property + " property specified. Using default value: "
              + defaultValue);
      return defaultValue;
    } else {
      boolean returnValue = defaultValue;

      try {
        // Accepts the words listed in StringUtils.getBooleanFromString. Any other text throws
        // ClassCastException.
        returnValue = StringUtils.getBooleanFromString(value);

      } catch (ClassCastException e) {
        DebugHelper.logger.log(Level.WARNING, "Could not parse value of " + property
                + " property. Using default value: " + defaultValue, e);
        // returnValue still holds defaultValue here.
        return returnValue;
      }
      return returnValue;
    }
  }

  /**
   * Get the int value for the requested property, or a default value if the property is not found or is not numeric.
   * 
   * @param property
   * @param defaultValue
   * @return int
   */
  public static int getPropertyValue(String property, int defaultValue) {
    String value = getPropertyValue(property);
    if (value == null) {
      DebugHelper.logger.log(Level.WARNING, "No " + property + " property specified. Using default value: "
              + defaultValue);
      return defaultValue;
    } else {
      int returnValue = defaultValue;

      try {
        // parseInt rejects trailing spaces, which Properties.load keeps in the value, so "8080 "
        // falls back to the default.
        returnValue = Integer.parseInt(value);

      } catch (NumberFormatException e) {
        DebugHelper.logger.log(Level.WARNING, "Could not parse value of " + property
                + " property. Using default value: " + defaultValue, e);
        return returnValue;
      }
      return returnValue;
    }
  }

  /**
   * Load static properties file to memory.
   * 
   * @return boolean
   */
  private static boolean initialize() {
    StaticProperties loaded = new StaticProperties();
    try {
      String propFileName = null;
      if ((propFileName = StaticProperties.getPropertyFileName()) == null) {
        return false;
      }
      // props is set even when loading fails. A missing or unreadable file therefore leaves an empty
      // set in place, and the file is not read again on later calls.
      try (FileInputStream in = new FileInputStream(propFileName)) {
        loaded.load(in);
      }

    } catch (Exception ex) {
      DebugHelper.logger.log(Level.SEVERE, "Error loading properties file", ex);
    }
    props = loaded;
    // Returns true even when loading failed. It returns false only when no file name could be
    // built.
    return true;
  }

  public static void saveProperties() {
    if (props == null) {
      StaticProperties.initialize();
    }
    try {
      try (FileOutputStream out = new FileOutputStream(StaticProperties.getPropertyFileName())) {
        props.store(out, "CsAgent Property file.");
      }

    } catch (Exception ex) {
      DebugHelper.logger.log(Level.SEVERE, "Error loading properties file", ex);
    }
  }

  /**
   * Get the path to the properties file, joined with the platform file separator, or null if no data
   * directory is configured.
   * 
   * @return String
   */
  public static String getPropertyFileName() {
    String path = null;
    // The short ctm.* names take precedence over the com.calmelio.ctm.csagent.* names. For
    // example, ctm.data.dir=/opt/ctm with no file name property gives
    // "/opt/ctm/csagent.properties" where the separator is '/'.
    if ((path = System.getProperty("ctm.data.dir")) == null) {
      if ((path = System.getProperty("com.calmelio.ctm.csagent.data.dir")) == null) {
        return null;
      }
    }
    String name = null;
    if ((name = System.getProperty("ctm.data.properties.file")) == null) {
      if ((name = System.getProperty("com.calmelio.ctm.csagent.data.properties.file")) == null) {
        // The default file name is used only when neither file name property is set.
        name = PROP_FILE_NAME;
      }
    }
    return path + File.separator + name;
  }
}
