package com.tormelin.component.httpbiz

/**
 * Desc:标记请求方法的注解
 */

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class CDResponseAnnotation(val responseObjectToString:Boolean = false)
