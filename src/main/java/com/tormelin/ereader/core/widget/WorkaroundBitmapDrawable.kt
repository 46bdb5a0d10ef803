/*
 * A BitmapDrawable that draws nothing when it has no bitmap or its bitmap is recycled, rather than
 * handing a recycled bitmap to the canvas, which throws. Every constructor forwards unchanged to
 * the matching superclass one.
 */
package com.tormelin.ereader.core.widget

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable

import java.io.InputStream

class WorkaroundBitmapDrawable : BitmapDrawable {

    constructor() : super()

    constructor(res: Resources?) : super(res)

    constructor(bitmap: Bitmap?) : super(bitmap)

    constructor(res: Resources?, bitmap: Bitmap?) : super(res, bitmap)

    constructor(filepath: String?) : super(filepath)

    constructor(res: Resources?, filepath: String?) : super(res, filepath)

    constructor(inputStream: InputStream?) : super(inputStream)

    constructor(res: Resources?, inputStream: InputStream?) : super(res, inputStream)

    override fun draw(canvas: Canvas) {
        bitmap?.run {
            if (!isRecycled) {
                super.draw(canvas)
            }
        }
    }
}
