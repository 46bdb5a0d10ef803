/*
 * Flags, per book id, shelf membership and read history; both default false.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalBookStatus(
    val bookId: String = "",
    val inBookshelf: Boolean = false,
    val hasReadRecord: Boolean = false
) : Serializable
