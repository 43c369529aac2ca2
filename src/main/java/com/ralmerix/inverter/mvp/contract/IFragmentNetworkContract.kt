/*
 * Binds a network fragment view and its presenter. getNetworkInfo feeds onNetworkInfo, and
 * setNetworkInfo takes a whole NetworkInfo, the same type that is read, so a write can resend
 * edited read data.
 */
package com.ralmerix.inverter.mvp.contract

import com.ralmerix.inverter.bean.NetworkInfo
import com.ralmerix.inverter.mvp.base.IRequestView
import com.ralmerix.inverter.ui.fragment.BasePresenterImpl
import com.ralmerix.inverter.ui.fragment.LazyFragment

interface IFragmentNetworkContract {
    abstract class FragmentNetworkView : LazyFragment<FragmentNetworkPresenter>(),
        IRequestView {
        abstract fun onNetworkInfo(data: NetworkInfo)
    }

    abstract class FragmentNetworkPresenter : BasePresenterImpl<FragmentNetworkView>() {
        abstract fun getNetworkInfo()
        abstract fun setNetworkInfo(data: NetworkInfo)
    }
}
