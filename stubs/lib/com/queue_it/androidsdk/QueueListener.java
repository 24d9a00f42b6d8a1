// Stand-in for the Queue-it SDK's listener.
package com.queue_it.androidsdk;

public interface QueueListener {
    void onQueuePassed(QueuePassedInfo queuePassedInfo);

    void onQueueViewWillOpen();

    void onQueueDisabled();

    void onQueueItUnavailable();

    void onError(Error error, String errorMessage);
}
