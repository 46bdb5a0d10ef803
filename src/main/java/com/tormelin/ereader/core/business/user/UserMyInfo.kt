/*
 * Holds the Gson model of the invite-friend links; showNewTip has no SerializedName, so it maps by
 * its field name.
 */
package com.tormelin.ereader.core.business.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UserMyInfo(
    @SerializedName("InviteFriendsLink") val inviteFriendsLink: String = "",
    @SerializedName("InviteFriendsCodeLink") val inviteFriendsCodeLink: String = "",
    var showNewTip: Boolean = false
) : Serializable
