package com.tormelin.ereader.core.business.http

import java.io.Serializable

/**
 * Result of a server call.
 * [T] is the type of the data in the response.
 */
sealed class RequestResult<out T> : Serializable {
    /**
     * Wrapper class which represents a successful network server call.
     */
    data class Success<T>(
        val value: T?,
        val description: String? = null,
        val statusCode: Int = 10000,
    ) : RequestResult<T>()

    /**
     * Wrapper class which represents a network server call that resulted in an exception.
     */
    data class Error(val exception: Exception?) : RequestResult<Nothing>()

    /**
     * Prints only the payload or the exception, so description and statusCode never appear in
     * logs; the when needs no else branch because the class is sealed.
     */
    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$value]"
            is Error -> "Error[exception=$exception]"
        }
    }
}
