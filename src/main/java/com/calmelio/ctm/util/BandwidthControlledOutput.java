package com.calmelio.ctm.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class can be used to control the maximum bandwidth used by TCP or any byte stream-oriented outputs.
 * It prevents any single output from flooding the network path with excessive traffic and starving all other
 * streams of resources (both network path resources and client processing power). It also does not allow a
 * large number of outputs to exhaust server's resources.
 */
public class BandwidthControlledOutput {
    /**
     * Each unit is a binary multiple of bits per second; shift is its power of two.
     */
    public enum Units {
        KIBIBITS_PER_SECOND(10),
        MEBIBITS_PER_SECOND(20),
        GIBIBITS_PER_SECOND(30),
        TEBIBITS_PER_SECOND(40);

        final int shift;

        private Units(int shift){
            this.shift = shift;
        }

        public long convertToBytesPerSecond(int value){
            // The cast to long comes before the shift, so large values and the 40-bit shift do not
            // overflow int. For example, 8 MEBIBITS_PER_SECOND is (8 << 20) >> 3 = 1,048,576 bytes
            // per second.
            return ((long) value << shift) >> 3;
        }
    }

    /**
     * Tracks bytes written since startTime for one output and computes how long to pause to keep
     * the average at bandwidth bytes per second.
     */
    private static class BandwidthCalculator {
        double bandwidth;
        private long invocationAdjustment;
        private long lastWriteStartTime;
        private long lastWrittenBytes;
        private long startTime;
        private long writtenBytes;

        BandwidthCalculator(double bandwidth){
            this.bandwidth = bandwidth;
        }

        void afterWrite(int bytes){
            lastWrittenBytes = bytes;
            writtenBytes += lastWrittenBytes;
        }

        void beforeWrite(){
            lastWriteStartTime = System.nanoTime();
            // Zero marks "no write yet", so startTime is taken from the first write and the rate
            // is measured from there.
            if(0L == startTime)
                startTime = lastWriteStartTime;
        }

        /**
         * Measures the method invocation overhead to calculate the true amount of bandwidth used by an invocation.
         */
        void calculateInvocationAdjustment(long nanoTime){
            // Called right after System.nanoTime() was read, so the difference approximates the
            // cost of one nanoTime call. That cost is subtracted from each computed wait.
            this.invocationAdjustment = System.nanoTime() - nanoTime;
        }

        /**
         * Calculates how long (in nanoseconds) to wait before next write.
         * @return number of nanoseconds to wait
         */
        long calculateNanosToWait(){
            long ret;

            if(writtenBytes > 0L){
                final double bytesPerNano = bandwidth / 1000000000d;
                final long now = System.nanoTime();
                final double elapsedNanos = (double) (now - startTime);
                // Converts the byte surplus over the allowed rate into a delay. Example: at
                // 1,000,000 bytes per second (0.001 bytes per ns), 8192 bytes written 2 ms after
                // startTime are 6192 bytes ahead of the expected 2000, giving 6,192,000 ns minus
                // the evaluation time and invocationAdjustment.
                final double expectedBytes = bytesPerNano * elapsedNanos;
                final double diff = writtenBytes - expectedBytes;

                if(diff > 0.0){
                    double waitNanos = diff / bytesPerNano;

                    ret = (long) waitNanos;

                    // Calculate how much time did evaluation take:
                    final long adj = System.nanoTime() - now + invocationAdjustment;

                    // Subtracting the overhead can make the result zero or negative; the caller
                    // treats any value not above zero as "no wait".
                    ret -= adj;
                }
                else
                    ret = 0L;
            }
            else
                ret = 0L;

            return ret;
        }

        void reset(double newBandwidth){
            this.bandwidth = newBandwidth;
            // Restarts the accounting at the start of the most recent write, so bytes sent under
            // the old rate do not count against the new one.
            this.writtenBytes = lastWrittenBytes;
            this.startTime = lastWriteStartTime;
        }
    }

    private static class SingleOutput {
        BandwidthCalculator bandwithCalculator;
        Throwable error;
        InputStream in;
        OutputStream out;
        long start, count;

