/*
 * Lets the user view and change the device's Wi-Fi name and password. The first lazy load, and
 * each return to visibility, ask the presenter for the current values, which onNetworkInfo writes
 * into the two fields. The setting button reads them back, rejects empty input with a toast, and
 * otherwise passes a new NetworkInfo to the presenter. Success and error messages are both toasted
 * when non-empty, after the loading dialog is hidden.
 */
package com.ralmerix.inverter.ui.fragment.setting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.ralmerix.inverter.R
import com.ralmerix.inverter.bean.NetworkInfo
import com.ralmerix.inverter.mvp.contract.IFragmentNetworkContract
import com.ralmerix.inverter.mvp.model.FragmentNetworkModel
import com.ralmerix.inverter.utils.hideLoadingDialog
import com.ralmerix.inverter.utils.showLoadingDialog
import com.ralmerix.inverter.utils.showToast

class NetworkSettingFragment : IFragmentNetworkContract.FragmentNetworkView() {

    private lateinit var etWifiName: EditText
    private lateinit var etWifiPwd: EditText

    /**
     * Replaces any text the user has typed in both fields.
     */
    override fun onNetworkInfo(data: NetworkInfo) {
        etWifiName.setText(data.wifi_name)
        etWifiPwd.setText(data.wifi_pwd)
    }

    override fun initInjector(): IFragmentNetworkContract.FragmentNetworkPresenter = FragmentNetworkModel()

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_network, container, false)
    }


    override fun initView(view: View) {

        val btnSetting = view.findViewById<TextView>(R.id.btn_setting)
        etWifiName = view.findViewById(R.id.et_wifi_name)
        etWifiPwd = view.findViewById(R.id.et_wifi_pwd)

        btnSetting.setOnClickListener {

            val wifiName = etWifiName.text.toString()
            val wifiPwd = etWifiPwd.text.toString()
            // Both fields must be non-empty, and only exact emptiness is tested, so a name made of
            // spaces is accepted. On rejection the click ends without calling the presenter.
            if(wifiName == "" || wifiPwd == ""){
                showToast(requireContext(), requireContext().getString(R.string.input_error))
                return@setOnClickListener
            }
            val info = NetworkInfo(wifiName, wifiPwd)
            mPresenter.setNetworkInfo(info)
        }

    }

    override fun lazyInitData() {
        onUserVisible()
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
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        }
    }

    override fun onUserVisible() {
        mPresenter?.getNetworkInfo()
    }

    override fun onUserInvisible() {
        super.onUserInvisible()
    }


}
