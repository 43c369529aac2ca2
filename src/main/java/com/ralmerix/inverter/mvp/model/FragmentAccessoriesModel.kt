/*
 * Handles the accessories screen's info request by returning at once, with no call to the view or
 * the network.
 */
package com.ralmerix.inverter.mvp.model

import com.ralmerix.inverter.mvp.contract.IFragmentAccessoriesContract
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class FragmentAccessoriesModel : IFragmentAccessoriesContract.FragmentAccessoriesPresenter() {

    var scope = CoroutineScope(Dispatchers.IO)

    override fun getAccessoriesInfo() {
    }
}
