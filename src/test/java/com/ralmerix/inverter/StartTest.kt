/*
 * Checks how the app starts under Robolectric. With an empty Wi-Fi scan set up first, it checks
 * that the application is MyApplication, that InverterSDK holds that same instance, and that
 * CrashHandler's instance is the default uncaught exception handler. It also checks that the
 * launch intent opens WifiActivity with its connect button shown. A second test calls
 * attachBaseContext by reflection and checks that the default locale wins over the locale of the
 * context passed in.
 */
package com.ralmerix.inverter

import android.content.Context
import android.content.res.Configuration
import android.net.wifi.WifiManager
import android.view.View
import com.ralmerix.inverter.ui.activity.WifiActivity
import com.ralmerix.inverter.utils.CrashHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun setUp() {
        Device.start()
        // The host's Wi-Fi has nothing in range (the real WifiManager answers an empty list, not null).
        val wifi = RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE) as WifiManager
        shadowOf(wifi).setScanResults(emptyList())
    }

    @Test
    fun appStartsThroughTheSdkAndShowsTheLauncher() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MyApplication)
        // assertSame checks identity, so InverterSDK must hold this very application object, not
        // an equal one.
        assertSame(app, InverterSDK.mContext)
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler())

        // The !! fails if the manifest declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(WifiActivity::class.java.name, launch.component!!.className)
        val controller = Robolectric.buildActivity(WifiActivity::class.java, launch).setup()
        assertTrue(controller.get().findViewById<View>(R.id.btn_connect).isShown)
        // This test has no @After, so it destroys the activity itself.
        controller.pause().stop().destroy()
    }

    /** attachBaseContext applies the language setting (the default locale) to the resources it gets. */
    @Test
    fun startAppliesTheLanguage() {
        val saved = Locale.getDefault()
        try {
            val base = RuntimeEnvironment.getApplication()
                .createConfigurationContext(Configuration().apply { setLocale(Locale.US) })
            Locale.setDefault(Locale.GERMANY)
            val app = MyApplication()
            // attachBaseContext is protected, so it is reached by reflection, on a MyApplication
            // that was built directly and never created.
            MyApplication::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
                .apply { isAccessible = true }.invoke(app, base)
            assertEquals(Locale.GERMANY, app.resources.configuration.locales[0])
        } finally {
            // The default locale belongs to the whole JVM, so it is restored for the tests that
            // follow.
            Locale.setDefault(saved)
        }
    }
}
