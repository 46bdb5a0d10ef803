/*
 * Abstract base for pay hint line views. Subclasses supply the reading progress, cost keys,
 * binding and whether paying is enabled, while handlePay bundles every pay parameter into one
 * ReadPagePayRequestItem. It then posts that item on the readPagePayHintDoPayItem event bus
 * channel.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.core.business.SensorsDataReportParam
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.readerengine.model.ReadPagePayRequestItem
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * 阅读页面加点视图
 */
abstract class ReadPagePayHintBaseView(
    context: Context
) : AdditionalTxtLineView(context) {

    abstract fun setReadProgress(progress: Float)

    abstract fun setCostKeys(costKeys: ArrayList<String>)

    /**
     * Starts no payment itself; it only posts the request for the channel's observers. The report
     * param defaults to null.
     */
    fun handlePay(payCodeServer: Int, payRequestItem: PayRequestItem, paymentTypeInfo: PaymentTypeInfo, rechargeTarget: Int, rechargeExtParam: String, sensorsDataReportParam: SensorsDataReportParam? = null) {
        LiveEventBus.get<ReadPagePayRequestItem>("readPagePayHintDoPayItem").post(ReadPagePayRequestItem(payCodeServer, payRequestItem, paymentTypeInfo, rechargeTarget, rechargeExtParam, sensorsDataReportParam))
    }

    abstract fun bind(readPageBookInfo: ReadPageBookInfo, readPageChapterInfo: ReadPageChapterInfo)

    abstract fun isPayEnabled(): Boolean

    /**
     * This is public so subclasses can use it, and it is resolved lazily from the singleton on
     * first access.
     */
    val mReadBookControl: ReadBookControl by lazy { createReadBookControl() }

    companion object {

        private fun createReadBookControl(): ReadBookControl {
            return ReadBookControl.getInstance()
        }
    }
}
