/*
 * Binds a history-data fragment view to its presenter. It uses the same PowerValueArea type and
 * method names as the power-view contract, delivering getPowerValueInfo results through
 * onPowerValueInfo.
 */
package com.ralmerix.inverter.mvp.contract

import com.ralmerix.inverter.bean.PowerValueArea
import com.ralmerix.inverter.mvp.base.IRequestView
import com.ralmerix.inverter.ui.fragment.BasePresenterImpl
import com.ralmerix.inverter.ui.fragment.LazyFragment

interface IFragmentHistoryDataContract {
    abstract class FragmentHistoryDataView : LazyFragment<FragmentHistoryDataPresenter>(),
        IRequestView {
        abstract fun onPowerValueInfo(data: PowerValueArea)
    }

    abstract class FragmentHistoryDataPresenter : BasePresenterImpl<FragmentHistoryDataView>() {
        abstract fun getPowerValueInfo()
    }
}
