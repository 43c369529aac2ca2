/*
 * Simulates a connection heartbeat for the Wi-Fi screen. Each heartbeat call tells the view a
 * request has started, waits inside a coroutine on the IO dispatcher, then switches to the main
 * thread to report the result to the view. The two overloads follow the same path and differ only
 * in the wait, which is two seconds for one and three seconds for the other.
 */
package com.ralmerix.inverter.mvp.model

import com.ralmerix.inverter.mvp.contract.IWifiContract
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WifiModel : IWifiContract.WifiPresenter() {

    /**
     * Each heartbeat launches one job in this scope. Because the scope runs on the IO dispatcher,
     * every view callback is first moved back to the main thread.
     */
    var scope: CoroutineScope = CoroutineScope(Dispatchers.IO)


    override fun getHeartBeat() {
        mView?.requestNetworkStart()
        scope.launch {
            delay(2000L)
            var isConnect = true
            // View callbacks update the UI, so they run on the main dispatcher and not on the IO
            // thread that did the waiting.
            withContext(Dispatchers.Main) {
                if (isConnect) {
                    mView?.requestNetworkSuccess("")
                } else {
                    mView.requestNetworkError("")
                }
            }
        }
    }

    override fun getHeartBeat(start: Int, max: Int) {
        mView?.requestNetworkStart()
        scope.launch {
            delay(3000L)
            var isConnect = true
            withContext(Dispatchers.Main) {
                if (isConnect) {
                    mView?.requestNetworkSuccess("")
                } else {
                    mView.requestNetworkError("")
                }
            }
        }
    }

    override fun saveServerAddr(serverAddr: String) {
        var serverAddr = serverAddr
        if (serverAddr.isNotEmpty()) {
            if (!serverAddr.endsWith("/")) {
                serverAddr += "/"
            }
        }
    }

}
