/*
 * Serves the fault record screen with constant data; nothing in this class makes a request.
 * getFaultyValueInfo puts the view in its loading state and waits one second on the IO scope. It
 * then switches to the main thread to report success and pass one FaultyData built from fixed
 * values.
 */
package com.ralmerix.inverter.mvp.model

import com.ralmerix.inverter.bean.FaultyData
import com.ralmerix.inverter.bean.SearchFaultyData
import com.ralmerix.inverter.bean.SearchFaultyParams
import com.ralmerix.inverter.bean.SearchFaultyResult
import com.ralmerix.inverter.mvp.contract.IFragmentRecordContract
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentFaultyModel : IFragmentRecordContract.FragmentRecordPresenter() {

    var scope = CoroutineScope(Dispatchers.IO)

    /**
     * Builds ten sample records, each with the value 1 and a timestamp string.
     */
    private fun testFaultyList(): SearchFaultyResult {
        return SearchFaultyResult(
            listOf(
                SearchFaultyData(1, "2024-09-11 09:32:15"),
                SearchFaultyData(1, "2024-09-15 11:09:43"),
                SearchFaultyData(1, "2024-09-15 16:39:23"),
                SearchFaultyData(1, "2024-09-20 10:19:40"),
                SearchFaultyData(1, "2024-09-26 16:42:51"),
                SearchFaultyData(1, "2024-10-18 17:32:01"),
                SearchFaultyData(1, "2024-11-02 15:22:21"),
                SearchFaultyData(1, "2024-11-14 10:42:21"),
                SearchFaultyData(1, "2024-12-04 11:52:01"),
                SearchFaultyData(1, "2025-01-05 14:32:01"),
            )
        )
    }

    override fun getFaultyValueInfo() {
        mView?.requestNetworkStart()

        // The coroutine runs on the class's IO scope, so the one-second delay never blocks the
        // main thread.
        scope.launch {
            delay(1000)
            // View methods run on the main thread, and the safe calls mean nothing is sent if
            // mView is null once the delay ends.
            withContext(Dispatchers.Main) {
                mView?.requestNetworkSuccess("")
                mView?.onFaultyValue(FaultyData(0, 0, 3, 1, 0x07, 0x04, 0x40, 0x02))
            }
        }
    }

    override fun searchFaulty(data: SearchFaultyParams) {
    }
}
