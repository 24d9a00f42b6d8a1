// Stand-in for the Queue-it SDK's service settings.
package com.queue_it.androidsdk;

public class QueueService {
    public static boolean IsTest = false;
}