        SingleOutput(InputStream in, OutputStream out, long start, long count, double bandwidth){
            this.in = in;
            this.out = out;
            this.start = start;
            this.count = count;
            this.bandwithCalculator = new BandwidthCalculator(bandwidth);
        }
    }

    private volatile int    m_iBufferSize = 8192;
    private int             m_iLimit;
    private long            m_lMaxTotalBW;
    private long            m_lMinTotalBW;

    private final ReentrantLock        m_Lock = new ReentrantLock();
    private final Condition            m_BandwidthChangeCondition = this.m_Lock.newCondition();
    private final LinkedList<SingleOutput>   m_Outputs = new LinkedList<SingleOutput>();

    /**
     * Constructs new BandwidthControlledOutput with max and min total bandwidth defined
     * @param iMaxBW - max available total outgoing bandwidth
     * @param maxBWUnits - max total bandwidth units
     * @param iMinBW - bandwidth per output when maximum number of simultaneous outputs is reached
     * @param minBWUnits - minimal bandwidth units
     */
    public BandwidthControlledOutput(int iMaxBW, Units maxBWUnits, int iMinBW, Units minBWUnits){
        // Max must be set first. setMinBandwidth divides the current max by the new min, and while
        // max is still 0 that ratio is below 1 and it throws.
        setMaxBandwidth(iMaxBW, maxBWUnits);
        setMinBandwidth(iMinBW, minBWUnits);
    }

    /**
     * Sets buffer size for output operations
     * @param iBytes buffer size for output operations. Default is 8192 bytes.
    */
    public void setBufferSize(int iBytes){
        if(iBytes > 0)
            this.m_iBufferSize = iBytes;
        else
            throw new IllegalArgumentException("Invalid buffer size: " + iBytes);
    }

    /**
     * Sets minimal and maximal available bandwidth
     * @param iMinBW minimal bandwidth
     * @param minBWUnits minimal bandwidth units
     * @param iMaxBW maximal bandwidth
     * @param maxBWUnits maximal bandwidth units
     */
    public void setMinAndMaxBandwidth(int iMinBW, Units minBWUnits, int iMaxBW, Units maxBWUnits){
        if(iMaxBW > 0){
            final long lMaxBytesPerSec = maxBWUnits.convertToBytesPerSecond(iMaxBW);
            final long lMinBytesPerSec;

            if(iMinBW > 0)
                lMinBytesPerSec = minBWUnits.convertToBytesPerSecond(iMinBW);
            else
                lMinBytesPerSec = 0L;

            final ReentrantLock lock = this.m_Lock;

            lock.lock();

            try{
                if(lMinBytesPerSec > 0L){
                    // The limit is the truncated max-to-min ratio; for example, 10 MiB/s max and 3
                    // MiB/s min allow 3 simultaneous outputs. A min of zero leaves m_iLimit as it
                    // was.
                    int iLimit = (int) (lMaxBytesPerSec / lMinBytesPerSec);

                    if(iLimit < 1){
                        throw new IllegalArgumentException("Invalid max to min bandwidth ratio (must be greater or equal to 1)");
                    }

                    this.m_iLimit = iLimit;
                }

                this.m_lMaxTotalBW = lMaxBytesPerSec;
                this.m_lMinTotalBW = lMinBytesPerSec;
                // Running transfers wake and recompute their share from the new max.
                this.m_BandwidthChangeCondition.signalAll();
            }
            finally{
                lock.unlock();
            }
        }
        else
            throw new IllegalArgumentException("Invalid max bandwidth: " + iMaxBW);
    }

    /**
     * Sets maximal available bandwidth
     * @param iMaxBW maximal bandwidth
     * @param maxBWUnits maximal bandwidth units
     */
    public void setMaxBandwidth(int iMaxBW, Units maxBWUnits){
        if(iMaxBW > 0){
            final long lMaxBytesPerSec = maxBWUnits.convertToBytesPerSecond(iMaxBW);
            final ReentrantLock lock = this.m_Lock;

            lock.lock();

            try{
                if(this.m_lMinTotalBW > 0L){
                    int iLimit = (int) (lMaxBytesPerSec / this.m_lMinTotalBW);

                    if(iLimit < 1){
                        throw new IllegalArgumentException("Invalid max to min bandwidth ratio (must be greater or equal to 1)");
                    }

                    this.m_iLimit = iLimit;
                }

                this.m_lMaxTotalBW = lMaxBytesPerSec;
                this.m_BandwidthChangeCondition.signalAll();
            }
            finally{
                lock.unlock();
            }
        }
        else
            throw new IllegalArgumentException("Invalid max bandwidth: " + iMaxBW);
    }

