/*
 * Lets the user pick a Wi-Fi network whose SSID starts with wifiTag, joins it through WifiUtils,
 * then asks the presenter for a device heartbeat. The presenter answers through
 * requestNetworkStart, requestNetworkSuccess and requestNetworkError, and a qualifying success
 * opens MainActivity with the network name. One ProgressDialog in dialog is shared by the
 * WifiUtils callbacks in startWifi and by the presenter callbacks, so each side reuses or
 * dismisses whatever the other left showing. selectWifi is set by list taps, and the broadcast
 * receiver and onResume keep the name field matched to the connected network. initView must assign
 * the lateinit views before initData, the receiver or onResume touch them.
 */
package com.ralmerix.inverter.ui.activity

import android.Manifest
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Handler
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralmerix.inverter.R
import com.ralmerix.inverter.adapter.WifiAdapter
import com.ralmerix.inverter.mvp.contract.IWifiContract
import com.ralmerix.inverter.mvp.model.WifiModel
import com.ralmerix.inverter.ui.widget.ToastDialog
import com.ralmerix.inverter.utils.SystemUtils
import com.ralmerix.inverter.utils.showToast
import com.ralmerix.inverter.utils.WifiUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.net.Socket
import java.util.concurrent.TimeUnit

class WifiActivity : IWifiContract.WifiBaseView() {

    /**
     * Set after each list load in refreshWifiList.
     */
    private var lastRefreshWifiTime = 0L // 记录上次刷新的时间戳
    private var wifiAdapter: WifiAdapter? = null
    /**
     * Seconds left in the refresh countdown. runnable counts it down and sets it back to 3 when it
     * reaches zero.
     */
    private var remainingTime = 3 // 剩余时间（秒）
    private lateinit var rlvWifi: RecyclerView
    private lateinit var ivBackActivity: ImageView
    private lateinit var etWifiName: EditText
    private lateinit var mImageVisible: ImageView
    private lateinit var etWifiPwd: EditText
    private lateinit var tvCountdown: TextView
    private lateinit var btnRefreshWifi: LinearLayout

    private lateinit var tvVersion: TextView
    private lateinit var btnConnect: TextView
    private var dialog: ProgressDialog? = null
    /**
     * Bound to the looper of the thread that constructs the activity, which is the main thread, so
     * runnable's view updates run on the UI thread.
     */
    private val handler = Handler()
    /**
     * Lets only the first qualifying success open MainActivity. startWifi clears it before each
     * new connection attempt.
     */
    var isInverterRequestNetworkSuccess = false

    /**
     * Ticks once per second. Starting from 3, it shows (3), (2) and (1) while the refresh button
     * is disabled. On the fourth run it re-enables the button, hides the counter, empties the list
     * and reloads it.
     */
    private val runnable = object : Runnable {
        override fun run() {
            if (remainingTime > 0) {
                // 更新倒计时
                btnRefreshWifi.isEnabled = false
                tvCountdown.text = "(${remainingTime})"
                remainingTime--
                // 延时1秒后再次执行
                handler.postDelayed(this, 1000)
            } else {
                btnRefreshWifi.isEnabled = true
                tvCountdown.visibility = View.GONE
                tvCountdown.text = ""
                handler.removeCallbacks(this)
                remainingTime = 3 // 重置时间
                // 倒计时结束后的操作
                wifiAdapter?.setNewData(arrayListOf())
                refreshWifiList()

            }
        }
    }

    private val TAG = "WifiActivity"
    private val wifiTag = "SSE"
    /**
     * Counts onPasswordError calls for one connection. The first call leads to a retry, and the
     * second gives up and sets it back to 0.
     */
    private var pwdErrCount = 0
    /**
     * Time of the last back tap that showed the exit toast. exitApp compares new taps against it.
     */
    private var exitTime = 0L
    /**
     * Scan result last tapped in the list. The connect button uses it only when the name field
     * differs from the current SSID.
     */
    private var selectWifi: ScanResult? = null
    private val defaultPwd = "SSE123456"

