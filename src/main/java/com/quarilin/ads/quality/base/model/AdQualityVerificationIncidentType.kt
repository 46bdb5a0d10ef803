/*
 * Three incident types; unlike the action enum, each string value is private to this enum.
 */
package com.quarilin.ads.quality.base.model

internal enum class AdQualityVerificationIncidentType(private val value: String) {
    TIME_LIMIT("time_limit"),
    CLICKS_THRESHOLD("clicks_threshold"),
    INCIDENT_REPORT("incident_report"),
}
