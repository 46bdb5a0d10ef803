/*
 * An exception that carries an integer error code along with the usual message and cause.
 * Constructors that take no code leave it at ERROR_UNKNOWN.
 */
package com.tormelin.component.httpbiz

/**
 * Desc: 请求异常类
 */
class CDHttpException : Exception {

    companion object {
        const val ERROR_UNKNOWN = -1
    }

    /**
     * This is mutable, so callers can change it after construction. It defaults to -1.
     */
    var errorCode = ERROR_UNKNOWN

    constructor()

    constructor(errorCode: Int) {
        this.errorCode = errorCode
    }

    constructor(errorCode: Int, message: String) : super(message){
        this.errorCode = errorCode
    }

    constructor(errorCode: Int, message: String?, cause: Throwable?) : super(message, cause){
        this.errorCode = errorCode
    }

    constructor(errorCode: Int, cause: Throwable) : super(cause) {
        this.errorCode = errorCode
    }
    constructor(cause: Throwable) : super(cause)
}
