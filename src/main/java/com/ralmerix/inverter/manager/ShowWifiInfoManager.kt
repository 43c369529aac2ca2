/*
 * Polls Wi-Fi display info every two seconds and hands each result to listeners on the main
 * thread, using the same timer, in-flight gate and failure count as the heartbeat poller.
 * ShowWifiTask skips a tick while hasResult is false, resets noResultCount on success and
 * increments it on error. After more than disconnectTimes consecutive failures it notifies
 * disconnect listeners, and release() clears them and stops the timer.
 */
package com.ralmerix.inverter.manager

import android.util.Log
import com.ralmerix.inverter.bean.ShowWifiStatusInfo
import com.tianshuang.rdclient.network.RetrofitHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CopyOnWriteArrayList

object ShowWifiInfoManager {
    private const val showWifiInterval = 2000L // 心跳间隔 2 秒
    private const val disconnectTimes=5 // 超过 5 次中断时间，认为掉线；
    private var timerTask : ShowWifiTask? = null
    internal val TAG = "wifiInfoManager"
    private var timer: Timer? = null
    @Volatile private var noResultCount: Int = 0
    internal val showWifiListeners = CopyOnWriteArrayList<ShowWifiInfoListener>()
    private val disconnectListeners=CopyOnWriteArrayList<DisconnectListener>()

    class ShowWifiTask:TimerTask() { // 每两秒发送一次Get 请求，监听数据变化；
        override fun run() {
            if (noResultCount>disconnectTimes){// 超过5次没有正常返回，则认为掉线, 停止掉ShowTask
                disconnectListeners.forEach { it.onDisconnect() }
                release()// 停止掉
                return
            }
            // Skipped while the previous request has not finished, so at most one request is
            // outstanding at a time.
            if (!hasResult) {
                return
            }
            RetrofitHelper.api.getWifiShowInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { hasResult=false }
                .doFinally{ hasResult=true }
                .subscribe({ result ->
                    noResultCount=0
                    showWifiListeners.forEach {
                        it.onShowWifiValue(result)
                    }
                },{
                    noResultCount++
                   Log.e(TAG, "PowerValue error:${it}")
                })
        }
    }

    fun start(): Unit {
        stop()

        timer = Timer()
        val task = ShowWifiTask()
        timerTask = task
        // First tick after 500 ms, then each following tick 2000 ms after the previous one began
        // running.
        timer?.schedule(task, 500, showWifiInterval);
    }
    fun stop(): Unit {
        timer?.cancel()
    }

    /**
     * Also called from run() on the timer thread after a disconnect; zeroing the counter lets a
     * later start() begin with a fresh failure count.
     */
    fun release() {
        showWifiListeners.clear()
        disconnectListeners.clear()
        timer?.cancel()
        noResultCount=0
    }

    fun addShowWifiListener(listener: ShowWifiInfoListener) {
        showWifiListeners.add(listener)
    }

    fun removeShowWifiListener(listener: ShowWifiInfoListener) {
        showWifiListeners.remove(listener)
    }

    fun addDisconnectListener(listener: DisconnectListener) {
        disconnectListeners.add(listener)
    }

    fun removeDisconnectListener(listener: DisconnectListener) {
        disconnectListeners.remove(listener)
    }
    /**
     * Cleared by doOnSubscribe and restored by doFinally on the main thread; volatile so run() on
     * the timer thread sees each change.
     */
    @Volatile private var hasResult=true

    interface ShowWifiInfoListener {
        fun onShowWifiValue(data: ShowWifiStatusInfo)
    }

    interface DisconnectListener{
        fun onDisconnect()
    }
}
