/*
 * Empty final class: it declares no fields, constructors or methods at all.
 */
package com.applovin.impl;

public final class Zzzzzzz {
}
