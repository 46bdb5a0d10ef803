package com.tormelin.ereader.core.business

import android.app.Application
import android.content.Context

abstract class CDApplication : Application() {

    fun initContext(context: Context) {
        Companion.baseContext = context
        // Code run while attaching (the language setup reads the settings prefs) needs appContext
        // before onCreate sets the final one.
        appContext = context
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Sets the context early, before onCreate, so code run during attach can already read
        // baseContext and instance.
        initContext(base)
        instance = this
    }

    override fun onCreate() {
        super.onCreate()
        // Replaces the attach-time context with applicationContext.
        initContext(applicationContext)
        instance = this
        appContext = Companion.baseContext
    }

    companion object {
        lateinit var instance: CDApplication
        lateinit var appContext: Context

        lateinit var baseContext: Context

        val CONTEXT: Context get() = appContext
        val context: Context get() = appContext
        val RESOURCE_CONTEXT: Context get() = appContext
        val application: Application get() = instance
    }

}
