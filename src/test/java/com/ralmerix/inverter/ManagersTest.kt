package com.ralmerix.inverter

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
    private lateinit var controller: ActivityController<MainActivity>
    private val heartbeats = AtomicInteger()
    private val powerPolls = AtomicInteger()

    /** The innermost manager class on the stack: who is making this request. */
    private fun caller() = Thread.currentThread().stackTrace
        .firstOrNull { it.className.startsWith("com.ralmerix.inverter.manager.") }?.className?.substringAfterLast('.')

    @Before
    fun open() {
        Device.start()
        RxJavaPlugins.setOnObservableAssembly { request ->
            if (!request.javaClass.name.startsWith("retrofit2.")) return@setOnObservableAssembly request
            val lost = Observable.error<Any>(IOException("device does not answer"))
            @Suppress("UNCHECKED_CAST")
            when (caller()) {
                // Heartbeat: 1 answered, 2-6 lost, 7 answered, then lost from 8 on.
                "HeartbeatManager\$HeartbeatTask" ->
                    if (heartbeats.incrementAndGet() in setOf(1, 7)) request else lost as Observable<Any>
                "StatusViewPowerManager\$HeartbeatTask" -> { powerPolls.incrementAndGet(); lost as Observable<Any> }
                else -> request
            }
        }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun close() {
        RxJavaPlugins.reset()
        Device.close(listOf(controller))
    }

    @Test
    fun disconnectComesAfterSixFailuresInARow() {
        val act = controller.get()
        // MainActivity, the heartbeat's disconnect listener, closes (MainActivityTest covers what it shows).
        assertTrue(Device.idleUntil(40) { act.isFinishing })
        // Five failures, an answer that resets the count, then six more failures: the disconnect
        // comes on the tick after the sixth failure in a row, with no request on that tick.
        assertEquals(13, heartbeats.get())
        // The status page's power manager never got an answer: after six failures it stops polling.
        assertEquals(6, powerPolls.get())
    }
}
