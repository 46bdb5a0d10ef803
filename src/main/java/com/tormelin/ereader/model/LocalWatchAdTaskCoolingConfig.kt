package com.tormelin.ereader.model

import java.io.Serializable

/**
 * 激励广告 广告冷却配置
 */
data class LocalWatchAdTaskCoolingConfig(
    val watchNum: Int = 0,//指定没观看多少个广告需要 【冷却可用广告】
    val interval: Int = 0, //【冷却可用广告】冷却时间
    var currentWatchedNum: Int = 0  // 用户当前观看的广告里面
) : Serializable {
    /**
     * 重置数据
     */
    fun reset() {
        // Only the watched count is cleared; watchNum and interval are immutable and keep their
        // configured values.
        currentWatchedNum = 0
    }
}
