/*
 * The three positions handleSwipeMenu can slide a row to.
 */
package com.tormelin.ereader.core.widget.easyswipemenu

enum class State { LEFTOPEN, RIGHTOPEN, CLOSE }
