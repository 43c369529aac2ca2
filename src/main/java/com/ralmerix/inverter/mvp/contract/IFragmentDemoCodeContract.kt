/*
 * Binds a demo-code fragment view to its presenter. The view adds nothing beyond IRequestView, so
 * setDemoCodeInfo can report back only through the start, success and error callbacks.
 */
package com.ralmerix.inverter.mvp.contract

import com.ralmerix.inverter.bean.DemoCodeInfo
import com.ralmerix.inverter.mvp.base.IRequestView
import com.ralmerix.inverter.ui.fragment.BasePresenterImpl
import com.ralmerix.inverter.ui.fragment.LazyFragment

interface IFragmentDemoCodeContract {
    abstract class FragmentDemoCodeView : LazyFragment<FragmentDemoCodePresenter>(),
        IRequestView

    abstract class FragmentDemoCodePresenter : BasePresenterImpl<FragmentDemoCodeView>() {
        abstract fun setDemoCodeInfo(codeInfo: DemoCodeInfo)
    }
}
