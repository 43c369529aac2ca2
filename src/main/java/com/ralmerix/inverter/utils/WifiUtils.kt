/*
 * Joins the device to a chosen Wi-Fi network and reports progress through a single
 * OnCheckWifiListener held by the object. On Android Q and later, connectWifi passes the work to
 * connectWifiQ, which requests a network from ConnectivityManager with a WifiNetworkSpecifier and
 * gets the result in connectCallback. Below Q it reuses or adds a WifiConfiguration, enables it,
 * registers wifiStateReceiver and starts a timeout with sendTimeOutMessageDelay. The receiver and
 * the timer end each other: the one that fires first disposes the timer or unregisters the
 * receiver, then calls the listener. mSsid, firstConnect, listener and subscriber are shared by
 * these paths, so mSsid must be set before the receiver runs.
 */
package com.ralmerix.inverter.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.MacAddress
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.net.wifi.WifiNetworkSuggestion
import android.os.Build
import android.text.TextUtils
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat

import com.ralmerix.inverter.InverterSDK
import com.ralmerix.inverter.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.lang.reflect.Method
import java.util.concurrent.TimeUnit

/**
 * As a singleton, all state is process-wide, so only one connection attempt is tracked at a time;
 * a new call replaces the listener and mSsid of any earlier attempt.
 */
object WifiUtils {
    private const val TAG = "WifiUtils"

    /**
     * 检查wifi
     */
    private const val CHECK_WIFI_FINISH = 1
    /**
     * sendTimeOutMessageDelay uses this delay in milliseconds; with 10_000, onTimeOut fires 10 s
     * after the attempt starts unless the timer is disposed first.
     */
    private const val CHECK_WIFI_WAITING_TIME = 10_000L //检测wifi的等待时间

    /**
     * Holds the pending timeout. It is disposed on success, on a password error, and before a new
     * timer starts, so a timer left from an earlier attempt cannot report onTimeOut.
     */
    private var subscriber: Disposable? = null

    /**
     * SSID of the network being joined; wifiStateReceiver compares it with the connected SSID
     * after quotes are stripped from that SSID.
     */
    private var mSsid: String? = null
    /**
     * True when a new configuration was added rather than a saved one reused; wifiStateReceiver
     * passes it to onConnected.
     */
    private var firstConnect: Boolean = false

    /**
     * Callbacks read this field when they fire, not when the attempt starts, so replacing it
     * during an attempt sends the result to the new listener.
     */
    private var listener: OnCheckWifiListener? = null
    fun getListener(): OnCheckWifiListener? {
        return listener
    }

    fun setListener(listener: OnCheckWifiListener?) {
        WifiUtils.listener = listener
    }

    /**
     * 连接指定的wifi
     * @param wifiInfo ScanResult
     * @param password String
     * @param listener OnCheckWifiListener?
     */
    fun connectWifi(
        wifiInfo: ScanResult,
        password: String,
        listener: OnCheckWifiListener?,
    ) {
        // Throws if the SDK context was never set; every later step also depends on that same
        // context.
        val mContext = InverterSDK.mContext!!
        mSsid = wifiInfo.SSID
        this.listener = listener

        // From Q on, the specifier path is used, and it reports only through connectCallback,
        // never through the receiver or the timeout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Log.i(TAG, "版本大于等于12")
            connectWifiQ(mContext, wifiInfo, password, listener)
            return
        }

        Log.i(TAG, "连接的下一步")
        val wifiManager = mContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Wi-Fi must be on before enableNetwork and reconnect can take effect.
        if (!wifiManager.isWifiEnabled) {
            wifiManager.isWifiEnabled = true
        }

