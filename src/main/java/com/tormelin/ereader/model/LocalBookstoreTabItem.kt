/*
 * Immutable, serializable description of one bookstore tab; every field has a default, so a
 * no-argument constructor call works.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalBookstoreTabItem(val position: Int = 0,
                                 val channelType: Int = 0,
                                 val customToolBar: Boolean = false,
                                 val title: String = "",
                                 val channelId: Int = 0,
                                 val extData: String = ""
) : Serializable
