/*
 * Declares an empty final class; it defines no fields or methods.
 */
package com.applovin.impl.adview;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
