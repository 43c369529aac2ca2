/*
 * Binds the main activity view to its presenter. Its only operation, setInverterTime, takes the
 * time as a String and returns nothing.
 */
package com.ralmerix.inverter.mvp.contract

import com.ralmerix.inverter.mvp.base.IRequestView
import com.ralmerix.inverter.ui.activity.BaseActivity
import com.ralmerix.inverter.ui.fragment.BasePresenterImpl

interface IMainContract {
    abstract class MainView : BaseActivity<MainPresenter>(), IRequestView
    abstract class MainPresenter : BasePresenterImpl<MainView>() {
        abstract fun setInverterTime(strTime: String)
    }
}
