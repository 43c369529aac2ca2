/*
 * Fetches and saves grid-mode settings through the shared Retrofit API for the grid view. Each
 * call first tells the view a request has started. It runs the request on an IO thread, delivers
 * callbacks on the main thread, and binds the subscription to the view's lifecycle. Failures go to
 * ErrorHandler with the view's context.
 */
package com.ralmerix.inverter.mvp.model

import com.ralmerix.inverter.R
import com.ralmerix.inverter.bean.GridInfo
import com.ralmerix.inverter.mvp.contract.IFragmentGridContract
import com.ralmerix.inverter.network.ErrorHandler
import com.tianshuang.rdclient.network.RetrofitHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class FragmentGridModel : IFragmentGridContract.FragmentGridPresenter() {

    var scope = CoroutineScope(Dispatchers.IO)

    override fun getGridInfo() {
        mView?.requestNetworkStart()
        val observable = RetrofitHelper.api.getGridModeInfo()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // On success the view is told the request finished, with an empty message, before it
        // receives the bean.
        observable.subscribe(
            { bean ->
                mView.requestNetworkSuccess("")
                mView.onGetGridInfo(bean)
            },
            {
                ErrorHandler.handle(it, mView.requireContext())
            },
        )
    }

    override fun setGridInfo(params: GridInfo) {
        mView?.requestNetworkStart()
        val observable = RetrofitHelper.api.setGridModeInfo(params)
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        observable.subscribe(
            { bean ->
                when (bean.status) {
                    // Status 0 shows the localized success text and 1 the failure text; any other
                    // status makes no call to the view.
                    0 -> {
                        mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                    }
                    1 -> {
                        mView.requestNetworkError(mView.getString(R.string.setting_failed))
                    }
                }
            },
            {
                ErrorHandler.handle(it, mView.requireContext())
            },
        )
    }
}
