/*
 * Tells whether verifying an email code earns rewards; a missing CanGetRewards key reads as false.
 */
package com.tormelin.ereader.core.business.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class VerifyEmailCodeResult (
    @SerializedName("CanGetRewards")
    val canGetRewards: Boolean = false
): Serializable
