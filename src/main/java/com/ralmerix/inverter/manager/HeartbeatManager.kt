/*
 * Polls device status on a timer, fans each result out to listeners, and declares the link lost
 * after repeated failures. start() builds a fresh Timer whose HeartbeatTask sends one status
 * request per tick. It skips ticks while hasResult shows a request in flight. A success resets
 * noResultCount, starts a battery-mode request paired with that status, and reaches heartbeat
 * listeners on the main thread. Each failure raises noResultCount; once it passes disconnectTimes,
 * the task notifies disconnect listeners and calls release(), which stops polling.
 */
package com.ralmerix.inverter.manager

import android.util.Log
import com.ralmerix.inverter.bean.BatteryInfo
import com.ralmerix.inverter.bean.DevStatus
import com.tianshuang.rdclient.network.RetrofitHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

object HeartbeatManager {
    private const val heartbeatInterval = 2000L // 心跳间隔 2 秒
    /**
     * The comparison is strict, so six consecutive failures are needed before the next tick
     * reports a disconnect.
     */
    private const val disconnectTimes=5 // 超过 5 次中断时间，认为掉线；
    private var timerTask : HeartbeatTask? = null

    private var timer: Timer? = null
    internal val TAG = "HeartbeatManager"
    /**
     * Changed by Rx callbacks on the main thread and read by run() on the timer thread; any
     * success or release() sets it back to 0.
     */
    @Volatile private var noResultCount: Int = 0

    private var scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    fun getScope(): CoroutineScope = scope
    fun setScope(scope: CoroutineScope) {
        this.scope = scope
    }

    internal val heartbeatListeners = CopyOnWriteArrayList<HeartbeatListener>()
    internal val batteryTypeListeners = CopyOnWriteArrayList<BatteryTypeListener>()
    private val disconnectListeners=CopyOnWriteArrayList<DisconnectListener>()
    /**
     * Each call sends its own request, and listeners get both the triggering status and the
     * battery info on the main thread. Errors here are only logged and leave noResultCount
     * unchanged.
     */
    fun getBatteryType(devStatus:DevStatus) {
        RetrofitHelper.api.getBatteryModeInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                batteryTypeListeners.forEach {
                    it.onBatteryType(devStatus,result)

                }
            },{
                Log.e(TAG, "heartbeat error:${it}")
            })
    }

    class HeartbeatTask:TimerTask() { // 每两秒发送一次Get 请求，监听数据变化；
        override fun run() {
            if (noResultCount>disconnectTimes){// 超过5次没有正常返回，则认为掉线
                disconnectListeners.forEach { it.onDisconnect() } // 调用相关接口
                release()// 停止掉
                return
            }
            // A request is still outstanding, so this tick is dropped rather than overlapped; a
            // slow response lowers the poll rate instead of queueing calls.
            if (!hasResult) {
                return
            }
            RetrofitHelper.api.getStatusInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { hasResult=false }
                .doFinally{ hasResult=true }
                .subscribe({ result ->
                    noResultCount=0
                    getBatteryType(result)
                    heartbeatListeners.forEach {
                        it.onHeartbeat(result)
                    }
                },{
                    noResultCount++
                    Log.e(TAG, "heartbeat error:${it}")
                })
        }
    }

    fun start(): Unit {
        // Cancelling the earlier Timer first stops repeated start() calls from running two tasks
        // at once. A cancelled Timer cannot be rescheduled, so a new one is built.
        stop()

        timer = Timer()
        val task = HeartbeatTask()
        timerTask = task
        timer?.schedule(task, 500, heartbeatInterval);
    }
    fun stop(): Unit {
        timer?.cancel()
    }
    /**
     * Also reached from run() on the timer thread after a disconnect; cancelling there lets the
     * current run finish but schedules no further ticks.
     */
    fun release() {
        heartbeatListeners.clear()
        disconnectListeners.clear()
        timer?.cancel()
        noResultCount=0
    }

    fun addHeartbeatListener(listener: HeartbeatListener) {
        heartbeatListeners.add(listener)
    }

    fun removeHeartbeatListener(listener: HeartbeatListener) {
        heartbeatListeners.remove(listener)
    }
    fun addBatteryTypeListener(listener: BatteryTypeListener){
        batteryTypeListeners.add(listener)
    }
    fun removeBatteryTypeListener(listener: BatteryTypeListener){
        batteryTypeListeners.remove(listener)
    }

    fun addDisconnectListener(listener: DisconnectListener){
        disconnectListeners.add(listener)
    }
    fun removeDisconnectListener(listener: DisconnectListener){
        disconnectListeners.remove(listener)
    }

    /**
     * Set and cleared on the main thread, while run() reads it on the timer thread; volatile so the
     * timer sees each change.
     */
    @Volatile private var hasResult=true

    interface HeartbeatListener {
        fun onHeartbeat(data: DevStatus)
    }
    interface BatteryTypeListener{
        fun onBatteryType(devStatus: DevStatus,data: BatteryInfo)
    }
    interface DisconnectListener{
        fun onDisconnect()
    }
}
