package com.calmelio.ctm.util.logging;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats a record as its message line, then the thrown exception with a full trace for the top
 * level and only a frame count for each cause.
 */
public class ConsoleFormatter extends Formatter {

    /**
     * Read once when the class loads, so every line break in the output follows the platform
     * separator.
     */
    private static String lineSep = System.getProperty("line.separator");

    /**
     * 
     * Format the record as a String giving both message and Throwable info.
     * 
     * @param record
     * @return the formatted record.
     */
    @Override
    public String format(final LogRecord record) {
        final StringBuilder sb = new StringBuilder();
        // The raw message is used, so parameters are not filled into placeholders; a null message
        // prints as "null".
        sb.append(record.getMessage());
        sb.append(lineSep);
        appendThrowable(sb, record.getThrown(), true);
        return sb.toString();
    }

    /**
     * Append the Throwable information
     * 
     * @param sb
     * @param t
     * @param bTop - whether this is the initial (top level) Throwable.
     */
    private void appendThrowable(final StringBuilder sb, final Throwable t, final boolean bTop) {
        if (t != null) {
            if (!bTop) {
                sb.append("Caused by: ");
            }
            sb.append(t.getClass().getName());
            final String sMessage = t.getMessage();
            if (sMessage != null) {
                sb.append(": ");
                sb.append(t.getMessage());
            }
            sb.append(lineSep);

            if (bTop) {
                appendStackTrace(sb, t);
            }
            else {
                appendStackTraceAbstract(sb, t);
            }

            // Recurses down the cause chain, printing each cause after its effect and stopping at
            // the first null cause.
            appendThrowable(sb, t.getCause(), false);
        }
    }

    /**
     * Append the formatted stack trace.
     * 
     * @param sb
     * @param t
     */
    private void appendStackTrace(final StringBuilder sb, final Throwable t) {

        final StackTraceElement[] stackelems = t.getStackTrace();
        if (stackelems != null) {
            for (final StackTraceElement elem : stackelems) {
                final String cname = elem.getClassName();
                final String mName = elem.getMethodName();
                final String fName = elem.getFileName();

                sb.append("\tat ");
                sb.append(cname);
                sb.append(".");
                sb.append(mName);
                if (elem.isNativeMethod()) {
                    sb.append(" [native]");
                }
                if (fName != null) {
                    sb.append("(");
                    sb.append(fName);
                    sb.append(":");
                    // A negative line number from the element is printed as is, e.g.
                    // "Foo.java:-1".
                    sb.append(elem.getLineNumber());
                    sb.append(")");
                }
                else {
                    sb.append("(Unknown Source)");
                }
                sb.append(lineSep);
            }
        }
    }

    /**
     * Append the Abstracted Stack Trace (i.e. the number of frames)
     * 
     * @param sb
     * @param t
     */
    private void appendStackTraceAbstract(final StringBuilder sb, final Throwable t) {
        final StackTraceElement[] stackelems = t.getStackTrace();
        if ((stackelems != null) && (stackelems.length > 0)) {
            // The count is the cause's whole trace length, e.g. 12 frames give "... 12 more"; an
            // empty trace adds no line.
            sb.append("\t... ");
            sb.append(stackelems.length);
            sb.append(" more");
            sb.append(lineSep);
        }
    }

}
