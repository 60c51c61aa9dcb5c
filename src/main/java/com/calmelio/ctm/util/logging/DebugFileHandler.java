package com.calmelio.ctm.util.logging;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * File handler that accepts only CONFIG, FINE, FINER and FINEST records, so INFO and above never
 * reach its files.
 */
public class DebugFileHandler extends FileHandler {

    /**
     * Construct a default <tt>DebugFileHandler</tt>, configured from the <tt>LogManager</tt> properties.
     * 
     * @exception IOException if there are IO problems opening the files.
     * @exception SecurityException if a security manager exists and if the caller does not have <tt>LoggingPermission("control")</tt>.
     */
    public DebugFileHandler() throws IOException, SecurityException {
        super();
    }

    /**
     * Initialize a <tt>DebugFileHandler</tt> to write to the given filename.
     * <p>
     * The <tt>DebugFileHandler</tt> is configured based on <tt>DebugFileHandler</tt> properties (set in <tt>LogManager</tt>, see {@link java.util.logging.FileHandler} for the properties).
     * 
     * @param pattern the name of the output file
     * @exception IOException if there are IO problems opening the files.
     * @exception SecurityException if a security manager exists and if the caller does not have <tt>LoggingPermission("control")</tt>.
     * @exception NullPointerException if pattern is null
     */
    public DebugFileHandler(String pattern) throws IOException, SecurityException {
        super(pattern);
    }

    /**
     * Initialize a <tt>DebugFileHandler</tt> to write to the given filename, with optional append.
     * <p>
     * The <tt>DebugFileHandler</tt> is configured based on <tt>DebugFileHandler</tt> properties (set in <tt>LogManager</tt>, see {@link java.util.logging.FileHandler} for the properties).
     * 
     * @param pattern the name of the output file
     * @param append specifies append mode
     * @exception IOException if there are IO problems opening the files.
     * @exception SecurityException if a security manager exists and if the caller does not have <tt>LoggingPermission("control")</tt>.
     * @exception NullPointerException if pattern is null
     * 
     */
    public DebugFileHandler(String pattern, boolean append) throws IOException, SecurityException {
        super(pattern, append);
    }

    /**
     * Initialize a <tt>DebugFileHandler</tt> to write to a set of files. When (approximately) the given limit has been written to one file, another file will be opened. The output
     * will cycle through a set of count files. The <tt>DebugFileHandler</tt> is configured based on <tt>DebugFileHandler</tt> properties (set in <tt>LogManager</tt>, see
     * {@link java.util.logging.FileHandler} for the properties).
     * 
     * @param pattern the pattern for naming the output file
     * @param limit the maximum number of bytes to write to any one file
     * @param count the number of files to use
     * @exception IOException if there are IO problems opening the files.
     * @exception SecurityException if a security manager exists and if the caller does not have <tt>LoggingPermission("control")</tt>.
     * @exception IllegalArgumentException if limit < 0, or count < 1.
     * @exception NullPointerException if pattern is null
     * 
     */
    public DebugFileHandler(String pattern, int limit, int count) throws IOException, SecurityException {
        // A limit of 0 means no size limit; with a positive limit the output rotates through count
        // files of about that size.
        super(pattern, limit, count);
    }

    /**
     * Initialize a <tt>DebugFileHandler</tt> to write to a set of files with optional append. When (approximately) the given limit has been written to one file, another file will be
     * opened. The output will cycle through a set of count files. The <tt>DebugFileHandler</tt> is configured based on <tt>DebugFileHandler</tt> properties (set in
     * <tt>LogManager</tt>, see {@link java.util.logging.FileHandler} for the properties).
     * 
     * @param pattern the pattern for naming the output file
     * @param limit the maximum number of bytes to write to any one file
     * @param count the number of files to use
     * @param append specifies append mode
     * @exception IOException if there are IO problems opening the files.
     * @exception SecurityException if a security manager exists and if the caller does not have <tt>LoggingPermission("control")</tt>.
     * @exception IllegalArgumentException if limit < 0, or count < 1.
     * @exception NullPointerException if pattern is null
     * 
     */
    public DebugFileHandler(String pattern, int limit, int count, boolean append) throws IOException, SecurityException {
        super(pattern, limit, count, append);
    }

    /**
     * Check if this <tt>DebugFileHandler</tt> would actually log a given <tt>LogRecord</tt>.
     * <p>
     * This method checks to make sure that the log record has one of Level: <tt>[FINEST, FINER, FINE, CONFIG]</tt> If not it will return false.
     * 
     * @param record the LogRecord.
     * @return true if the LogRecord would be logged.
     * 
     */
    @Override
    public boolean isLoggable(LogRecord record) {

        // A null record fails here with a NullPointerException.
        Level level = record.getLevel();
        // only the levels below INFO are logged (CONFIG, FINE, FINER, FINEST)
        if (!(level.equals(Level.FINEST) || level.equals(Level.FINER) || level.equals(Level.FINE) || level.equals(Level.CONFIG))) {
            return false;
        }

        // The inherited isLoggable is never called, so the handler's own level and filter play no
        // part here; calling setLevel or setFilter on this handler does not change which records
        // are accepted.
        return true;
    }

}
