// Stand-in for the Queue-it SDK's exception.
package com.queue_it.androidsdk;

public class QueueITException extends Exception {
}
