/*
 * Empty final class with no members beyond the implicit default constructor.
 */
package com.facebook.internal;

public final class Wwwwwwwwwwwwwwwwww {}
