/*
 * Simulates loading other-setting info: the view is told a request started, an IO coroutine waits
 * one second, and then success is reported with an empty string.
 */
package com.ralmerix.inverter.mvp.model

import com.ralmerix.inverter.mvp.contract.IFragmentOtherSettingContract
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentOtherSettingModel: IFragmentOtherSettingContract.FragmentOtherSettingPresenter() {

    var scope = CoroutineScope(Dispatchers.IO)

    override fun getOtherSettingInfo() {
        mView?.requestNetworkStart()
        scope.launch {
            delay(1000)
            // View callbacks switch to Main because the scope runs on Dispatchers.IO.
            withContext(Dispatchers.Main) {
                mView?.requestNetworkSuccess("")
            }
        }
    }
}
