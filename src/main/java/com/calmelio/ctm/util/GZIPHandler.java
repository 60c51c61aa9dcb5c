package com.calmelio.ctm.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * This is responsible for compress and uncompress of string data streams
 *
 */
public class GZIPHandler {

    /**
     * This method is used for compress the string data into the given stream
     *
     * @param outStream Stream that receives the compressed data; it is closed afterwards
     * @param sData String data
     */
    public static void compress(OutputStream outStream, String sData) {

        GZIPOutputStream gzos = null;

        try {
            // getBytes() here and the reader in decompress() both use the platform default
            // charset, so both ends must share it.
            final byte[] bytesData = sData.getBytes();
            //compress sData to GZIP format
            gzos = new GZIPOutputStream(outStream, Math.max(bytesData.length, 1));
            gzos.write(bytesData, 0, bytesData.length);
            gzos.finish();
        } catch (IOException ioException) {
            // Errors are logged and rethrown, so the caller can tell the stream is incomplete.
            DebugHelper.writeDebugMessage("Exception Occured in Catch Block" + ioException.getMessage());
            throw new UncheckedIOException(ioException);
        } finally {
            try {
                if (null != gzos) {
                    // Closing the GZIP stream also closes outStream.
                    gzos.close();
                }
            } catch (IOException ioException) {
            DebugHelper.writeDebugMessage("Exception Occured in finally block" + ioException.getMessage());
            }
        }
    }

    /**
     * This method is used for uncompress the GZIP data of the given stream into a string
     *
     * @param request Stream with the compressed data
     * @return String Data
     */
    public static String decompress(InputStream request) {

        StringBuilder sData = new StringBuilder();
        int runningtotal = 0;
        GZIPInputStream gzip = null;
        BufferedReader zipReader = null;

        try {
            // available() is only an estimate and is used just for the log message.
            runningtotal = request.available();
            gzip = new GZIPInputStream(request);
            //read the decompressed characters into the string buffer
            zipReader = new BufferedReader(new InputStreamReader(gzip));
            char[] chars = new char[1024];
            int len = 0;
            while ((len = zipReader.read(chars, 0, chars.length)) >= 0) {
                sData.append(chars, 0, len);
            }
            chars = null;
            DebugHelper.writeDebugMessage("Compressed data size: "
                    + runningtotal + ", uncompressed size: "
                    + sData.length());
        } catch (IOException ioExc) {
            // Errors are logged and rethrown, so partial text is never returned as valid.
            DebugHelper.writeDebugMessage("Exception Occured in Catch Block" + ioExc.getMessage());
            throw new UncheckedIOException(ioExc);
        } finally {
            try {
                if (null != gzip) {
                    gzip.close();
                }
                if (null != zipReader) {
                    zipReader.close();
                }
            } catch (IOException ioExc) {
               DebugHelper.writeDebugMessage("Exception Occured in finally block" + ioExc.getMessage());
            }
        }
        return sData.toString();
    }
}
