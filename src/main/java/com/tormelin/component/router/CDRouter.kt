package com.tormelin.component.router

import com.tormelin.component.router.biz.ISensorsDataModuleService
import java.util.concurrent.ConcurrentHashMap

/**
 * Finds the implementation of a service interface. The table is the one DRouter's build plugin
 * would generate from the @Service classes (all cache = 2: one instance per process); a class
 * that is not in the build gives null.
 */
object CDRouter {
    /**
     * Keys and values are full class names. Renaming or moving one of these classes needs the same
     * change here, or the lookup gives null.
     */
    private val serviceTable = mapOf(
        "com.tormelin.component.router.biz.ISensorsDataModuleService" to "com.tormelin.component.analytics.sa.SensorsDataModuleServiceImpl",
        "com.tormelin.ereader.report.base.thirdservice.IReportFacebookService" to "com.tormelin.ereader.report.facebook.ReportFacebookService",
        "com.tormelin.ereader.report.base.thirdservice.IReportKochavaService" to "com.tormelin.ereader.report.kochava.ReportKochavaService",
        "com.tormelin.ereader.report.base.thirdservice.IReportFirebaseService" to "com.tormelin.ereader.report.firebase.ReportFirebaseService",
        "com.tormelin.ereader.report.base.thirdservice.IReportAppsflyerService" to "com.tormelin.ereader.report.appsflyer.ReportAppsflyerService",
        "com.tormelin.ereader.push.base.thirdservice.IPushFirebaseService" to "com.tormelin.ereader.push.firebase.PushFirebaseService",
    )
    private val instances = ConcurrentHashMap<Class<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T> invokeRouterService(cls: Class<T>): T? {
        // A cached instance is returned first, so each interface is created at most once per
        // process in the normal case.
        instances[cls]?.let { return it as T }
        // An interface not in the table gives null, not an exception.
        val implName = serviceTable[cls.name] ?: return null
        val impl = try {
            // Needs a no-argument constructor. Only ClassNotFoundException becomes null; any other
            // reflection failure is thrown to the caller.
            Class.forName(implName).getDeclaredConstructor().newInstance()
        } catch (e: ClassNotFoundException) {
            return null
        }
        // Two threads may each create an instance; putIfAbsent keeps the first, and both callers
        // get that one.
        return (instances.putIfAbsent(cls, impl!!) ?: impl) as T
    }

    fun getSensorsDataService(): ISensorsDataModuleService? =
        invokeRouterService(ISensorsDataModuleService::class.java)
}
