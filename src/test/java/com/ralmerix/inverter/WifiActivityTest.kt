/*
 * Runs WifiActivity under Robolectric with scan results faked through the shadow WifiManager. Each
 * test opens the activity with open(), which drains the main looper and records the controller for
 * tearDown. The tests read the list from the adapter's data and tap rows by adapter position. They
 * cover the filtered list, filling the name and password from a row, the password eye, the version
 * text, the three-second refresh countdown and rescan, and connecting through a faked
 * ConnectivityManager callback until MainActivity starts with the network name. They also cover
 * connecting without a pick, which depends on the current connection, and the double Back press
 * that exits.
 */
package com.ralmerix.inverter

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Looper
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralmerix.inverter.adapter.WifiAdapter
import com.ralmerix.inverter.ui.activity.MainActivity
import com.ralmerix.inverter.ui.activity.WifiActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WifiActivityTest {
    /**
     * Built when the test instance is created, so the Robolectric application already exists here.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
    /**
     * Holds every activity a test opens, including both in
     * connectWithoutPickDependsOnTheCurrentNetwork, so tearDown closes all of them.
     */
    private val controllers = ArrayList<ActivityController<WifiActivity>>()

    @Before
    fun setUp() {
        Device.start()
        // Four results: SSE_B twice at different levels, and HomeNet, which does not match the
        // SSE_ names. The list test expects only SSE_A and SSE_B from these.
        scan("SSE_B" to -60, "HomeNet" to -30, "SSE_A" to -40, "SSE_B" to -75)
    }

    @After
    fun tearDown() = Device.close(controllers)

    /**
     * Each result's BSSID ends in its index, so the four results here are distinct, and all four
     * share one WPA2 capability string.
     */
    private fun scan(vararg aps: Pair<String, Int>) = shadowOf(wifi).setScanResults(aps.mapIndexed { i, (ssid, level) ->
        ScanResult().apply { SSID = ssid; BSSID = "02:00:00:00:00:0$i"; this.level = level; capabilities = "[WPA2-PSK-CCMP]" }
    })

    /**
     * After setup, the main looper is drained so work posted during startup has run before the
     * test reads the screen.
     */
    private fun open(): WifiActivity = Robolectric.buildActivity(WifiActivity::class.java).also { controllers += it }
        .setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Reads the adapter's data, not the views, so rows that are not laid out count too.
     */
    private fun WifiActivity.listed() =
        (findViewById<RecyclerView>(R.id.rlvWifi).adapter as WifiAdapter).data.map { it.SSID }

    private fun WifiActivity.tap(position: Int) {
        val list = findViewById<RecyclerView>(R.id.rlvWifi)
        // findViewHolderForAdapterPosition gives null for a row that has no view, so the list is
        // scrolled and the looper idled first, or the !! fails.
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun WifiActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun listTapShowPasswordAndVersion() {
        val activity = open()
        // HomeNet is dropped and SSE_B appears once, despite its two results.
        assertEquals(listOf("SSE_A", "SSE_B"), activity.listed())

        activity.tap(1)
        assertEquals("SSE_B", activity.text(R.id.et_wifi_name))
        // Tapping the SSE_B row fills both fields; the expected password is the fixed value
        // SSE123456.
        assertEquals("SSE123456", activity.text(R.id.et_wifi_pwd_activity))

        val pwd = activity.findViewById<EditText>(R.id.et_wifi_pwd_activity)
        val eye = activity.findViewById<View>(R.id.image_envisible)
        eye.performClick()
        // The first eye click shows the password, and the second masks it again.
        assertTrue(pwd.transformationMethod is HideReturnsTransformationMethod)
        eye.performClick()
        assertTrue(pwd.transformationMethod is PasswordTransformationMethod)

        // The version line is the app_version string directly followed by AD01T00B01.
        assertEquals(app.getString(R.string.app_version) + "AD01T00B01", activity.text(R.id.tvVersion))
    }

    @Test
    fun refreshCountsDownThreeSecondsThenRescans() {
        val activity = open()
        val refresh = activity.findViewById<View>(R.id.btn_refresh_wifi)
        refresh.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Right after the click, the countdown reads (3) and the button is disabled until it ends.
        assertEquals("(3)", activity.text(R.id.tvCountdown))
        assertFalse(refresh.isEnabled)

        // The new scan is in place during the countdown, but the list must not pick it up early.
        scan("SSE_C" to -50)
        repeat(2) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        // After two of the three seconds, the countdown reads (1) and the old list is still shown.
        assertEquals("(1)", activity.text(R.id.tvCountdown))
        assertEquals(listOf("SSE_A", "SSE_B"), activity.listed())
        // At the third second the countdown hides, the button is enabled again, and the list shows
        // only the new scan.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvCountdown).visibility)
        assertTrue(refresh.isEnabled)
        assertEquals(listOf("SSE_C"), activity.listed())
    }

    @Test
    fun connectJoinsTheNetworkChecksTheHeartbeatAndOpensMain() {
        val activity = open()
        // Position 0 is SSE_A.
        activity.tap(0)
        activity.findViewById<View>(R.id.btn_connect).performClick()

        // The system answers the app's network request: the access point is available.
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Stands in for the system answering the app's request; single() fails unless the app
        // registered exactly one network callback.
        val network = ShadowNetwork.newInstance(7)
        shadowOf(cm).networkCallbacks.single().onAvailable(network)
        // The app binds the whole process to the network it was given.
        assertEquals(network, cm.boundNetworkForProcess)

        // The activity finishes once the heartbeat check passes, after which MainActivity is the
        // next activity started.
        assertTrue(Device.idleUntil { activity.isFinishing })
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals("SSE_A", next.getStringExtra("WifiName"))
    }

    @Test
    fun connectWithoutPickDependsOnTheCurrentNetwork() {
        val first = open()
        // With no row picked and no device network connected, the click only shows
        // connect_device_failed and the activity stays open.
        first.findViewById<View>(R.id.btn_connect).performClick()
        assertEquals(app.getString(R.string.connect_device_failed), ShadowToast.getTextOfLatestToast())
        assertFalse(first.isFinishing)

        // Already on a device access point: the heartbeat check goes straight on.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("SSE_B") })
        val second = open()
        assertEquals("SSE_B", second.text(R.id.et_wifi_name))
        second.findViewById<View>(R.id.btn_connect).performClick()
        assertTrue(Device.idleUntil { second.isFinishing })
        assertEquals("SSE_B", shadowOf(second).nextStartedActivity.getStringExtra("WifiName"))
    }

    @Test
    fun returnTwiceWithinTwoSecondsExits() {
        val activity = open()
        val back = activity.findViewById<View>(R.id.ll_return)
        // The first press only warns with exit_message. The second comes with the clock unmoved,
        // so it falls inside the two-second window and finishes the activity.
        back.performClick()
        assertEquals(app.getString(R.string.exit_message), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        back.performClick()
        assertTrue(activity.isFinishing)
    }
}