    /**
     * Acts only on NETWORK_STATE_CHANGED_ACTION. When Wi-Fi drops, it unbinds the process from any
     * network so traffic follows the default route again. When a connection comes up under an SSID
     * that differs from the name field, it fills in that name and the default password. The other
     * registered actions pass through with no effect.
     */
    private val wifiStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // 如果接收到的广播为网络状态变化的广播
            if (action == WifiManager.NETWORK_STATE_CHANGED_ACTION) {
                Log.i(TAG, "网络状态改变")
                // 获取改变后的网络信息
                val info =
                    intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO) ?: return
                if (info.state == NetworkInfo.State.DISCONNECTED) {
                    Log.i(TAG, "wifi网络连接断开")
                    val connectivityManager =
                        context.applicationContext.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                    connectivityManager.bindProcessToNetwork(null)
                    // 解绑
                } else if (info.state == NetworkInfo.State.CONNECTED) {
                    val wifiManager =
                        context.applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
                    val wifiInfo: WifiInfo = wifiManager.connectionInfo
                    // WifiInfo reports UTF-8 names wrapped in double quotes, so the quotes are
                    // stripped before comparing with the field text.
                    val ssid = wifiInfo.ssid.replace("\"", "")
                    Log.i(TAG, "连接到网络 $ssid")
                    if (ssid != etWifiName.text.toString()) {
                        // The platform reports "<unknown ssid>" when the name can't be read. Such
                        // events leave the fields as they are.
                        if (ssid.contains("unknown ssid")) {
                            return
                        }
                        etWifiName.setText(ssid)
                        etWifiPwd.setText("SSE123456")

                    }
                }
            }
        }
    }

    /**
     * True while the password is masked. The eye icon flips it.
     */
    var isHideFirst = true

    /**
     * When the dialog is already up, for example after startWifi's onStart, only its message
     * changes. Otherwise any stale dialog is dismissed and a new one is shown that outside touches
     * can't close.
     */
    override fun requestNetworkStart() {
        if (dialog != null && dialog!!.isShowing) {
            dialog?.setMessage(getString(R.string.connecting_device))
        } else {
            dialog?.dismiss()
            dialog = ProgressDialog(getContext()).apply {
                setMessage(getString(R.string.connecting_device))
                setCanceledOnTouchOutside(false)
                show()
            }
        }
    }

    /**
     * The dialog closes on every success. MainActivity opens only once, and only when the message
     * starts with wifiTag or is empty. An empty message passes the name field's text as WifiName
     * instead, so with msg "" and a field reading "SSE_A" the extra is "SSE_A".
     */
    override fun requestNetworkSuccess(msg: String) {
        dialog?.dismiss()
        if ((msg.startsWith(wifiTag) || msg.isEmpty() || msg.startsWith(wifiTag)) && !isInverterRequestNetworkSuccess) {
            isInverterRequestNetworkSuccess = true
            val intent = Intent(getContext(), MainActivity::class.java)
            intent.putExtra("WifiName", msg.ifEmpty { etWifiName.text.toString() })
            startActivity(intent)
            finish()
        }
    }

    /**
     * msg is not used. The connect button calls this with "" when the current network doesn't
     * carry the tag.
     */
    override fun requestNetworkError(msg: String) {
        showToast(getContext(), getString(R.string.connect_device_failed))
        dialog?.dismiss()
    }

    /**
     * mPresenter calls in this class go to the WifiModel returned here.
     */
    override fun initInjector(): IWifiContract.WifiPresenter {
        return WifiModel()
    }

    override fun getLayoutResId(): Int {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        return R.layout.activity_wifi
    }

    /**
     * Assigns every lateinit view field. Code that reads them, such as initData, the receiver and
     * onResume, needs this to have run first.
     */
    override fun initView() {
        rlvWifi = findViewById<RecyclerView>(R.id.rlvWifi)
        ivBackActivity = findViewById<ImageView>(R.id.iv_back_activity)
        etWifiName = findViewById<EditText>(R.id.et_wifi_name)
        mImageVisible = findViewById<ImageView>(R.id.image_envisible)
        etWifiPwd = findViewById<EditText>(R.id.et_wifi_pwd_activity)
        tvVersion = findViewById<TextView>(R.id.tvVersion)
        btnConnect = findViewById<TextView>(R.id.btn_connect)
        tvCountdown = findViewById<TextView>(R.id.tvCountdown)
        btnRefreshWifi = findViewById<LinearLayout>(R.id.btn_refresh_wifi)
        val ivMain = findViewById<ImageView>(R.id.iv_main)
        findViewById<View>(R.id.ll_return).setOnClickListener {
            exitApp()
        }

        mImageVisible.setOnClickListener {
            when {
                isHideFirst -> {
                    mImageVisible.setImageResource(R.mipmap.visible)
                    // 密文显示为明文
                    etWifiPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    isHideFirst = false
                }
                else -> {
                    mImageVisible.setImageResource(R.mipmap.envisible)
                    //明文显示为密文
                    etWifiPwd.transformationMethod = PasswordTransformationMethod.getInstance()
                    isHideFirst = true
                }
            }
        }
    }

    /**
     * A first tap, or any tap more than 2000 ms after the last recorded one, shows a toast and
     * records the time. A second tap within 2000 ms finishes the activity.
     */
    private fun exitApp() {
        // 判断2次点击事件时间
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(this, getString(R.string.exit_message), Toast.LENGTH_LONG).show()
            exitTime = System.currentTimeMillis()
        } else {
            finish()
        }
    }

    /**
     * Reloads the list each time the activity comes to the front. It then fills the name with the
     * current SSID and the default password, or clears both fields when there is no readable SSID.
     */
    override fun onResume() {
        super.onResume()
        refreshWifiList()
        val currentSsid = WifiUtils.getWIFISSID(this)
        if (!(currentSsid.isNotEmpty() && !currentSsid.contains("unknown ssid"))) {
            etWifiName.setText("")
            etWifiPwd.setText("")
            return
        }
        etWifiName.setText(currentSsid)
        etWifiPwd.setText("SSE123456")
    }
    /**
     * Opens MainActivity with the field text and skips any connection or heartbeat check.
     */
    private fun testUI() {

        val intent = Intent(getContext(), MainActivity::class.java)
        intent.putExtra("WifiName", etWifiName.text.toString())
        startActivity(intent)
        finish()
    }

    /**
     * Sets up permissions, the receiver, the click handlers, the list adapter and the version
     * label. The permission callback calls refreshWifiList, which does nothing until wifiAdapter
     * exists, so the list first fills once both are in place.
     */
    override fun initData() {
        setStatusBar(ContextCompat.getColor(getContext(), R.color.colorLightBackground))
        initPermission()
        initReceiver()
        // Three cases, checked in order. If the field name differs from the current SSID and a
        // network was tapped, it connects through startWifi. Otherwise, if the phone is already on
        // a tagged network, it asks for a heartbeat directly. Otherwise it reports failure. For
        // example, on "SSE_A" with "SSE_B" tapped it calls startWifi, and on "SSE_A" with the
        // field reading "SSE_A" it calls getHeartBeat.
        btnConnect.setOnClickListener {

            if (fastClick()) {
                return@setOnClickListener
            }
            val currentSsid = WifiUtils.getWIFISSID(this)
            if (currentSsid != etWifiName.text.toString() && selectWifi != null) {
                var pwd = etWifiPwd.text.toString()
                if (pwd == "SSE123456") {
                    pwd = defaultPwd
                }
                if (selectWifi == null) {
                    showToast(getContext(), getString(R.string.please_select_wifi))
                    return@setOnClickListener
                }
                startWifi(selectWifi!!, pwd)
                return@setOnClickListener
            }
            if (currentSsid.startsWith(wifiTag) || currentSsid.startsWith(wifiTag)) {
                mPresenter?.getHeartBeat()
                return@setOnClickListener
            }
            requestNetworkError("")
        }

        // Shows the counter and queues the first countdown tick, which disables this button until
        // the countdown ends.
        btnRefreshWifi.setOnClickListener {
            tvCountdown.visibility = View.VISIBLE
            handler.post(runnable)
        }
        wifiAdapter = WifiAdapter(arrayListOf())
        // A tap stores the scan result and fills in its SSID and the default password for the
        // connect button to use.
        wifiAdapter?.setOnItemClickListener { adapter, view, position ->
            selectWifi = wifiAdapter?.data?.get(position)
            val wifiName = wifiAdapter?.data?.get(position)?.SSID
            etWifiName.setText(wifiName)
            etWifiPwd.setText("SSE123456")
        }
        wifiAdapter?.setEnableLoadMore(false)
        rlvWifi.layoutManager = LinearLayoutManager(rlvWifi.context)
        rlvWifi.adapter = wifiAdapter
        val builder = StringBuilder()
        // Reads this app's own package entry to build the version label. A null entry appends
        // "null".
        val packageInfo: PackageInfo? = (packageManager?.getPackageInfo(packageName, 0))
        builder.append(getContext().getString(R.string.app_version)).append(packageInfo?.versionName)
        tvVersion.text = builder.toString()
    }


    /**
     * Confirm closes the dialog and finishes the activity. Cancel only closes the dialog.
     */
    private fun showDialog(ssid: String) {
        val dialog = ToastDialog(this)
        dialog.setContent(ssid)
        dialog.setNegativeButton(getString(R.string.inverter_cancel), null)
        dialog.setPositiveButton(getString(R.string.inverter_confirm)) {
            dialog.dismiss()
            finish()
        }
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Registered from initData and unregistered in onDestroy. Of the three actions, only the
     * network-state one is handled by the receiver.
     */
    private fun initReceiver() {
        val filter = IntentFilter()
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION) //通知指示：网络状态改变或产生错误
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION) //通知指示：字面意思，wifi状态发生改变
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION) //通知指示：连接状态改变
        registerReceiver(wifiStateReceiver, filter)
    }

    /**
     * Clears the WifiUtils listener, the receiver, any pending countdown tick and the shared
     * socket. An exception in one step skips the steps after it and is swallowed.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            WifiUtils.setListener(null)
            unregisterReceiver(wifiStateReceiver)
            // 移除所有的 callbacks 和 messages
            handler.removeCallbacks(runnable)
            socketClose()
        } catch (e: Exception) {
        }
    }


    /**
     * registerForActivityResult has to be called while the activity is being created, which is why
     * it runs from initData. The callback acts only when the result map holds all five listed
     * keys, and then only if every one is granted. After that it fills the name field with the
     * unquoted SSID and loads the list.
     */
    private fun initPermission() {
        val launcher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
                if (permissions[Manifest.permission.ACCESS_COARSE_LOCATION] != null &&
                    permissions[Manifest.permission.ACCESS_FINE_LOCATION] != null &&
                    permissions[Manifest.permission.READ_EXTERNAL_STORAGE] != null &&
                    permissions[Manifest.permission.WRITE_EXTERNAL_STORAGE] != null &&
                    permissions[Manifest.permission.ACCESS_BACKGROUND_LOCATION] != null
                ) {
                    if (permissions[Manifest.permission.ACCESS_COARSE_LOCATION] != true ||
                        permissions[Manifest.permission.ACCESS_FINE_LOCATION] != true ||
                        permissions[Manifest.permission.READ_EXTERNAL_STORAGE] != true ||
                        permissions[Manifest.permission.WRITE_EXTERNAL_STORAGE] != true ||
                        permissions[Manifest.permission.ACCESS_BACKGROUND_LOCATION] != true
                    ) {
                        showToast(this, getString(R.string.no_wifi_permission))
                        return@registerForActivityResult
                    }
                    val currentSsid = WifiUtils.getWIFISSID(this)
                    if (currentSsid != null && currentSsid.isNotEmpty() && !currentSsid.contains("unknown ssid")) {
                        etWifiName.setText(currentSsid.replace("\"", ""))
                    }
                    refreshWifiList()
                }
            }
        launcher.launch(
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        )
    }

    /**
     * Keeps only scan results whose SSID begins with wifiTag, strongest signal first. level is in
     * dBm, so -40 sorts before -70. When nothing matches, it closes the dialog and shows a toast
     * that depends on whether location is enabled. The empty list is still set into the adapter.
     */
    private fun refreshWifiList() {
        wifiAdapter?.let {
            val wifiList = WifiUtils.getWifiInfo().filter { it.SSID.startsWith(wifiTag) }
                .sortedByDescending { it.level }
            if (wifiList.isEmpty()) {
                dialog?.dismiss()
                if (SystemUtils.isLocationEnabled()) {
                    showToast(getContext(), getString(R.string.failed_to_get_wifi_list))
                } else {
                    showToast(getContext(), getString(R.string.location_disable))
                }
            }
            it.setNewData(wifiList)
            lastRefreshWifiTime = System.currentTimeMillis()
        }
    }


    /**
     * Clears the success flag and hands the network and password to WifiUtils.connectWifi. Its
     * callbacks share dialog with the presenter callbacks. The retry path passes checkDevice as
     * false.
     */
    private fun startWifi(scanResult: ScanResult, password: String, checkDevice: Boolean = true) {
        isInverterRequestNetworkSuccess = false
        val wifiName = scanResult.SSID
        WifiUtils.connectWifi(scanResult, password, object : WifiUtils.OnCheckWifiListener {
            override fun onStart() {
                // Created lazily so that requestNetworkStart can later update this same instance
                // instead of stacking a second dialog.
                if (dialog == null) {
                    dialog = ProgressDialog(getContext())
                }
                if (dialog != null && dialog!!.isShowing) {
                    dialog?.setMessage(getString(R.string.connecting_wifi))
                } else {
                    dialog?.apply {
                        setMessage(getString(R.string.connecting_wifi))
                        setCanceledOnTouchOutside(false)
                        show()
                    }
                }
            }

            // When this is not the first connection and checkDevice is true, it waits 500 ms,
            // switches to the main thread and calls getHeartBeat(1, 2). Otherwise it calls
            // getHeartBeat with its default arguments at once.
            override fun onConnected(first: Boolean) {
                if (!first && checkDevice) {
                    // 等待500毫秒后再请求设备心跳
                    Observable.timer(500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            mPresenter?.getHeartBeat(1, 2)
                        }
                } else {
                    mPresenter?.getHeartBeat()
                }
            }

            override fun onTimeOut() {
                showToast(getContext(), getString(R.string.wifi_connect_timeout))
                dialog?.dismiss()
            }

            override fun onFailed(msg: String) {
                showToast(getContext(), msg)
                dialog?.dismiss()
            }

            override fun onPasswordError() {
                // Uses post-increment. On the first error the check sees 0 and falls through to
                // the retry below. On the second error it sees 1, shows the toast, clears the
                // password field and resets the count.
                if (pwdErrCount++ >= 1) {
                    showToast(getContext(), getString(R.string.wifi_password_error))
                    dialog?.dismiss()
                    etWifiPwd.setText("")
                    pwdErrCount = 0
                    return
                }
                // If the phone joined the target network anyway, it goes straight to the
                // heartbeat. Otherwise it retries once with checkDevice false, so a later
                // onConnected calls getHeartBeat immediately.
                if (WifiUtils.getWIFISSID(this@WifiActivity) == wifiName) {
                    mPresenter?.getHeartBeat()
                    return
                }
                startWifi(scanResult, password, checkDevice = false)
            }
        })

    }

    private fun socketClose() {
        if (clientSocket != null) run {
            clientSocket!!.close()
        }
    }

    /**
     * Held in the companion, so every instance of this activity shares one socket. socketClose
     * closes it from onDestroy when it is set.
     */
    companion object {
        var clientSocket: Socket? = null
    }
}
