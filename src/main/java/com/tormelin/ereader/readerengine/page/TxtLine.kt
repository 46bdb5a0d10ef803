package com.tormelin.ereader.readerengine.page

import android.text.StaticLayout

open class TxtLine {
    val chars = ArrayList<TxtChar>()

    fun addChar(c: TxtChar) {
        chars.add(c)
    }

    var layout: StaticLayout? = null
        set(value) {
            // Only a different layout instance resets state; assigning the same instance keeps the
            // cached charBounds and the current isLayoutValid flag.
            if (field !== value) {
                field = value
                // Cached bounds belong to the old layout, so they are dropped and the line is
                // marked invalid until recomputed.
                charBounds = null
                isLayoutValid = false
            }
        }

    var isLayoutValid = false

    var top = 0f
    var bottom = 0f
    var offsetX = 0f
    var offsetY = 0f

    val text: String
        get() {
            // Rebuilt on every read by concatenating each char's data; a line with no chars yields
            // "".
            var text = ""
            chars.forEach { txtChar ->
                text += txtChar.data
            }
            return text
        }

    var charBounds: FloatArray? = null

    override fun toString(): String {
        return "TxtLine [Linedata=$text]"
    }


}
