/*
 * Binds an accessories fragment view and its presenter to each other through the LazyFragment and
 * BasePresenterImpl generics. getAccessoriesInfo returns nothing, so its data can reach the view
 * only through onGetAccessoriesInfo or the IRequestView callbacks.
 */
package com.ralmerix.inverter.mvp.contract

import com.ralmerix.inverter.bean.AccessoriesInfo
import com.ralmerix.inverter.mvp.base.IRequestView
import com.ralmerix.inverter.ui.fragment.BasePresenterImpl
import com.ralmerix.inverter.ui.fragment.LazyFragment

interface IFragmentAccessoriesContract {
    abstract class FragmentAccessoriesView : LazyFragment<FragmentAccessoriesPresenter>(),
        IRequestView {
        abstract fun onGetAccessoriesInfo(data: AccessoriesInfo)
    }

    abstract class FragmentAccessoriesPresenter : BasePresenterImpl<FragmentAccessoriesView>() {
        abstract fun getAccessoriesInfo()
    }
}
