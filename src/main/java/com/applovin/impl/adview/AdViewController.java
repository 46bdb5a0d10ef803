/*
 * Declares an empty final class with no fields, constructors or methods of its own.
 */
package com.applovin.impl.adview;

public final class AdViewController {}
