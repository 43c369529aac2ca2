package com.ralmerix.inverter

import android.app.Application
import android.content.Context

/**
 * Holds the last created instance; getInstance returns null until onCreate has run.
 */
class MyApplication : Application() {
    companion object {
        private var instance: MyApplication? = null
        fun getInstance(): MyApplication? {
            return instance
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        InverterSDK.getInstance()?.onCreate(this)
    }

    /**
     * attachBaseContext runs before onCreate, so the SDK localizes the base context before instance
     * is set.
     */
    override fun attachBaseContext(context: Context) {
        super.attachBaseContext(InverterSDK.getInstance()?.attachBaseContext(context) ?: context)
    }

}
