/*
 * Status-view presenter whose request only calls requestNetworkStart on the view, when one is
 * attached.
 */
package com.ralmerix.inverter.mvp.model

import com.ralmerix.inverter.mvp.contract.IFragmentStatusViewContract

class FragmentStatuViewModel : IFragmentStatusViewContract.FragmentStatusViewPresenter() {
    override fun getStatusViewInfo() {
        mView?.requestNetworkStart()
    }
}
