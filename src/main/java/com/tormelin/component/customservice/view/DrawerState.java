/*
 * Tracks whether the left drawer, the right drawer or neither is open.
 */
package com.tormelin.component.customservice.view;

public enum DrawerState {
    LEFTOPEN,
    RIGHTOPEN,
    CLOSE
}
