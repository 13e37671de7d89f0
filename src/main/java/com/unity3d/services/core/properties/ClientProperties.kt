package com.unity3d.services.core.properties

import android.content.Context

/** Holds the application context the SDK was given. */
object ClientProperties {
    @Volatile private var context: Context? = null

    @JvmStatic fun getApplicationContext(): Context? = context

    @JvmStatic fun setApplicationContext(context: Context?) {
        this.context = context?.applicationContext
    }

    /** Reads the context held here. */
    val applicationContextProvider: ApplicationContextProvider = object : ApplicationContextProvider {
        override val applicationContext: Context? get() = context
    }
}
