// Stand-in for the Queue-it SDK's pass.
package com.queue_it.androidsdk;

public class QueuePassedInfo {
}
