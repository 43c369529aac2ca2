package com.ralmerix.inverter

import android.view.View
import android.widget.LinearLayout
import com.ralmerix.inverter.ui.activity.MainActivity
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger

/**
 * The polling managers' disconnect after repeated failed requests. The stand-in always answers, so
 * the device's silence is played by an RxJava assembly hook: the request a manager's timer task
 * makes (the Retrofit observable) is replaced by one that fails as a lost connection does.
 */
@RunWith(RobolectricTestRunner::class)
class ManagersTest {
    private val controllers = ArrayList<ActivityController<MainActivity>>()
    /**
     * These counters are atomic because the hook runs on the managers' timer threads.
     */
    private val heartbeats = AtomicInteger()
    private val polls = AtomicInteger()
    /** The polling manager (timer task class) whose requests are lost, besides the heartbeat's. */
    private var silent = ""

    /** The innermost manager class on the stack: who is making this request. */
    private fun caller() = Thread.currentThread().stackTrace
        .firstOrNull { it.className.startsWith("com.ralmerix.inverter.manager.") }?.className?.substringAfterLast('.')

    @Before
    fun hook() {
        Device.start()
        // This is called whenever an Observable is assembled. Only Retrofit's request observables
        // are swapped, and all others pass through untouched.
        RxJavaPlugins.setOnObservableAssembly { request ->
            if (!request.javaClass.name.startsWith("retrofit2.")) return@setOnObservableAssembly request
            val lost = Observable.error<Any>(IOException("device does not answer"))
            when (caller()) {
                // Heartbeat, unless another manager is silent: 1 answered, 2-6 lost, 7 answered, then lost from 8 on.
                "HeartbeatManager\$HeartbeatTask" ->
                    if (silent.isNotEmpty() || heartbeats.incrementAndGet() in setOf(1, 7)) request else lost
                silent -> { polls.incrementAndGet(); lost }
                else -> request
            }
        }
    }

    @After
    fun close() {
        // Removing the hook keeps it from reaching later tests in the same JVM.
        RxJavaPlugins.reset()
        Device.close(controllers)
    }

    private fun open() = Robolectric.buildActivity(MainActivity::class.java).also { controllers += it }.setup().get()

    @Test
    fun disconnectComesAfterSixFailuresInARow() {
        val act = open()
        // MainActivity, the heartbeat's disconnect listener, closes (MainActivityTest covers what it shows).
        assertTrue(Device.idleUntil(40) { act.isFinishing })
        // Five failures, an answer that resets the count, then six more failures: the disconnect
        // comes on the tick after the sixth failure in a row, with no request on that tick.
        assertEquals(13, heartbeats.get())
    }

    @Test
    fun eachPollingPageReportsALostDeviceToMainAfterSixFailures() {
        // The status page's power values, the fault page's records and the code keypad's Wi-Fi status.
        for ((task, opens) in listOf<Pair<String, (MainActivity) -> Unit>>(
            "StatusViewPowerManager\$HeartbeatTask" to {},
            "FaultyCodeManager\$HeartbeatTask" to { a -> tab(a, 2); a.findViewById<View>(R.id.tvFaulty).performClick() },
            "ShowWifiInfoManager\$ShowWifiTask" to { a -> tab(a, 3) }
        )) {
            silent = task
            // Each task gets a fresh activity and count.
            polls.set(0)
            val act = open()
            opens(act)
            assertTrue(task, Device.idleUntil(30) { act.isFinishing })
            // Exactly six requests are lost: the disconnect follows the sixth, with no seventh
            // request.
            assertEquals(task, 6, polls.get())
        }
    }

    private fun tab(act: MainActivity, index: Int) {
        act.findViewById<LinearLayout>(R.id.linearLayout).getChildAt(index).performClick()
        // The condition never holds, so this just runs the looper for the full wait and lets the
        // tab's page start polling.
        Device.idleUntil(1) { false }
    }
}
