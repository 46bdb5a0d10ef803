/*
 * A final class with an empty body, offering no state or operations.
 */
package com.applovin.impl.adview;

public final class Wwwwwwwwwwwwwwwwww {
}
