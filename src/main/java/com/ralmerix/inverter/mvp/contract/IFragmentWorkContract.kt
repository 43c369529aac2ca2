/*
 * Binds a work fragment view and its presenter through their generic base classes. getWorkInfo
 * delivers a WorkInfo to onGetWorkInfo, and setWorkInfo writes a whole WorkInfo. Neither returns a
 * value.
 */
package com.ralmerix.inverter.mvp.contract

import com.ralmerix.inverter.bean.WorkInfo
import com.ralmerix.inverter.mvp.base.IRequestView
import com.ralmerix.inverter.ui.fragment.BasePresenterImpl
import com.ralmerix.inverter.ui.fragment.LazyFragment

interface IFragmentWorkContract {
    abstract class FragmentWorkView : LazyFragment<FragmentWorkPresenter>(),
        IRequestView {
        abstract fun onGetWorkInfo(data: WorkInfo)
    }

    abstract class FragmentWorkPresenter : BasePresenterImpl<FragmentWorkView>() {
        abstract fun getWorkInfo()

        abstract fun setWorkInfo(data: WorkInfo)
    }
}
