/*
 * Binds a load fragment view to its presenter. The presenter's only operation, getLoadInfo,
 * returns nothing, so the LoadOutputInfo reaches the view through onGetLoadInfo.
 */
package com.ralmerix.inverter.mvp.contract

import com.ralmerix.inverter.bean.LoadOutputInfo
import com.ralmerix.inverter.mvp.base.IRequestView
import com.ralmerix.inverter.ui.fragment.BasePresenterImpl
import com.ralmerix.inverter.ui.fragment.LazyFragment

interface IFragmentLoadContract {
    abstract class FragmentLoadView : LazyFragment<FragmentLoadPresenter>(),
        IRequestView {
        abstract fun onGetLoadInfo(data: LoadOutputInfo)
    }

    abstract class FragmentLoadPresenter : BasePresenterImpl<FragmentLoadView>() {
        abstract fun getLoadInfo()
    }
}
