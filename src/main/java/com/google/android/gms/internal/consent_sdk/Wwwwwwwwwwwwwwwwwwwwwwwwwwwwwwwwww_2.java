/*
 * Declares an empty final class; it has no fields, methods or explicit constructors.
 */
package com.google.android.gms.internal.consent_sdk;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {}
