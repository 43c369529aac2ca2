package com.ralmerix.inverter.utils

import android.content.Context
import android.util.Log

/**
 * Logs every uncaught exception, then passes it on to the handler that was installed before, so
 * the process still ends as it would have.
 */
class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {

    companion object {
        private const val TAG = "CrashHandler"
        /**
         * Created eagerly with the companion, so getInstance always returns the same handler.
         */
        private val instance = CrashHandler()

        @JvmStatic
        fun getInstance(): CrashHandler {
            return instance
        }
    }

    private var context: Context? = null
    private var defaultHandler: Thread.UncaughtExceptionHandler? = null

    fun init(context: Context) {
        // Only the application context is kept, so this process-wide singleton holds no Activity.
        this.context = context.applicationContext
        // A second init in the same process keeps the handler found first, so it never hands on to itself.
        if (Thread.getDefaultUncaughtExceptionHandler() !== this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        }
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        Log.e(TAG, "Crash in ${context?.packageName} on thread ${thread.name}", throwable)
        // With no earlier handler, the throwable is only logged here.
        defaultHandler?.uncaughtException(thread, throwable)
    }
}
