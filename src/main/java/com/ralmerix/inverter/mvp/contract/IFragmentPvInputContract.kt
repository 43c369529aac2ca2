/*
 * Binds a PV-input fragment view and its presenter through their generic base classes.
 * getPvInputInfo feeds onGetPvInputInfo, and setPvInputInfo takes a whole PVInputInfo. Both return
 * nothing, so outcomes come back through callbacks.
 */
package com.ralmerix.inverter.mvp.contract

import com.ralmerix.inverter.bean.PVInputInfo
import com.ralmerix.inverter.mvp.base.IRequestView
import com.ralmerix.inverter.ui.fragment.BasePresenterImpl
import com.ralmerix.inverter.ui.fragment.LazyFragment

interface IFragmentPvInputContract {
    abstract class FragmentPvInputView : LazyFragment<FragmentPvInputPresenter>(),
        IRequestView {
        abstract fun onGetPvInputInfo(data: PVInputInfo)
    }

    abstract class FragmentPvInputPresenter : BasePresenterImpl<FragmentPvInputView>() {
        abstract fun getPvInputInfo()

        abstract fun setPvInputInfo(params: PVInputInfo)
    }
}
