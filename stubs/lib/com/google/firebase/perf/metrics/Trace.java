// Stand-in for Firebase Performance's custom trace: records nothing.
package com.google.firebase.perf.metrics;

public class Trace {
    /**
     * Records nothing, unlike Firebase.
     */
    public void start() {
    }

    public void stop() {
    }
}
