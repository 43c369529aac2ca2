/*
 * Reads and writes network settings for the network view through the shared Retrofit API. Both
 * calls tell the view a request has started, run the request on an IO thread, deliver on the main
 * thread and bind the subscription to the view's lifecycle. Errors from either call go to
 * ErrorHandler with the view's context.
 */
package com.ralmerix.inverter.mvp.model

import com.ralmerix.inverter.R
import com.ralmerix.inverter.bean.NetworkInfo
import com.ralmerix.inverter.mvp.contract.IFragmentNetworkContract
import com.ralmerix.inverter.network.ErrorHandler
import com.tianshuang.rdclient.network.RetrofitHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FragmentNetworkModel : IFragmentNetworkContract.FragmentNetworkPresenter() {

    override fun getNetworkInfo() {
        mView?.requestNetworkStart()
        val observable = RetrofitHelper.api.getNetWorkInfo()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // On success the view is told the request finished, with an empty message, before it
        // receives the bean.
        observable.subscribe(
            { bean ->
                mView.requestNetworkSuccess("")
                mView.onNetworkInfo(bean)
            },
            {
                ErrorHandler.handle(it, mView.requireContext())
            },
        )
    }

    override fun setNetworkInfo(data: NetworkInfo) {
        mView?.requestNetworkStart()
        val observable = RetrofitHelper.api.setNetWorkInfo(data)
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
