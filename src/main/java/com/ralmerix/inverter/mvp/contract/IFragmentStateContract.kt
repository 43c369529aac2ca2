/*
 * Binds a state fragment view to its presenter. The view declares no data callback, so getBaseInfo
 * can report only through IRequestView.
 */
package com.ralmerix.inverter.mvp.contract

import com.ralmerix.inverter.mvp.base.IRequestView
import com.ralmerix.inverter.ui.fragment.BasePresenterImpl
import com.ralmerix.inverter.ui.fragment.LazyFragment

interface IFragmentStateContract {
    abstract class FragmentStateView : LazyFragment<FragmentStatePresenter>(),
        IRequestView

    abstract class FragmentStatePresenter : BasePresenterImpl<FragmentStateView>() {
        abstract fun getBaseInfo()
    }
}
