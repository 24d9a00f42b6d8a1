// Stand-in for the Queue-it SDK's error kind.
package com.queue_it.androidsdk;

public class Error {
}
