/*
 * Enumerates the two app update modes, each with an integer code.
 */
package com.tormelin.ereader.appupdate.google

enum class CDAppUpdateType(val value: Int) {
    FLEXIBLE(0),
    IMMEDIATE(1)
}
