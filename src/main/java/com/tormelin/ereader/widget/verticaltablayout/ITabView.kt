package com.tormelin.ereader.widget.verticaltablayout

/** What a vertical tab shows: its icon, title and badge. */
interface ITabView {
    class TabIcon

    class TabBadge

    /** The title text, its colour when selected and when not, and its size in sp. */
    class TabTitle private constructor(
        val content: String,
        val selectedColor: Int,
        val normalColor: Int,
        val textSize: Int
    ) {
        /**
         * The only way to make a TabTitle, as its constructor is private.
         */
        class Builder {
            private var content = ""
            private var selectedColor = 0
            private var normalColor = 0
            /**
             * Both colours start at 0, which is fully transparent, so a visible title needs
             * setTextColor.
             */
            private var textSize = 16

            fun setContent(content: String) = apply { this.content = content }

            fun setTextColor(selectedColor: Int, normalColor: Int) = apply {
                this.selectedColor = selectedColor
                this.normalColor = normalColor
            }

            fun setTextSize(sp: Int) = apply { textSize = sp }

            fun build() = TabTitle(content, selectedColor, normalColor, textSize)
        }
    }
}
