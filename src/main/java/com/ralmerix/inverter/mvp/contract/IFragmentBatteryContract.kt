/*
 * Binds a battery fragment view and its presenter through their generic base classes. The
 * presenter reads with getBatteryInfo and writes a whole BatteryInfo with setBatteryInfo. Neither
 * returns a value, so outcomes reach the view through onGetBatteryInfo or IRequestView.
 */
package com.ralmerix.inverter.mvp.contract

import com.ralmerix.inverter.bean.BatteryInfo
import com.ralmerix.inverter.mvp.base.IRequestView
import com.ralmerix.inverter.ui.fragment.BasePresenterImpl
import com.ralmerix.inverter.ui.fragment.LazyFragment

interface IFragmentBatteryContract {
    abstract class FragmentBatteryView : LazyFragment<FragmentBatteryPresenter>(),
        IRequestView {
        abstract fun onGetBatteryInfo(data: BatteryInfo)
    }

    abstract class FragmentBatteryPresenter : BasePresenterImpl<FragmentBatteryView>() {
        abstract fun getBatteryInfo()

        abstract fun setBatteryInfo(params: BatteryInfo)
    }
}
