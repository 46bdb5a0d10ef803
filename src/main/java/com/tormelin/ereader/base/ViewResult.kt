package com.tormelin.ereader.base

/**
 * What a screen shows for a request: the data (with the server's message), the failure, or that it
 * is still loading.
 */
sealed class ViewResult<out T> {
    data class Success<out T>(val data: T?, val message: String? = null) : ViewResult<T>()

    data class Error<out T>(val exception: Exception?) : ViewResult<T>()

    /**
     * Loading is not a data class, so it compares by identity and each one is a new instance.
     */
    class Loading<out T> : ViewResult<T>()
}
