/*
 * Loads and saves PV input settings through the shared Retrofit API and reports progress to the
 * attached view. Each call first signals requestNetworkStart. It then builds an Rx chain bound to
 * the view's lifecycle, which runs the request on the IO scheduler and delivers results on the
 * Android main thread. A read hands its result to onGetPvInputInfo, and a write turns the response
 * status into a localized success or failure message. Any error goes to ErrorHandler with the
 * view's context.
 */
package com.ralmerix.inverter.mvp.model

import com.ralmerix.inverter.R
import com.ralmerix.inverter.bean.PVInputInfo
import com.ralmerix.inverter.mvp.contract.IFragmentPvInputContract
import com.ralmerix.inverter.network.ErrorHandler
import com.tianshuang.rdclient.network.RetrofitHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class FragmentPvInputModel : IFragmentPvInputContract.FragmentPvInputPresenter() {

    var scope = CoroutineScope(Dispatchers.IO)

    override fun getPvInputInfo() {
        mView?.requestNetworkStart()

        // bindToLifecycle ties this subscription to the view's lifecycle, so emissions stop once
        // that lifecycle ends.
        val observable = RetrofitHelper.api.getPVInputInfo()
                .compose(mView!!.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        observable.subscribe( { result ->
            mView!!.requestNetworkSuccess("")
            mView!!.onGetPvInputInfo(result)
        }, { error ->
            ErrorHandler.handle(error, mView!!.requireContext())
        })
    }

    override fun setPvInputInfo(params: PVInputInfo) {
        mView?.requestNetworkStart()

        val observable = RetrofitHelper.api.setPVInputInfo(params)
                .compose(mView!!.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        observable.subscribe( { result ->
            // 0 = setting applied, 1 = setting rejected; other codes are ignored
            when (result.status) {
                0 -> {
                    mView!!.requestNetworkSuccess(mView!!.getString(R.string.setting_success))
                }
                1 -> {
                    mView!!.requestNetworkError(mView!!.getString(R.string.setting_failed))
                }
            }
        }, { error ->
            ErrorHandler.handle(error, mView!!.requireContext())
        })
    }
}
