/*
 * Room table row for one product's store details, keyed by its sku.
 */
package com.tormelin.component.pay.google.localdb

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class CdSkuDetails constructor(
    @PrimaryKey val sku: String,
    val originalJson: String,
    val type: String,
    val price: String,
    val title: String,
    var description: String
)
