// Stand-in for Firebase Performance Monitoring (no registry serves it): measures nothing.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.HttpMetric;
import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {
    private static final FirebasePerformance INSTANCE = new FirebasePerformance();
    /**
     * This flag starts false here, whereas Firebase enables collection by default.
     */
    private boolean enabled;

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public boolean isPerformanceCollectionEnabled() {
        return enabled;
    }

    public void setPerformanceCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Trace newTrace(String name) {
        return new Trace();
    }

    public HttpMetric newHttpMetric(String url, String method) {
        return new HttpMetric();
    }
}
