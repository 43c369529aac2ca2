/*
 * Feeds the history view power values from a coroutine on the IO dispatcher rather than from the
 * API. After a one-second delay it switches to the main thread and reports success with an empty
 * message. It then hands the view a PowerValueArea built from three fixed entries.
 */
package com.ralmerix.inverter.mvp.model

import com.ralmerix.inverter.bean.PowerValueArea
import com.ralmerix.inverter.bean.PowerValues
import com.ralmerix.inverter.mvp.contract.IFragmentHistoryDataContract
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentHistoryDataModel : IFragmentHistoryDataContract.FragmentHistoryDataPresenter() {

    var scope = CoroutineScope(Dispatchers.IO)

    override fun getPowerValueInfo() {
        mView?.requestNetworkStart()
        // Serves fixed sample values after a short delay instead of a request
        scope.launch {
            delay(1000)
            // View calls must run on the main thread, so delivery moves off the IO dispatcher
            // here.
            withContext(Dispatchers.Main) {
                mView?.requestNetworkSuccess("")
                mView?.onPowerValueInfo(
                    PowerValueArea(
                        arrayListOf(
                            PowerValues("2025/10/23", 1380f, 486f, 388f),
                            PowerValues("2025/10/26", 180f, 236f, 102f),
                            PowerValues("2025/10/28", 480f, 356f, 213f),
                        )
                    )
                )
            }
        }
    }
}
