/*
 * Declares an empty final class with no fields, constructors or methods of its own.
 */
package com.applovin.exoplayer2.util;

public final class FormatUtil {}
