/*
 * Serializable pair of strings, link and unlockValue, each with a default.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalBulkBuyAllInfo(val link:String="",val unlockValue : String=""):Serializable
