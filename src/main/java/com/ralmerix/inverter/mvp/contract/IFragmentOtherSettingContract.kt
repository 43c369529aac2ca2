/*
 * Binds an other-settings fragment view to its presenter. getOtherSettingInfo returns nothing, so
 * the SystemInfo arrives through onGetOtherSettingInfo. Failures arrive through the IRequestView
 * callbacks.
 */
package com.ralmerix.inverter.mvp.contract

import com.ralmerix.inverter.bean.SystemInfo
import com.ralmerix.inverter.mvp.base.IRequestView
import com.ralmerix.inverter.ui.fragment.BasePresenterImpl
import com.ralmerix.inverter.ui.fragment.LazyFragment

interface IFragmentOtherSettingContract {
    abstract class FragmentOtherSettingView : LazyFragment<FragmentOtherSettingPresenter>(),
        IRequestView {
        abstract fun onGetOtherSettingInfo(data: SystemInfo)
    }

    abstract class FragmentOtherSettingPresenter : BasePresenterImpl<FragmentOtherSettingView>() {
        abstract fun getOtherSettingInfo()
    }
}
