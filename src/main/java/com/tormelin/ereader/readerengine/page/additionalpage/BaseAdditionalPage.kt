package com.tormelin.ereader.readerengine.page.additionalpage

import com.tormelin.ereader.readerengine.page.TxtLine

/**
 * 除了正文之外需要展示的内容都归为此页
 */
sealed class BaseAdditionalPage : TxtLine()
