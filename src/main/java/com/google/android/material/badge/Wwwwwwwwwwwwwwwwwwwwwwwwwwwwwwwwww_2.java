/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.google.android.material.badge;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {}