    /**
     * Sets bandwidth per output when maximum number of simultaneous outputs is reached
     * @param iMinBW minimal bandwidth
     * @param minBWUnits minimal bandwidth units
     */
    public void setMinBandwidth(int iMinBW, Units minBWUnits){
        if(iMinBW > 0){
            final long lMinBytesPerSec = minBWUnits.convertToBytesPerSecond(iMinBW);
            final ReentrantLock lock = this.m_Lock;

            lock.lock();

            try{
                final int iLimit = (int) (this.m_lMaxTotalBW / lMinBytesPerSec);

                if(iLimit < 1){
                    throw new IllegalArgumentException("Invalid max to min bandwidth ratio (must be greater or equal to 1)");
                }

                this.m_iLimit = iLimit;
                this.m_lMinTotalBW = lMinBytesPerSec;
            }
            finally{
                lock.unlock();
            }
        }
        else{
            final ReentrantLock lock = this.m_Lock;

            lock.lock();

            try{
                // A min of zero removes the limit on simultaneous outputs.
                this.m_iLimit = 0;
                this.m_lMinTotalBW = 0L;
            }
            finally{
                lock.unlock();
            }
        }
    }

    public void shutDown(){
        final ReentrantLock lock = this.m_Lock;

        lock.lock();

        try{
            // Set shut down error for all outputs:
            for(SingleOutput output : this.m_Outputs){
                // Only outputs registered at this moment get the error, and each stops at its next
                // wait. Calls to write made afterwards are still accepted.
                output.error = new RuntimeException("Output controller has been shut down");
            }

            this.m_BandwidthChangeCondition.signalAll();
        }
        finally{
            lock.unlock();
        }
    }

    /**
     * Writes from specified input stream to specified output stream
     * @param in  input stream
     * @param out output stream
     * @return returns <code>false</code> if maximum number of simultaneous connections exceeded.
     * @throws IOException
     * @throws InterruptedException
     */
    public boolean write(InputStream in, OutputStream out) throws IOException, InterruptedException{
        return write(in, out, 0L, -1L);
    }

    /**
     * Writes data in range from start to start + count - 1 from specified input stream to specified output stream
     * @param in  input stream
     * @param out output stream
     * @param start start offset (from beginning of input stream)
     * @param count number of bytes to write
     * @return returns <code>false</code> if maximum number of simultaneous connections exceeded.
     * @throws IOException
     * @throws InterruptedException
     */
    public boolean write(InputStream in, OutputStream out, long start, long count) throws IOException, InterruptedException{
        if(null != in){
            if(null != out){
                final ReentrantLock lock = this.m_Lock;

                SingleOutput output;

                lock.lock();
                try{
                    // An m_iLimit of 0 means no limit on simultaneous outputs. The initial share
                    // divides by size + 1 because this output is not yet in the list.
                    if(this.m_iLimit == 0 || this.m_Outputs.size() < this.m_iLimit){
                        // Calculate initial bandwidth allowance:
                        final double bandwith = ((double) this.m_lMaxTotalBW / (this.m_Outputs.size() + 1));

                        // Create new output and add it to the list:
                        output = new SingleOutput(in, out, start, count, bandwith);
                        output.bandwithCalculator.calculateInvocationAdjustment(System.nanoTime());
                        this.m_Outputs.addLast(output);
                        // Wakes waiting writers so they recompute their share for the larger
                        // output count.
                        this.m_BandwidthChangeCondition.signalAll();
                    }
                    else
                        return false;

                }
                finally{
                    lock.unlock();
                }

                // Writes data to output:
                sendDataToOutput(output);

                lock.lock();
                try{
                    // Remove this output from outputs:
                    this.m_Outputs.remove(output);
                    // Wakes the remaining writers so they take up the freed share. Removal happens
                    // even on error, before the error is rethrown.
                    this.m_BandwidthChangeCondition.signalAll();
                }
                finally{
                    lock.unlock();
                }

                // Throw an exception if any error occurred, then exit:
                if(null != output.error){
                    if(output.error instanceof IOException)
                        throw (IOException) output.error;
                    else if(output.error instanceof InterruptedException)
                        throw (InterruptedException) output.error;
                    else if(output.error instanceof RuntimeException)
                        throw (RuntimeException) output.error;
                    else
                        throw new RuntimeException("Unhandled error while performing write operation", output.error);
                }

                return true;
            }
            else
                throw new NullPointerException("Output stream is null");
        }
        else
            throw new NullPointerException("Input stream is null");
    }

