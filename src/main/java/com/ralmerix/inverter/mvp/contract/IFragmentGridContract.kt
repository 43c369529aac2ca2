/*
 * Binds a grid fragment view and its presenter through their generic base classes. getGridInfo and
 * setGridInfo return nothing, so read data arrives through onGetGridInfo and write outcomes arrive
 * through IRequestView.
 */
package com.ralmerix.inverter.mvp.contract

import com.ralmerix.inverter.bean.GridInfo
import com.ralmerix.inverter.mvp.base.IRequestView
import com.ralmerix.inverter.ui.fragment.BasePresenterImpl
import com.ralmerix.inverter.ui.fragment.LazyFragment

interface IFragmentGridContract {
    abstract class FragmentGridView : LazyFragment<FragmentGridPresenter>(),
        IRequestView {
        abstract fun onGetGridInfo(data: GridInfo)
    }

    abstract class FragmentGridPresenter : BasePresenterImpl<FragmentGridView>() {
        abstract fun getGridInfo()

        abstract fun setGridInfo(params: GridInfo)
    }
}
