/*
 * Polls the inverter on a java.util.Timer, first after 500 ms and then every 3000 ms. Each poll
 * calls getGeneralFlag on the io scheduler and hands each StatusViewInfo to every
 * PowerValueListener on the main thread. noResultCount counts consecutive failures, and any
 * success sets it back to zero. Once it exceeds disconnectTimes, the next tick notifies every
 * DisconnectListener and calls release(), which empties both listener lists and cancels the timer.
 * Listeners have to be registered again after release().
 */
package com.ralmerix.inverter.manager

import android.annotation.SuppressLint
import android.util.Log
import com.ralmerix.inverter.bean.StatusViewInfo
import com.tianshuang.rdclient.network.RetrofitHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CopyOnWriteArrayList

@SuppressLint("CheckResult")
object StatusViewPowerManager {
    private val TAG = "HeartbeatManager"
    private const val powerInterval = 3000L
    private var timerTask: HeartbeatTask? = null
    private var timer: Timer? = null
    private const val disconnectTimes = 5

    /**
     * Consecutive failed requests; a success or release() sets it back to zero.
     */
    @Volatile private var noResultCount: Int = 0

    // false while a request is in flight, so ticks are skipped until it finishes
    @Volatile private var hasResult: Boolean = true

    fun start() {
        // Cancelling any earlier timer first keeps two heartbeat tasks from polling at the same
        // time.
        stop()
        timer = Timer()
        timerTask = HeartbeatTask()
        timer?.schedule(timerTask, 500, powerInterval)
    }

    fun stop() {
        timer?.cancel()
    }

    fun release() {
        powerListeners.clear()
        disconnectListeners.clear()
        timer?.cancel()
        noResultCount = 0
    }

    /**
     * Copy-on-write lists let the timer thread and the main thread iterate while listeners are
     * added or removed.
     */
    private val powerListeners = CopyOnWriteArrayList<PowerValueListener>()
    private val disconnectListeners = CopyOnWriteArrayList<DisconnectListener>()

    fun addPowerValueListener(listener: PowerValueListener) {
        powerListeners.add(listener)
    }

    fun removePowerValueListener(listener: PowerValueListener) {
        powerListeners.remove(listener)
    }

    fun addDisconnectListener(listener: DisconnectListener) {
        disconnectListeners.add(listener)
    }

    fun removeDisconnectListener(listener: DisconnectListener) {
        disconnectListeners.remove(listener)
    }

    class HeartbeatTask : TimerTask() {
        override fun run() {
            // The test is strictly greater than 5, so six failures in a row are needed. With
            // noResultCount at 6, the next tick disconnects instead of sending a request.
            if (noResultCount > disconnectTimes) {
                for (listener in disconnectListeners) {
                    listener.onDisconnect()
                }
                release()
                return
            }
            if (!hasResult) return
            RetrofitHelper.api.getGeneralFlag()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    hasResult = false
                }
                .doFinally {
                    hasResult = true
                }
                .subscribe({
                    noResultCount = 0
                    for (listener in powerListeners) {
                        listener.onPowerValue(it)
                    }
                }, {
                    noResultCount++
                    Log.e(TAG, "PowerValue error:$it")
                })
        }
    }

    interface PowerValueListener {
        fun onPowerValue(data: StatusViewInfo)
    }

    interface DisconnectListener {
        fun onDisconnect()
    }
}
