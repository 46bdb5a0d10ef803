package com.tormelin.ereader.core.kt

/** Function forms of [dp], [dpFloat] and [sp], as the callers name them. */
fun getDp(value: Int): Int = value.dp

/**
 * The JvmName keeps this from clashing on the JVM with the top-level getDp(Int).
 */
@JvmName("intGetDp")
fun Int.getDp(): Int = dp

fun getDpFloat(value: Int): Float = value.dpFloat

fun getSp(value: Int): Float = value.sp
