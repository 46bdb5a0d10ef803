/*
 * Three incident actions, each paired with a lowercase string that callers can read through value.
 */
package com.quarilin.ads.quality.base.model

internal enum class AdQualityVerificationIncidentAction(val value: String) {
    BLOCK("block"),
    REPORT("report"),
    EXECUTE("execute"),
}
