/*
 * Sets up an inverter type picker on the other-settings page. No presenter is supplied, so the
 * page issues no requests of its own. The first lazy load fills the spinner from the
 * other_inverter_type string array through SpinnerAdapter, using two item layouts. Request
 * callbacks show or hide a loading dialog, and a success message is toasted when non-empty.
 */
package com.ralmerix.inverter.ui.fragment.setting

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView

import com.ralmerix.inverter.R
import com.ralmerix.inverter.adapter.SpinnerAdapter
import com.ralmerix.inverter.bean.SystemInfo
import com.ralmerix.inverter.mvp.contract.IFragmentOtherSettingContract
import com.ralmerix.inverter.utils.hideLoadingDialog
import com.ralmerix.inverter.utils.showLoadingDialog
import com.ralmerix.inverter.utils.showToast

import java.text.SimpleDateFormat
import java.util.Locale

class OtherSettingFragment : IFragmentOtherSettingContract.FragmentOtherSettingView() {
    private lateinit var spinner : Spinner
    private var tvPhoneTime : TextView? = null
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread.
     */
    private val timeHandler = Handler(Looper.getMainLooper())
    /**
     * HH gives a 24-hour clock, so 1:05:09 pm prints as 13:05:09; the fixed English locale keeps
     * the output independent of the device language.
     */
    private val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.ENGLISH)

    /**
     * Returns null, so no presenter is supplied for this page.
     */
    override fun initInjector(): IFragmentOtherSettingContract.FragmentOtherSettingPresenter? {
        return null
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_other, container, false)
    }

    override fun initView(view: View) {
        spinner = view.findViewById(R.id.spinner_inverter_type)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onGetOtherSettingInfo(data: SystemInfo) {
    }

    /**
     * Needs initView to have set spinner first; each call builds a new adapter from the string
     * array.
     */
    override fun lazyInitData() {

        val stringArray = resources.getStringArray(R.array.other_inverter_type)
        spinner.adapter = SpinnerAdapter(
            requireContext(),
            R.layout.spinner_item_arrow,
            R.layout.custom_spinner_item,
            stringArray
        )
    }

    override fun requestNetworkStart() {
        showLoadingDialog(requireContext())
    }

    override fun requestNetworkSuccess(msg: String) {
        hideLoadingDialog()
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        }
    }

    override fun requestNetworkError(msg: String) {
        hideLoadingDialog()
    }

    override fun onUserVisible() {
    }

    override fun onUserInvisible() {
        super.onUserInvisible()
    }

    private fun updatePhoneTime(){
    }
}
