/*
 * Declares an empty final class with no fields or methods.
 */
package com.tormelin.ereader.http.networktrace;

public final class NetworkTraceTag {
}
