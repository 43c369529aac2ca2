package com.ralmerix.inverter

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Looper
import android.view.View
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ralmerix.inverter.stub.InverterStandIn
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.URL

/**
 * Test support: one inverter stand-in per test JVM on 127.0.0.1, with the app pointed at it, and a way to
 * let the app's background work (Rx, coroutines, timers) reach the main looper.
 */
object Device {
    private var standIn: InverterStandIn? = null

    /** Starts the stand-in once; call before the app first builds RetrofitHelper. */
    @Synchronized
    fun start(): String {
        val running = standIn ?: InverterStandIn(0).also { standIn = it }
        val url = "http://127.0.0.1:${running.port}/"
        System.setProperty("inverter.baseUrl", url)
        return url
    }

    /** What the stand-in holds now for an endpoint, e.g. get("batteryMode.do"). */
    fun get(endpoint: String): JsonObject =
        JsonParser.parseString(URL(start() + endpoint).readText()).asJsonObject

    /**
     * Ends the screens a test opened and lets the requests still in flight reach the main looper, so the
     * polling managers poll again in the next test.
     */
    fun close(screens: Collection<ActivityController<*>>) {
        // Follows the lifecycle order, so each screen stops polling before it is destroyed.
        screens.forEach { it.pause().stop().destroy() }
        // About 300 ms in six rounds, letting late replies land before the next test starts.
        repeat(6) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
    }

    /** Idles the main looper until [done] holds, for up to [seconds]; returns whether it held. */
    fun idleUntil(seconds: Int = 10, done: () -> Boolean): Boolean {
        // 1000L keeps the product a Long, so a large seconds value cannot overflow Int.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            // Checked after each idle and before the deadline test, so done is evaluated at least
            // once even with seconds 0.
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(50)
        }
    }
}

/** Records what a view draws: its texts, and its rects as colour to height. */
class Drawing(view: View) : Canvas(Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)) {
    /**
     * These initialisers run before the init block below, so the overrides can append while the
     * view draws.
     */
    val texts = ArrayList<String>()
    val bars = ArrayList<Pair<Int, Float>>()
    override fun drawText(text: String, x: Float, y: Float, paint: Paint) { texts += text }
    /**
     * Only this RectF overload is recorded; rects drawn through other drawRect overloads are not
     * captured.
     */
    override fun drawRect(rect: RectF, paint: Paint) { bars += paint.color to rect.height() }
    init { view.draw(this) }
}
