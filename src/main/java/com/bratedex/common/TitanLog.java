/*
 * Logging entry point with an empty body, so every message passed to it, including the output of
 * ReportLogs, is discarded.
 */
package com.bratedex.common;

public class TitanLog {
    public static void log(String prefix, String message) {
    }
}
