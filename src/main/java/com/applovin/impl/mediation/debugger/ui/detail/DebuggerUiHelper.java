/*
 * Declares an empty final class with no fields, constructors or methods of its own.
 */
package com.applovin.impl.mediation.debugger.ui.detail;

public final class DebuggerUiHelper {}