    private void sendDataToOutput(SingleOutput output){
        // Skip the specified number of bytes:
        if(output.start > 0L){
            long skip = output.start;
            
            try{
                long skipped;
                
                do{
                    // skip may return fewer bytes than requested, so it is repeated until start
                    // bytes are consumed.
                    skipped = output.in.skip(skip);
                    if(skipped <= 0L){
                        // skip may return zero before the end as well; a single read tells the two apart.
                        if(output.in.read() == -1)
                            return;
                        skipped = 1L;
                    }
                    skip -= skipped;
                }while(skip > 0L);
            }
            catch(IOException e){
                output.error = e;
                return;
            }
        }
        
        // The buffer to pass data between the streams:
        final int bufferSize = this.m_iBufferSize;
        final byte[] buffer = new byte[bufferSize];
        long remaining = output.count;
        // A count of zero or less means copy until end of stream; write(in, out) passes -1.
        boolean checkRemaining = (remaining > 0L);
        
        for(;;){
            // Read from input:
            try{
                // Capping the read at remaining keeps the copy within the requested range. The int
                // cast is bounded by bufferSize.
                final int count = output.in.read(buffer, 0, (checkRemaining ? (int) Math.min(remaining, bufferSize) : bufferSize));
                
                if(count != -1){
                    // Write to output and flush:
                    output.bandwithCalculator.beforeWrite();
                    output.out.write(buffer, 0, count);
                    output.out.flush();
                    output.bandwithCalculator.afterWrite(count);
                    
                    if(checkRemaining){
                        remaining -= count;
                        if(remaining <= 0L)
                            return;
                    }
                }
                else
                    return;
            }
            catch(IOException e){
                output.error = e;
                return;
            }

            // We have delivered some bytes, now wait until the bandwidth allowance permits the next write.
            // The wait is interrupted whenever the number of outputs changes:
            boolean firstRun = true;
            long nanos = 0L;

            for(;;){
                final ReentrantLock lock = this.m_Lock;

                lock.lock();
                try{
                    // shutDown sets error from another thread. It is checked on every wakeup, so a
                    // shut-down transfer stops before its next write.
                    if(null == output.error){
                        // Check if the number of outputs changed (and, consequently, the available bandwidth):
                        final double bandwidth = (double) this.m_lMaxTotalBW / this.m_Outputs.size();

                        // An exact double comparison works here because the share is recomputed
                        // from the same expression; it differs only when the output count or the
                        // max bandwidth has changed.
                        if(bandwidth != output.bandwithCalculator.bandwidth){
                            // Reset the calculator to the new bandwidth and recalculate the wait:
                            output.bandwithCalculator.reset(bandwidth);
                            nanos = output.bandwithCalculator.calculateNanosToWait();
                        }
                        else if(firstRun)
                            nanos = output.bandwithCalculator.calculateNanosToWait();

                        // After the first pass nanos holds the remainder returned by awaitNanos,
                        // so a wakeup that leaves the share unchanged only continues the remaining
                        // wait.
                        if(nanos > 0L)
                            nanos = this.m_BandwidthChangeCondition.awaitNanos(nanos);
                        else
                            // We can proceed with the next data portion:
                            break;  // for(;;)
                    }
                    else
                        // Some error occurred:
                        return;
                }
                catch(InterruptedException e){
                    // Stored rather than thrown here; write rethrows it after removing the output
                    // from the list.
                    output.error = e;
                    return;
                }
                finally{
                    lock.unlock();
                }

                firstRun = false;
            }
        }
    }
}
