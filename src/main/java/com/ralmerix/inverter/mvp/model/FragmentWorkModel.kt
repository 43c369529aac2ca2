/*
 * Reads and writes the work-mode settings via RetrofitHelper.api and reports to the attached view.
 * Both calls build an Rx chain bound to the view's lifecycle, subscribed on the IO scheduler and
 * observed on the Android main thread, so view callbacks run on the UI thread. The read passes its
 * result to onGetWorkInfo, and the write maps the response status to localized success or failure
 * text. Errors from either call go to ErrorHandler with the view's context.
 */
package com.ralmerix.inverter.mvp.model

import com.ralmerix.inverter.R
import com.ralmerix.inverter.bean.WorkInfo
import com.ralmerix.inverter.mvp.contract.IFragmentWorkContract
import com.ralmerix.inverter.network.ErrorHandler
import com.tianshuang.rdclient.network.RetrofitHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class FragmentWorkModel : IFragmentWorkContract.FragmentWorkPresenter() {

    var scope = CoroutineScope(Dispatchers.IO)

    override fun getWorkInfo() {
        mView?.requestNetworkStart()

        val observable = RetrofitHelper.api.getWorkModeInfo()
                .compose(mView!!.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        observable.subscribe( { result ->
            mView!!.requestNetworkSuccess("")
            mView!!.onGetWorkInfo(result)
        }, { error ->
            ErrorHandler.handle(error, mView!!.requireContext())
        })
    }

    /**
     * Unlike getWorkInfo, this request sends no requestNetworkStart to the view first.
     */
    override fun setWorkInfo(data: WorkInfo) {
        val observable = RetrofitHelper.api.setWorkModeInfo(data)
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
