/*
 * Binds a power-view fragment view to its presenter. It mirrors the history-data contract, with
 * getPowerValueInfo results reaching the view as a PowerValueArea through onPowerValueInfo.
 */
package com.ralmerix.inverter.mvp.contract

import com.ralmerix.inverter.bean.PowerValueArea
import com.ralmerix.inverter.mvp.base.IRequestView
import com.ralmerix.inverter.ui.fragment.BasePresenterImpl
import com.ralmerix.inverter.ui.fragment.LazyFragment

interface IFragmentPowerViewContract {
    abstract class FragmentPowerViewView : LazyFragment<FragmentPowerViewPresenter>(),
        IRequestView {
        abstract fun onPowerValueInfo(data: PowerValueArea)
    }

    abstract class FragmentPowerViewPresenter : BasePresenterImpl<FragmentPowerViewView>() {
        abstract fun getPowerValueInfo()
    }
}
