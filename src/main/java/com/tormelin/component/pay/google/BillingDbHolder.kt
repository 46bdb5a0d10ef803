package com.tormelin.component.pay.google

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.android.billingclient.api.Purchase
import com.tormelin.component.core.CDComponent

/**
 * A store purchase and the order it pays for. status 0: logged when the store delivered it;
 * 1: about to be reported to the server. A row is deleted once the server took the report.
 */
class PurchaseOrder(
    val cdOrderId: String,
    val jumpUrl: String,
    val itemId: String,
    val skuType: String,
    var purchaseData: Purchase,
    var status: Int = 0
) {
    override fun toString() = "PurchaseOrder(cdOrderId=$cdOrderId, itemId=$itemId, skuType=$skuType, status=$status)"
}

/** The local order store, kept so a report that failed can be sent again on a later start. */
class BillingDb(context: Context) : SQLiteOpenHelper(context, "cd_pay_billing.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // cdOrderId is the primary key, so each order has one row; writing the same order again
        // replaces it.
        db.execSQL(
            "CREATE TABLE purchase_order (cdOrderId TEXT PRIMARY KEY, jumpUrl TEXT, itemId TEXT, skuType TEXT, " +
                    "purchaseToken TEXT, originalJson TEXT, signature TEXT, status INTEGER)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Returns itself, so code written against a DAO uses this helper directly.
     */
    fun purchaseOrderDao() = this

    /**
     * purchaseToken is not unique; when several rows share a token, only the first returned is
     * used.
     */
    fun getOrderByToken(purchaseToken: String): PurchaseOrder? = query("purchaseToken = ?", purchaseToken).firstOrNull()

    /**
     * Only status 1 rows count as pending. Status 0 rows are never returned here.
     */
    fun findPendingOrder(): List<PurchaseOrder> = query("status = ?", "1")

    /** Inserts the order, or replaces the row with the same cdOrderId. */
    fun updatePurchaseOrder(order: PurchaseOrder) {
        val values = ContentValues().apply {
            put("cdOrderId", order.cdOrderId)
            put("jumpUrl", order.jumpUrl)
            put("itemId", order.itemId)
            put("skuType", order.skuType)
            put("purchaseToken", order.purchaseData.purchaseToken)
            put("originalJson", order.purchaseData.originalJson)
            put("signature", order.purchaseData.signature)
            put("status", order.status)
        }
        // REPLACE deletes the old row and inserts the new one, so every column is rewritten.
        writableDatabase.insertWithOnConflict("purchase_order", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun deleteOrderById(cdOrderId: String) {
        writableDatabase.delete("purchase_order", "cdOrderId = ?", arrayOf(cdOrderId))
    }

    /**
     * Columns are read by position and rely on the order in onCreate. purchaseToken (index 4) is
     * skipped, because Purchase takes it from originalJson (5) with the signature (6).
     */
    private fun query(selection: String, arg: String): List<PurchaseOrder> =
        readableDatabase.query("purchase_order", null, selection, arrayOf(arg), null, null, null).use { c ->
            val orders = ArrayList<PurchaseOrder>()
            while (c.moveToNext()) {
                orders += PurchaseOrder(
                    c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                    Purchase(c.getString(5), c.getString(6)), c.getInt(7)
                )
            }
            orders
        }
}

object BillingDbHolder {
    /**
     * Lazy, so the database is opened only on first use.
     */
    val localDb = lazy { BillingDb(CDComponent.context) }

    val instance: BillingDb
        get() = localDb.value

    /** Reports a paid purchase to the order's callback address; true once the server took it. */
    suspend fun reportOrder(reportUrl: String, cdOrderId: String, originalJson: String, signature: String): Boolean =
        OrderReportRetryLambda(reportUrl, cdOrderId, originalJson, signature).invoke()
}
