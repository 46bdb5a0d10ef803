package com.tormelin.component.pay.base.model

import java.io.Serializable

/** A line for the pay log: a headline and its details. */
data class PayReportMessage(
    val errorMsg: String = "",
    val resultDetail: String = ""
) : Serializable
