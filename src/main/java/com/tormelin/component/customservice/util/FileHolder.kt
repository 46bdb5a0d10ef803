/*
 * Holds a file reference to be set later, and wraps SimpleDateFormat using the default locale
 * captured when the wrapper is built.
 */
package com.tormelin.component.customservice.util

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 保存到相册时写入的文件（Android Q 以下才有） */
class FileHolder {
    var file: File? = null
}

/** 按当前语言格式化日期 */
class PatternDateFormat(pattern: String) {
    private val format = SimpleDateFormat(pattern, Locale.getDefault())

    fun format(date: Date): String? = format.format(date)
}
