/*
 * Final class with no members, so it neither stores data nor runs logic.
 */
package com.applovin.impl;

public final class Uuuuuu {
}
