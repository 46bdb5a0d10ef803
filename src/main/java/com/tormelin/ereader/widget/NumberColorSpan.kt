package com.tormelin.ereader.widget

import android.text.style.ForegroundColorSpan

/** The colour of the numbers in a text. */
class NumberColorSpan(color: Int) : ForegroundColorSpan(color)
