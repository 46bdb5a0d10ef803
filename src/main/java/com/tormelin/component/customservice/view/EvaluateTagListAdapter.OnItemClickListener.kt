/*
 * Single-method callback that receives a clicked item's integer type.
 */
package com.tormelin.component.customservice.view

internal fun interface OnItemClickListener {
    fun onItemClick(itemType: Int)
}
