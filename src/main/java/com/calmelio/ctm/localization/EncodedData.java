/*
 * Holds a byte array in gzip-compressed form, together with its original length and the CRC the
 * compressor computed over the uncompressed bytes. The constructor compresses at once.
 * getDecodedBytes inflates the data back into a buffer sized from the stored length.
 */
package com.calmelio.ctm.localization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Checksum;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class EncodedData {
    private byte[] m_bytes;
    private int m_length;
    private Checksum m_checksum;

    /**
     * Constructs an instance of this class.
     * @param bytes bytes to encode
     * @throws IOException
     */
    public EncodedData( byte[] bytes ) throws IOException {
        m_length = bytes.length;

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream( bytes.length / 2 );
        GZIPOutputStreamExt gzip = new GZIPOutputStreamExt( byteArrayOutputStream );
        gzip.write(bytes);
        // Closing finishes the deflater and writes the gzip trailer, so the buffer holds a
        // complete gzip stream and the CRC covers every input byte before both are read below.
        gzip.close();


        m_bytes = byteArrayOutputStream.toByteArray();
        m_checksum = gzip.getChecksum();

    }

    public byte[] getDecodedBytes() throws IOException {
        byte[] bytes = new byte[m_length];

        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream( m_bytes );
        GZIPInputStream gzip = new GZIPInputStream( byteArrayInputStream, m_bytes.length );

        int offset = 0;
        // One read may return fewer bytes than asked, so reads repeat until the stored length is
        // filled. If the stream ends early the loop stops and the rest of the buffer stays zero.
        while ( offset < bytes.length ) {
            int count = gzip.read( bytes, offset, bytes.length - offset );
            if ( count < 0 ) {
                break;
            }
            offset += count;
        }
        gzip.close();

        return bytes;

    }

    /**
     * @return encoded bytes.
     */
    public byte[] getEncodedBytes() {
        return m_bytes;

    }

    /**
     * @return encoding used.
     */
    public String getEncoding() {
        return "gzip";
    }

    /**
     * @return length of the decoded bytes
     */
    public int getLength() {
        return m_length;

    }

    /**
     * @return CRC checksum of the decoded bytes.
     */
    public Checksum getChecksum() {
        return m_checksum;

    }

    static class GZIPOutputStreamExt extends GZIPOutputStream {

        GZIPOutputStreamExt( OutputStream out ) throws IOException {
            super( out );
        }

        /**
         * Exposes the protected CRC32 of GZIPOutputStream, which is updated with each uncompressed
         * byte written.
         */
        Checksum getChecksum() {
            return crc;
        }
    }
}
