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
            // cached charWidths and the current layoutValid flag.
            if (field !== value) {
                field = value
                // Cached widths belong to the old layout, so they are dropped and the line is
                // marked invalid until recomputed.
                charWidths = null
                layoutValid = false
            }
        }

    var layoutValid = false

    var top = 0f
    var bottom = 0f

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

    var charWidths: FloatArray? = null

    override fun toString(): String {
        return "TxtLine [Linedata=$text]"
    }


}
