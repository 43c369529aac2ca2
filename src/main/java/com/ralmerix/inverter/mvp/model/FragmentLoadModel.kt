/*
 * Fetches load output info for the load view through the shared Retrofit API. The request runs on
 * an IO thread, results arrive on the main thread, and the subscription is bound to the view's
 * lifecycle. On success the view gets an empty success message and then the bean; errors go to
 * ErrorHandler.
 */
package com.ralmerix.inverter.mvp.model

import com.ralmerix.inverter.mvp.contract.IFragmentLoadContract
import com.ralmerix.inverter.network.ErrorHandler
import com.tianshuang.rdclient.network.RetrofitHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class FragmentLoadModel : IFragmentLoadContract.FragmentLoadPresenter() {

    var scope = CoroutineScope(Dispatchers.IO)

    override fun getLoadInfo() {
        mView?.requestNetworkStart()
        val observable = RetrofitHelper.api.getLoadOutputInfo()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        observable.subscribe(
            { bean ->
                mView.requestNetworkSuccess("")
                mView.onGetLoadInfo(bean)
            },
            {
                ErrorHandler.handle(it, mView.requireContext())
            },
        )
    }
}
