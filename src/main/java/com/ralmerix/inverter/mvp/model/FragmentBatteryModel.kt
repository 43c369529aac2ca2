/*
 * Reads and writes the battery mode settings through the Retrofit API for the battery screen. Both
 * methods take the same path. They tell the view a request has started, then build a call bound to
 * the view's lifecycle. The call runs on the IO scheduler and its result is delivered on the main
 * thread, where the view is updated. Failures go to ErrorHandler with the fragment's context.
 */
package com.ralmerix.inverter.mvp.model

import android.util.Log
import com.ralmerix.inverter.R
import com.ralmerix.inverter.bean.BatteryInfo
import com.ralmerix.inverter.bean.NormalResult
import com.ralmerix.inverter.mvp.contract.IFragmentBatteryContract
import com.ralmerix.inverter.network.ErrorHandler
import com.tianshuang.rdclient.network.RetrofitHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class FragmentBatteryModel : IFragmentBatteryContract.FragmentBatteryPresenter() {

    var scope = CoroutineScope(Dispatchers.IO)

    override fun getBatteryInfo() {
        mView?.requestNetworkStart()

        // subscribeOn keeps the request off the main thread, while observeOn brings the callbacks
        // back to it so they can touch the view.
        val observable = RetrofitHelper.api.getBatteryModeInfo()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        observable.subscribe(/* onNext = */ {
            mView.requestNetworkSuccess("")
            // The success state is set before the data is handed over, so the view leaves its
            // loading state first.
            mView.onGetBatteryInfo(it)
        }, /* onError = */ {
            ErrorHandler.handle(it, mView.requireContext())
        })
    }

    override fun setBatteryInfo(params: BatteryInfo) {
        mView?.requestNetworkStart()

        val observable = RetrofitHelper.api.setBatteryModeInfo(params)
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        observable.subscribe(/* onNext = */ { result: NormalResult ->
            Log.i("it7789", result.status.toString())
            // Status 0 reports success and 1 reports failure, each with a localized message; any
            // other status matches no branch, so nothing is sent to the view.
            when (result.status) {
                0 -> mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                1 -> mView.requestNetworkError(mView.getString(R.string.setting_failed))
            }
        }, /* onError = */ {
            ErrorHandler.handle(it, mView.requireContext())
        })
    }
}
