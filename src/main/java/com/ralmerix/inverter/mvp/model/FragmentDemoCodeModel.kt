/*
 * Sends a demo code to the device through the Retrofit API and turns the reply status into a
 * success or error message for the view. The call is tied to the view's lifecycle, runs on the IO
 * scheduler and reports back on the main thread.
 */
package com.ralmerix.inverter.mvp.model

import com.ralmerix.inverter.bean.DemoCodeInfo
import com.ralmerix.inverter.bean.NormalResult
import com.ralmerix.inverter.mvp.contract.IFragmentDemoCodeContract
import com.ralmerix.inverter.network.ErrorHandler
import com.tianshuang.rdclient.network.RetrofitHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FragmentDemoCodeModel : IFragmentDemoCodeContract.FragmentDemoCodePresenter() {

    override fun setDemoCodeInfo(codeInfo: DemoCodeInfo) {
        mView?.requestNetworkStart()

        val observable = RetrofitHelper.api.setDemoCodeInfo(codeInfo)
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        observable.subscribe(/* onNext = */ { result: NormalResult ->
            when (result.status) {
                0 -> mView.requestNetworkSuccess("0")
                1 -> mView.requestNetworkError(result.status.toString())
                2 -> mView.requestNetworkSuccess(result.remain_lock_time.toString())
                else -> {
                    mView.requestNetworkError(result.status.toString())
                }
            }
        }, /* onError = */ {
            ErrorHandler.handle(it, mView.requireContext())
        })
    }
}