        // A saved configuration with the same SSID is reused, so no duplicate is added. isExists
        // returns null without fine-location permission, which sends the call into the add branch.
        val oldWifi = isExists(wifiInfo.SSID)
        if (oldWifi != null) {
            firstConnect = false
            // Passing true asks the platform to disable the other configured networks, so the
            // device tries only this one.
            val enable = wifiManager.enableNetwork(oldWifi.networkId, true)
            if (!enable) {
                listener?.onFailed(mContext.getString(R.string.wifi_connect_failed))
                return
            }
            Log.d(TAG, "enableNetwork returned $enable")
            wifiManager.reconnect()

            // The timer starts before the receiver is registered; whichever finishes first tears
            // down the other.
            sendTimeOutMessageDelay()

            val intentFilter = IntentFilter()
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
            intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            // The receiver is registered on the SDK context, and every unregister call uses that
            // context too, so the two must stay the same object.
            InverterSDK.mContext!!.registerReceiver(wifiStateReceiver, intentFilter)
        } else {
            // true marks a newly added configuration; onConnected later receives this value.
            firstConnect = true
            val conf = createConfig(wifiInfo.SSID, password)
            val netId = wifiManager.addNetwork(conf)
            Log.d(TAG, "add Network returned $netId")
            // A failed add (-1) reports a password error and ends the attempt.
            if (netId == -1 && listener != null) {
                listener.onFailed(mContext.getString(R.string.wifi_password_error))
                return
            }

            val enable = wifiManager.enableNetwork(netId, true)
            if (!enable) {
                listener?.onFailed(mContext.getString(R.string.wifi_connect_failed))
                return
            }
            Log.d(TAG, "enableNetwork returned $enable")
            // Persists the newly added configuration before the reconnect.
            wifiManager.saveConfiguration()
            wifiManager.reconnect()

            sendTimeOutMessageDelay()

            val intentFilter = IntentFilter()
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
            intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            InverterSDK.mContext!!.registerReceiver(wifiStateReceiver, intentFilter)
        }
        // Reached only after enableNetwork succeeded; the earlier returns report onFailed instead.
        // The Q branch gets its onStart from connectWifiQ.
        listener?.onStart()
    }

    /**
     * Builds a specifier tied to both SSID and BSSID, so only that access point matches. It files
     * a request and reports onStart right away; the outcome arrives later in connectCallback, and
     * no timer is started on this path.
     */
    private fun connectWifiQ(
        context: Context,
        wifiInfo: ScanResult,
        password: String,
        listener: OnCheckWifiListener?,
    ) {
        val specifierBuilder = WifiNetworkSpecifier.Builder()
            .setSsid(wifiInfo.SSID)
            .setBssid(MacAddress.fromString(wifiInfo.BSSID))
        val capabilities = wifiInfo.capabilities
        // WPA3-only networks show SAE without PSK in the capabilities, for example
        // "[RSN-SAE-CCMP]", and get a WPA3 passphrase. Other WPA, RSN or WEP networks get a WPA2
        // passphrase, and an open network, for example "[ESS]", gets none.
        if (capabilities.contains("wpa3", true) || (capabilities.contains("SAE") && !capabilities.contains("PSK"))) {
            specifierBuilder.setWpa3Passphrase(password)
        } else if (capabilities.contains("WPA") || capabilities.contains("RSN") || capabilities.contains("WEP")) {
            specifierBuilder.setWpa2Passphrase(password)
        }

        // The builder includes the internet capability by default; removing it lets a network
        // without internet access satisfy the request.
        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
            .setNetworkSpecifier(specifierBuilder.build())
            .build()

        val connectivityManager =
            context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Clears any earlier process binding before the request, so traffic is not left pinned to
        // a previous network while the new one comes up. An earlier attempt's callback is
        // unregistered first, since one callback can be registered only once.
        connectivityManager.bindProcessToNetwork(null)
        try {
            connectivityManager.unregisterNetworkCallback(connectCallback)
        } catch (exception: IllegalArgumentException) {
        }
        // The request stays open until connectCallback gets onAvailable or onUnavailable.
        connectivityManager.requestNetwork(
            request,
            connectCallback
        )

        listener?.onStart()
    }

    /**
     * Registers a suggestion that always carries a WPA2 passphrase, whatever the network's
     * security. On success it reports onStart, starts the timeout and relies on wifiStateReceiver,
     * as the pre-Q path does.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun connectBySug(
        context: Context,
        ssid: String,
        password: String,
        listener: OnCheckWifiListener?,
    ) {
        val wifiNetworkSuggestion = WifiNetworkSuggestion.Builder()
            .setSsid(ssid)
            .setWpa2Passphrase(password)
            .setIsAppInteractionRequired(true)
            .build()

        val list: MutableList<WifiNetworkSuggestion> = ArrayList()
        list.add(wifiNetworkSuggestion)

        val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val status = wifiManager.addNetworkSuggestions(list)
        // A non-success status ends the attempt with onFailed before the timer or the receiver is
        // set up.
        if (status != WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS) {
            listener?.onFailed(context.getString(R.string.wifi_connect_failed))
            return
        }
        listener?.onStart()

        sendTimeOutMessageDelay()

        val intentFilter = IntentFilter().apply {
            addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
            addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        }
        InverterSDK.mContext!!.registerReceiver(wifiStateReceiver, intentFilter)
    }

    /**
     * A single instance is reused across attempts, which is why connectWifiQ unregisters it before
     * each new request.
     */
    private val connectCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            Log.d(TAG, "onAvailable: ")
            val context = InverterSDK.mContext!!
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Binds the whole process to the new network, so sockets use it even though it may
            // lack internet access; the bind is skipped if the process is already bound to it. A
            // false return from bindProcessToNetwork is reported as onFailed. onConnected gets
            // false because this path creates no saved configuration.
            if (connectivityManager.boundNetworkForProcess == network
                || connectivityManager.boundNetworkForProcess == network
                || connectivityManager.bindProcessToNetwork(network)
            ) {
                listener?.onConnected(false)
            } else {
                listener?.onFailed(context.getString(R.string.wifi_connect_failed))
            }
        }

        // Called when the platform gives up on the request; the listener gets the generic
        // connect-failed message.
        override fun onUnavailable() {
            super.onUnavailable()
            Log.d(TAG, "onUnavailable: ")
            val context = InverterSDK.mContext!!
            listener?.onFailed(context.getString(R.string.wifi_connect_failed))
        }

        // Only logs; the process binding is left unchanged here.
        override fun onLost(network: Network) {
            super.onLost(network)
            Log.d(TAG, "onLost: ")
        }
    }

    private fun sendTimeOutMessageDelay() {
        // After 10 000 ms on the main thread, stops listening and reports onTimeOut. Any exception
        // is swallowed, for example when the receiver was already unregistered by a success or
        // failure broadcast. An earlier attempt's timer is disposed, so it cannot end this one.
        subscriber?.dispose()
        // Observable.timer emits once after the delay, and observeOn delivers that emission on the
        // main thread, so onTimeOut runs there.
        subscriber = Observable.timer(CHECK_WIFI_WAITING_TIME, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { ticks ->
                try {
                    // Unregistering comes first inside the try, so if it throws, onTimeOut is
                    // skipped too.
                    InverterSDK.mContext!!.unregisterReceiver(wifiStateReceiver)
                    if (listener != null) {
                        listener!!.onTimeOut()
                    }
                } catch (exception: Exception) {

                }
            }
    }

    /**
     * Registered for four actions, but it acts only on network-state and supplicant-state
     * broadcasts; the other actions fall through.
     */
    internal var wifiStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == WifiManager.NETWORK_STATE_CHANGED_ACTION) {
                val netInfo: NetworkInfo? = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO)
                if (netInfo != null) {
                    Log.i(TAG, "网络状态改变:" + netInfo.state)
                }
                if (netInfo != null) {
                    // On disconnect the process binding is cleared so traffic returns to the
                    // default network. The attempt goes on, because neither the timer nor the
                    // receiver is touched.
                    if (netInfo.state == NetworkInfo.State.DISCONNECTED) {
                        Log.i(TAG, "wifi网络连接断开")
                        val connectivityManager =
                            context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                        connectivityManager.bindProcessToNetwork(null)
                    } else if (netInfo.state == NetworkInfo.State.CONNECTED) {
                        val wifiManager =
                            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                        val connectionInfo = wifiManager.connectionInfo
                        // connectionInfo.ssid comes wrapped in double quotes when it decodes as
                        // UTF-8; stripping them turns "\"Home\"" into "Home" for the comparison
                        // with mSsid.
                        val connectedSsid = connectionInfo.ssid.replace("\"", "")
                        Log.i(TAG, "连接到网络 $connectedSsid")
                        // A CONNECTED broadcast for any other SSID is ignored, so the attempt
                        // keeps waiting for the right network or for the timer.
                        if (mSsid == connectedSsid) { //此处mSSID必须有赋值
                            subscriber?.dispose()
                            // this is the wifiStateReceiver object itself, the same instance that
                            // was registered.
                            InverterSDK.mContext?.unregisterReceiver(this) //广播记得注销
                            listener?.onConnected(firstConnect)
                        }
                    }
                }
            } else if (intent.action == WifiManager.SUPPLICANT_STATE_CHANGED_ACTION) {
                // Most supplicant broadcasts carry no error extra. In that case the default is
                // returned; it is not ERROR_AUTHENTICATING, so the broadcast is ignored.
                val wifiCode = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 123)
                if (wifiCode == WifiManager.ERROR_AUTHENTICATING) {
                    Log.i(TAG, "连接失败：密码错误 ")
                    subscriber?.dispose()
                    InverterSDK.mContext?.unregisterReceiver(this)

                    if (mSsid != null) { //此处mSSID必须有赋值
                        val wifiManager =
                            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                        // Removes the saved configuration for this SSID, which makes the next
                        // connectWifi take the add branch with a fresh password. This also removes
                        // a configuration that existed before this attempt.
                        val oldWifi = isExists(mSsid!!)
                        oldWifi?.let {
                            wifiManager.removeNetwork(it.networkId)
                        }
                    }
                    listener?.onPasswordError()
                }

            }
        }
    }


    /**
     * Matches the bare and the quoted form because WifiConfiguration.SSID is normally stored in
     * quotes; for example "Home" matches a stored "\"Home\"". Returns null without fine-location
     * permission or when configuredNetworks is null, and the first match wins.
     */
    fun isExists(SSID: String): WifiConfiguration? {
        @SuppressLint("WifiManagerLeak") val wifiManager =
            InverterSDK.mContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager
        if (ActivityCompat.checkSelfPermission(
                InverterSDK.mContext!!,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return null
        }
        val existingConfigs = wifiManager.configuredNetworks ?: return null
        for (i in existingConfigs.indices) {
            if (existingConfigs[i].SSID == SSID || existingConfigs[i].SSID == "\"" + SSID + "\"") {
                return existingConfigs[i]
            }
        }
        return null
    }

    /**
     * Builds a configuration with a quoted SSID. A network missing from the scan results is marked
     * hidden, and its security is taken from a saved configuration of the same name, with PSK as
     * the default. A visible network's security is taken from its capabilities string.
     */
    private fun createConfig(ssid: String, password: String): WifiConfiguration {
        val conf = WifiConfiguration()
        conf.SSID = "\"" + ssid + "\""
        // When isInResult returns null, the also block fills conf and returns it; the code below
        // runs only for networks present in the scan results.
        val scanResult = isInResult(ssid) ?: return conf.also {
            conf.hiddenSSID = true
            val wifiConfiguration = isExists(ssid)
            if(wifiConfiguration != null){
                // A saved EAP network matches no branch, so conf keeps only its SSID, the hidden
                // flag and the priority.
                when (getSecurity(wifiConfiguration)) {
                    SECURITY_PSK -> {
                        Log.i(TAG, "getSecurity=SECURITY_PSK")
                        // A 64-character key is the raw hex form and is stored unquoted; any other
                        // length is quoted as an ASCII passphrase, so abc12345 becomes
                        // "\"abc12345\"".
                        if (password.length == 64) {
                            conf.preSharedKey = password
                        } else {
                            conf.preSharedKey = "\"" + password + "\""
                        }
                    }
                    SECURITY_WEP -> {
                        Log.i(TAG, "getSecurity=SECURITY_WEP")
                        if (password.isNotEmpty()) {
                            val length = password.length
                            // WEP-40, WEP-104, and some vendors using 256-bit WEP (WEP-232?)
                            if ((length == 10 || length == 26 || length == 58) &&
                                password.matches("[0-9A-Fa-f]*".toRegex())
                            ) {
                                // A hex key such as the 10 digits 0123456789 is stored as is;
                                // "secret" is stored wrapped in quotes.
                                conf.wepKeys[0] = password
                            } else {
                                conf.wepKeys[0] = "\"" + password + "\""
                            }
                        }
                        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                        conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
                        conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED)
                    }
                    SECURITY_NONE -> {
                        Log.i(TAG, "getSecurity=SECURITY_NONE")
                        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                    }
                }
            }else{
                if (password.length == 64) {
                    conf.preSharedKey = password
                } else {
                    conf.preSharedKey = "\"" + password + "\""
                }
            }
            // Every hidden-network branch ends with the same priority that the visible-network
            // branches get below.
            conf.priority = 100000
        }

        val capabilities = scanResult.capabilities
        Log.i(TAG, "capabilities=$capabilities")
        // With empty capabilities, conf goes back with only its SSID and priority, and no
        // key-management bits.
        if (TextUtils.isEmpty(capabilities)) {
            conf.priority = 100000
            return conf
        }

        // The WPA check comes first, so "[WPA2-PSK-CCMP][ESS]" takes this branch. A string that
        // holds neither WPA nor WEP, such as "[RSN-SAE-CCMP]", goes to the open branch.
        if (capabilities.contains("WPA") || capabilities.contains("wpa")) {
            if (password.length == 64) {
                // This looks like a PSK passphrase, but no quotes
                conf.preSharedKey = password
            } else {
                // Otherwise, just quote it, hope we got it right
                conf.preSharedKey = "\"" + password + "\""
            }
            // Both TKIP and CCMP are allowed for group and pairwise ciphers, so either cipher
            // offered by the access point is accepted.
            conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
            conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
            conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
        } else if (capabilities.contains("WEP") || capabilities.contains("wep")) {
            if (password.isNotEmpty()) {
                val length = password.length
                // WEP-40, WEP-104, and some vendors using 256-bit WEP (WEP-232?)
                if ((length == 10 || length == 26 || length == 58) &&
                    password.matches("[0-9A-Fa-f]*".toRegex())
                ) {
                    conf.wepKeys[0] = password
                } else {
                    conf.wepKeys[0] = "\"" + password + "\""
                }
            }
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
            conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED)
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104)
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
        } else {
            // Open network: no key management and no key.
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
        }
        conf.priority = 100000
        return conf
    }

    /**
     * Reads the cached scan results without starting a scan; the first entry whose SSID matches
     * the bare or the quoted name wins.
     */
    fun isInResult(ssid: String): ScanResult? {
        val mContext = InverterSDK.mContext!!
        val wifiManager = mContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        for (result in wifiManager.scanResults) {
            if (result.SSID == ssid || result.SSID == "\"" + ssid + "\"") {
                return result
            }
        }
        return null
    }

    /**
     * startScan only requests a scan and returns at once, so scanResults read right after it may
     * still come from an earlier scan. The list is then reduced to one entry per SSID.
     */
    fun getWifiInfo(): List<ScanResult> {
        val mContext = InverterSDK.mContext!!
        @SuppressLint("WifiManagerLeak") val wifiManager =
            mContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifiManager.startScan()
        val wifiList = wifiManager.scanResults
        for (scanResult in wifiList) {
            Log.d(
                TAG,
                "wifi结果: ${scanResult.SSID}  RSSI:${scanResult.level}  Time：${System.currentTimeMillis()}"
            )
        }
        return filterScanResult(wifiList)
    }

    fun connectWifiInfo(): WifiInfo {
        val mContext = InverterSDK.mContext!!
        val wifiManager = mContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // The SSID in the returned info may be wrapped in quotes, as in wifiStateReceiver.
        return wifiManager.connectionInfo
    }

    /**
     * Keeps one result per SSID, the one with the highest level, in the order each SSID first
     * appears. For A at -70, B at -50 and A at -40 the output is A(-40), B(-50). On a tie the
     * earlier result stays, and all empty SSIDs collapse into one entry.
     */
    private fun filterScanResult(list: MutableList<ScanResult>): MutableList<ScanResult> {
        val scanResults = LinkedHashMap<String, ScanResult>(list.size)
        for (result in list) {
            if (!scanResults.containsKey(result.SSID)) {
                scanResults[result.SSID] = result
            } else if (result.level > scanResults[result.SSID]!!.level) {
                scanResults[result.SSID] = result
            }
        }
        val result = mutableListOf<ScanResult>()
        result.addAll(scanResults.values)
        return result
    }


    /**
     * Codes that getSecurity returns and createConfig matches.
     */
    internal val SECURITY_NONE = 0
    internal val SECURITY_WEP = 1
    internal val SECURITY_PSK = 2
    internal val SECURITY_EAP = 3

    /**
     * Checks in a fixed order: WPA_PSK key management first, then WPA_EAP or IEEE8021X, then a
     * non-null wepKeys[0] for WEP; anything else counts as none.
     */
    private fun getSecurity(config: WifiConfiguration): Int {
        when {
            config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK) -> return SECURITY_PSK
            config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
                    config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X) -> return SECURITY_EAP
        }
        return if (config.wepKeys[0] != null) SECURITY_WEP else SECURITY_NONE
    }

    /**
     * 获取wifi名称
     * -----
     * 需要有定位权限
     * @return String
     */
    fun getWIFISSID(activity: Activity): String {
        // The range strictly between O and P holds only O_MR1 (API 27), which reads the SSID from
        // the active network's extraInfo. Every other version reads WifiManager.connectionInfo and
        // strips the quotes.
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                val connManager =
                    activity.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetInfo = connManager.activeNetworkInfo
                // Without a connected active network, or without extraInfo, the result is the
                // literal "unknown id".
                if (activeNetInfo != null && activeNetInfo.isConnected && activeNetInfo.extraInfo != null) {
                    activeNetInfo.extraInfo.replace("\"", "")
                } else {
                    "unknown id"
                }
            } else {
                "unknown id"
            }
        } else {
            val wm = activity.applicationContext
                .getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wi = wm.connectionInfo
            wi.ssid.replace("\"", "")
        }
    }

    /**
     * 连接指定 NETWORKID的 wifi
     * @param netId
     * @param mWifiManager
     * @return Method? 找到的 connect 方法，调用失败时为 null
     */
    private fun connectWifiByReflectMethod(netId: Int, mWifiManager: WifiManager): Method? {
        /**
         * 反射方法： connect(int, listener)
         * description: 连接一个保存了的网络
         * @param: netId 即 WifiConfiguration.networkId
         * @param: listener 回调接口
         */
        var connectMethod: Method? = null
        // Picks, from WifiManager's declared methods, one named connect (any case) whose first
        // parameter is int; if several match, the last one wins. It is then invoked with exactly
        // two arguments, netId and a null listener, so a matching method of another arity throws
        // and the function returns null.
        Log.d(TAG, "connectWifiByReflectMethod road 1")
        // 方法一：反射connect方法.
        val methods = mWifiManager.javaClass.declaredMethods
        for (methodItem in methods) {
            if ("connect".equals(methodItem.name, ignoreCase = true)) {
                val types = methodItem.parameterTypes
                if (types.isNotEmpty()) {
                    if ("int".equals(types[0].name, ignoreCase = true)) {
                        connectMethod = methodItem
                    }
                }
            }
        }
        // If no method matched, nothing is invoked and null is returned, so null does not tell
        // "not found" apart from "call failed".
        if (connectMethod != null) {
            try {
                connectMethod.invoke(mWifiManager, netId, null)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.d(
                    TAG,
                    "connectWifiByReflectMethod Android " + Build.VERSION.SDK_INT + " error!"
                )
                return null
            }
        }
        return connectMethod
    }


    /**
     * onConnected gets firstConnect on the broadcast paths and false on the Q path. onTimeOut and
     * onPasswordError come only from the timer and the receiver, which only the pre-Q and
     * suggestion paths set up; onFailed can come from every path.
     */
    interface OnCheckWifiListener {
        fun onStart()
        fun onFailed(msg: String)
        fun onConnected(first: Boolean)
        fun onPasswordError()
        fun onTimeOut()
    }
}
