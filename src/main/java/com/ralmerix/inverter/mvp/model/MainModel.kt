/*
 * Main presenter: setInverterTime has an empty body, and detachView only calls the parent's
 * version.
 */
package com.ralmerix.inverter.mvp.model

import com.ralmerix.inverter.mvp.contract.IMainContract

class MainModel : IMainContract.MainPresenter() {

    override fun setInverterTime(strTime: String) {
    }

    override fun detachView() {
        super.detachView()
    }

}
