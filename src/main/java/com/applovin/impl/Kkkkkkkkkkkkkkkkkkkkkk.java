/*
 * Declares an empty final class; no fields or methods are defined here.
 */
package com.applovin.impl;

public final class Kkkkkkkkkkkkkkkkkkkkkk {
}
