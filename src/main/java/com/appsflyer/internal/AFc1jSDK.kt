/*
 * Supplies executors: one pooled executor shared through a lazy holder, and two functions that
 * build a fresh single-thread scheduled executor on every call.
 */
@file:JvmName("AFc1jSDK")

package com.appsflyer.internal

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.TimeUnit

// Shared executors used by appsflyer internal modules.
fun AFAdRevenueData(): ExecutorService =
    AFc1kSDK(1, 4, 30L, TimeUnit.SECONDS, SynchronousQueue()).apply {
        allowCoreThreadTimeOut(true)
    }

// Single shared executor, created on first use.
private val getMonetizationNetwork = lazy { AFAdRevenueData() }

/**
 * Kotlin's default lazy is synchronized, so concurrent first calls still create just one executor,
 * and later calls return that same instance.
 */
fun getCurrencyIso4217Code(): ExecutorService =
    getMonetizationNetwork.value

/**
 * Unlike the shared pool, this is never cached, so each caller gets its own executor.
 */
fun getMediationNetwork(): ScheduledExecutorService =
    Executors.newSingleThreadScheduledExecutor()

fun getMonetizationNetwork(): ScheduledExecutorService =
    Executors.newScheduledThreadPool(1)
