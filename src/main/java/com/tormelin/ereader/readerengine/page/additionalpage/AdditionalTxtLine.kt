/*
 * Abstract TxtLine subclass for inserted lines, with an empty overridable onReset hook.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import com.tormelin.ereader.readerengine.page.TxtLine

/**
 * 插入到正文中的自定义行
 */
abstract class AdditionalTxtLine : TxtLine() {
    open fun onReset() {
    }
}
