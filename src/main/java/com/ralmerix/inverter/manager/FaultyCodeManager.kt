/*
 * Polls the fault-alert request on a Timer, first after 500 ms and then every 2000 ms, and hands
 * each result to the registered fault listeners on the main thread. A tick is skipped while the
 * previous request is still pending. Each failure adds to a count that any success resets. Once
 * more than five failures have happened in a row, the disconnect listeners are notified and
 * release() runs, which also clears every listener.
 */
package com.ralmerix.inverter.manager

import android.util.Log
import com.ralmerix.inverter.bean.FaultyData
import com.tianshuang.rdclient.network.RetrofitHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CopyOnWriteArrayList

object FaultyCodeManager {

    private const val TAG = "HeartbeatManager"
    private var timer: Timer? = null
    private var timerTask: HeartbeatTask? = null
    /**
     * Set to false when the request is subscribed and back to true when it ends, whether it
     * succeeds or fails.
     */
    @Volatile private var hasResult = true
    @Volatile private var noResultCount = 0
    /**
     * Because the check uses ">", a disconnect is reported on the tick after the sixth consecutive
     * failure.
     */
    private const val disconnectTimes = 5
    private const val faultyInterval: Long = 2000

    private val faultyCodeListeners = CopyOnWriteArrayList<FaultyListener>()

    private val disconnectListeners = CopyOnWriteArrayList<DisconnectListener>()

    fun start() {
        // Stopping first means repeated calls never leave two timers polling.
        stop()
        // A cancelled Timer can't be scheduled again, so each start builds a new one.
        timer = Timer()
        timerTask = HeartbeatTask()
        timer?.schedule(timerTask, 500, faultyInterval)
    }

    fun stop() {
        timer?.cancel()
    }

    fun release() {
        faultyCodeListeners.clear()
        disconnectListeners.clear()
        timer?.cancel()
        noResultCount = 0
    }

    class HeartbeatTask : TimerTask() {
        override fun run() {
            // Too many failed polls in a row: treat the device as disconnected
            if (noResultCount > disconnectTimes) {
                for (listener in disconnectListeners)
                    listener.onDisconnect()
                // This cancels the timer from inside its own task, so no further ticks follow.
                release()
                return
            }
            // Skip this tick while the previous request is still pending
            if (!hasResult) {
                return
            }
            RetrofitHelper.api.getFaultyAlertInfo()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { hasResult = false }.doFinally { hasResult = true }
                .subscribe({

                    // Only a success resets the count, so the failures have to come in a row to
                    // trigger a disconnect.
                    noResultCount = 0

                    for (listener in faultyCodeListeners)
                        listener.onFaultyValue(it)
                }, {
                    noResultCount++
                    Log.e(TAG, "PowerValue error:" + it.toString())
                })
        }
    }

    fun addFaultyValueListener(listener: FaultyListener) {
        faultyCodeListeners.add(listener)
    }

    fun removeFaultyValueListener(listener: FaultyListener) {
        faultyCodeListeners.remove(listener)
    }

    fun addDisconnectListener(listener: DisconnectListener) {
        disconnectListeners.add(listener)
    }

    fun removeDisconnectListener(listener: DisconnectListener) {
        disconnectListeners.remove(listener)
    }

    interface FaultyListener {
        fun onFaultyValue(data: FaultyData)
    }

    interface DisconnectListener {
        fun onDisconnect()
    }
}
