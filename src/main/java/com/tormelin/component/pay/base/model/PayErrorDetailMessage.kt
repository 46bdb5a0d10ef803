package com.tormelin.component.pay.base.model

import java.io.Serializable
import java.util.HashMap

/**
 * 支付失败后传递的额外业务参数
 */
data class PayErrorDetailMessage(

	val bizMsg: String = "",

	val bizContent: String = "",

	/**
	 * 业务埋点Referer
	 */
	val bizReferer: String = "",

	/**
	 * 业务页面交互
	 */
	val bizInPageOperation: String = "",

	/**
	 * 自定义参数
	 */
	val customBizParamMap: HashMap<String, Any>? = null
) : Serializable
