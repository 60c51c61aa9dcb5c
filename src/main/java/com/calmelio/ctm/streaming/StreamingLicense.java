/*
 * Immutable IStreamingLicense whose four values are fixed by the constructor and returned
 * unchanged by the getters.
 */
package com.calmelio.ctm.streaming;

public class StreamingLicense implements IStreamingLicense {
    final boolean valid;
    final boolean demo;
    final int maxWatchers;
    final String license;

    /**
     * The license string comes first, then valid, demo and watcher limit; swapping the two
     * booleans compiles silently.
     */
    public StreamingLicense(String license, boolean valid, boolean demo, int maxWatchers) {
        this.license = license;
        this.valid = valid;
        this.demo = demo;
        this.maxWatchers = maxWatchers;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public boolean isDemo() {
        return demo;
    }

    @Override
    public int getMaxWatchers() {
        return maxWatchers;
    }

    @Override
    public String getLicense() {
        return license;
    }
}
