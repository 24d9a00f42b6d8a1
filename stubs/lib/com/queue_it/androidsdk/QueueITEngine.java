// Stand-in for the Queue-it waiting-room SDK (no registry serves it): there is no waiting room
// here, so run() lets the visitor through at once and hands the listener a pass.
package com.queue_it.androidsdk;

import android.app.Activity;

public class QueueITEngine {
    private final QueueListener listener;

    /**
     * Only the listener is kept; the real SDK uses the customer and event ids.
     */
    public QueueITEngine(Activity activity, String customerId, String eventId, String layoutName,
                         String language, QueueListener listener) {
        this.listener = listener;
    }

    public void run(Activity activity, boolean clearCache) throws QueueITException {
        listener.onQueuePassed(new QueuePassedInfo());
    }
}
