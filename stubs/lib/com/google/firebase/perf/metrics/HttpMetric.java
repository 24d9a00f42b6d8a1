// Stand-in for Firebase Performance's network request metric: records nothing.
package com.google.firebase.perf.metrics;

public class HttpMetric {
    /**
     * Records nothing, unlike Firebase's metric.
     */
    public void start() {
    }

    public void stop() {
    }

    public void setRequestPayloadSize(long bytes) {
    }
}
