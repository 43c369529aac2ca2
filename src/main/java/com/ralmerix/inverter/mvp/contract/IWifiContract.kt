/*
 * Binds the Wi-Fi view to its presenter; here the view is an activity (BaseActivity), not a
 * fragment. getHeartBeat is overloaded, with one form taking start and max values. saveServerAddr
 * takes a String address.
 */
package com.ralmerix.inverter.mvp.contract

import com.ralmerix.inverter.mvp.base.IRequestView
import com.ralmerix.inverter.ui.activity.BaseActivity
import com.ralmerix.inverter.ui.fragment.BasePresenterImpl

interface IWifiContract {
    abstract class WifiBaseView : BaseActivity<WifiPresenter>(), IRequestView

    abstract class WifiPresenter : BasePresenterImpl<WifiBaseView>() {
        abstract fun getHeartBeat()

        abstract fun getHeartBeat(start: Int, max: Int)

        abstract fun saveServerAddr(serverAddr: String)
    }
}
