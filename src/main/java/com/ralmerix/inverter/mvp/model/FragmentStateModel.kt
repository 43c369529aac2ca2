/*
 * Presenter whose base-info request only calls the view's requestNetworkStart, when a view is
 * attached.
 */
package com.ralmerix.inverter.mvp.model

import com.ralmerix.inverter.mvp.contract.IFragmentStateContract

class FragmentStateModel : IFragmentStateContract.FragmentStatePresenter() {

    override fun getBaseInfo() {
        mView?.requestNetworkStart()
    }
}
