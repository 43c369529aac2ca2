/*
 * Supplies parallel-connection info after a simulated 1.5-second wait. requestNetworkStart fires
 * at once. Later, on the main thread, the view gets a success signal and then a fixed
 * ParallelConnectionInfo built from four per-phase records.
 */
package com.ralmerix.inverter.mvp.model

import com.ralmerix.inverter.bean.ParallelConnectionInfo
import com.ralmerix.inverter.bean.SignalPhaseParallelData
import com.ralmerix.inverter.bean.ThreePhaseAData
import com.ralmerix.inverter.bean.ThreePhaseBData
import com.ralmerix.inverter.bean.ThreePhaseCData
import com.ralmerix.inverter.mvp.contract.IFragmentParallelConnectionContract
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentParallelConnectionModel: IFragmentParallelConnectionContract.FragmentParallelConnectionPresenter() {
    /**
     * The scope runs on IO, so the delay does not block the thread that calls
     * getParallelConnectionInfo.
     */
    var scope = CoroutineScope(Dispatchers.IO)

    override fun getParallelConnectionInfo() {
        mView?.requestNetworkStart()
        scope.launch {
            delay(1500)
            withContext(Dispatchers.Main) {
                // Success is reported before the data arrives, so the view sees
                // requestNetworkSuccess before onGetParallelConnectionInfo.
                mView?.requestNetworkSuccess("")
                mView?.onGetParallelConnectionInfo(
                    ParallelConnectionInfo(
                    SignalPhaseParallelData(1,2,0),
                    ThreePhaseAData(0,2,0),
                    ThreePhaseBData(0,2,0),
                    ThreePhaseCData(0,2,0),
                )
                )
            }
        }
    }
}
