/*
 * Three debug regions that CmpDebugParameters can carry as its geo.
 */
package com.quarilin.ads.consentmanagement.base

enum class CmpDebugGeo {
    EEA,
    US,
    OTHER,
}
