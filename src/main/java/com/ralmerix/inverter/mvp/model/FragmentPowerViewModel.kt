/*
 * Delivers power-value data after a simulated one-second wait. The view is told a request started.
 * After the delay, on the main thread, it receives a success signal and then a PowerValueArea
 * holding three fixed PowerValues entries.
 */
package com.ralmerix.inverter.mvp.model

import com.ralmerix.inverter.bean.PowerValueArea
import com.ralmerix.inverter.bean.PowerValues
import com.ralmerix.inverter.mvp.contract.IFragmentPowerViewContract
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentPowerViewModel: IFragmentPowerViewContract.FragmentPowerViewPresenter() {

    /**
     * Each getPowerValueInfo call launches a fresh coroutine here, so repeated calls produce
     * repeated callbacks.
     */
    var scope = CoroutineScope(Dispatchers.IO)

    override fun getPowerValueInfo() {
        mView?.requestNetworkStart()
        scope.launch {
            delay(1000)
            // Switching to Main keeps view calls on the UI thread, and mView? skips them if no
            // view is set when the delay ends.
            withContext(Dispatchers.Main) {
                mView?.requestNetworkSuccess("")
                mView?.onPowerValueInfo(
                    PowerValueArea(
                        arrayListOf(
                            PowerValues(
                                "2025/10/23",
                                1380.0f,
                                486.0f,
                                388.0f
                            ),
                            PowerValues(
                                "2025/10/26",
                                180.0f,
                                236.0f,
                                102.0f
                            ),
                            PowerValues(
                                "2025/10/28",
                                480.0f,
                                356.0f,
                                213.0f
                            )
                        )
                    )
                )
            }
        }
    }
}
