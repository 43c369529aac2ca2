/*
 * Binds a parallel-connection fragment view to its presenter through the LazyFragment and
 * BasePresenterImpl generics. getParallelConnectionInfo has no return value, so a
 * ParallelConnectionInfo can reach the view only through onGetParallelConnectionInfo or
 * IRequestView.
 */
package com.ralmerix.inverter.mvp.contract

import com.ralmerix.inverter.bean.ParallelConnectionInfo
import com.ralmerix.inverter.mvp.base.IRequestView
import com.ralmerix.inverter.ui.fragment.BasePresenterImpl
import com.ralmerix.inverter.ui.fragment.LazyFragment

interface IFragmentParallelConnectionContract {
    abstract class FragmentParallelConnectionView :
        LazyFragment<FragmentParallelConnectionPresenter>(),
        IRequestView {
        abstract fun onGetParallelConnectionInfo(data: ParallelConnectionInfo)
    }

    abstract class FragmentParallelConnectionPresenter :
        BasePresenterImpl<FragmentParallelConnectionView>() {
        abstract fun getParallelConnectionInfo()
    }
}
