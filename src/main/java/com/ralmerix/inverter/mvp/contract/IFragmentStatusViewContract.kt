/*
 * Binds a status-view fragment view to its presenter. The view declares nothing beyond
 * IRequestView, so getStatusViewInfo can report back only through its string messages.
 */
package com.ralmerix.inverter.mvp.contract

import com.ralmerix.inverter.mvp.base.IRequestView
import com.ralmerix.inverter.ui.fragment.BasePresenterImpl
import com.ralmerix.inverter.ui.fragment.LazyFragment

interface IFragmentStatusViewContract {
    abstract class FragmentStatusViewView : LazyFragment<FragmentStatusViewPresenter>(),
        IRequestView

    abstract class FragmentStatusViewPresenter :
        BasePresenterImpl<FragmentStatusViewView>() {
        abstract fun getStatusViewInfo()
    }
}
