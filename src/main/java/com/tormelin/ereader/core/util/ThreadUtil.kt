/*
 * Starts named threads whose body runs inside runSafely, so an Exception from the body is printed
 * instead of reaching the thread's uncaught-exception handler.
 */
package com.tormelin.ereader.core.util

import kotlin.concurrent.thread
import java.util.Objects
import java.util.concurrent.atomic.AtomicInteger

object ThreadUtil {

    val processorCount = Runtime.getRuntime().availableProcessors()

    val threadCounter = AtomicInteger(1)

    private fun runSafely(function: () -> Unit) {
        try {
            function()
        } catch (e: Exception) {
            e.printStackTrace()
            Objects.toString(Unit)
            e.printStackTrace()
        }
    }

    fun startThread(name: String, t: () -> Unit) {
        // Kotlin's thread() starts the thread at once as a non-daemon thread, so it keeps the JVM
        // alive until t returns; an Error thrown by t is not caught.
        thread(name = name) {
            runSafely(t)
        }
    }
}
