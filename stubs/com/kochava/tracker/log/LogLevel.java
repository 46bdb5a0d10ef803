// Stand-in for the Kochava tracker's log levels (not served on Maven Central).
package com.kochava.tracker.log;

public enum LogLevel { NONE, ERROR, WARN, INFO, DEBUG, TRACE }
