/*
 * Helpers that reach Android services, mostly through the shared InverterSDK.mContext rather than
 * a passed-in context. They cover the soft keyboard, screen size by orientation, the location
 * setting, a reflective font swap, and a first-run timestamp in the default shared preferences.
 * isAppExpired builds on getInstallTime and setInstallTime: the first call stores the current
 * time, and later calls measure the time elapsed since then.
 */
package com.ralmerix.inverter.utils

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Point
import android.graphics.Typeface
import android.preference.PreferenceManager
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.ralmerix.inverter.InverterSDK

object SystemUtils {
    // 打开键盘
    fun OpenKeyboard(vView: View) {
        // Needs InverterSDK.mContext to be set, because the result is cast to a non-null
        // InputMethodManager.
        val imm = InverterSDK.mContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(vView, 0)
    }

    // 关闭键盘
    fun CloseKeyboard(activity: Activity?) {
        activity?.run {
            // Does nothing unless the activity has a focused view, whose window token is used to
            // hide the keyboard.
            currentFocus?.let {
                val imm = InverterSDK.mContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(it.applicationWindowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }

    //获取屏幕尺寸
    fun GetScreenSize(nOrientation: Int): Point {
        val nWidth: Int = InverterSDK.mContext?.resources?.displayMetrics?.widthPixels ?: 0
        val nHeight: Int = InverterSDK.mContext?.resources?.displayMetrics?.heightPixels ?: 0
        val MaxSize = Point()
        // With a 1080x2340 display, landscape gives (2340, 1080) and any other orientation value
        // gives (1080, 2340); with no context both sides are 0.
        if (nOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            MaxSize.x = Math.max(nWidth, nHeight)
            MaxSize.y = Math.min(nWidth, nHeight)
        } else {
            MaxSize.x = Math.min(nWidth, nHeight)
            MaxSize.y = Math.max(nWidth, nHeight)
        }
        return MaxSize
    }

    //检测定位是否开启
    fun isLocationEnabled(): Boolean {
        var locationMode = 0
            try {
                locationMode = Settings.Secure.getInt(
                    InverterSDK.mContext?.contentResolver,
                    Settings.Secure.LOCATION_MODE
                )
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
                // A missing LOCATION_MODE setting is treated as disabled.
                return false
            }

        // Every mode other than off counts as enabled.
        return locationMode != Settings.Secure.LOCATION_MODE_OFF
    }

    //设置app的字体
    fun replaceSystemDefaultFont(context: Context, fontPath: String) {
        // Only the static MONOSPACE field is replaced, so only text using that typeface picks up
        // the asset font.
        replaceTypefaceField("MONOSPACE", createTypeface(context, fontPath))
    }

    private fun createTypeface(context: Context, fontPath: String): Typeface {
        return Typeface.createFromAsset(context.assets, fontPath)
    }

    private fun replaceTypefaceField(fieldName: String, value: Any?) {
        try {
            val typefaceField = Typeface::class.java.getDeclaredField(fieldName)
            typefaceField.isAccessible = true
            // Null is passed as the receiver because the field is static.
            typefaceField.set(null, value)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    // 缓存安裝时间的 Key
    private val INSTALL_TIME_KEY = "install_time"

    /**
     * 获取安装时间
     */
    fun getInstallTime(context: Context): Long {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // -1 means no time has been stored yet.
        return prefs.getLong(INSTALL_TIME_KEY, -1L)
    }

    /**
     * 设置安装时间，缓存起来
     */
    fun setInstallTime(context: Context) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = prefs.edit()
        editor.putLong(INSTALL_TIME_KEY, System.currentTimeMillis())
        // apply() writes to disk asynchronously, but the new value is readable from these
        // preferences at once.
        editor.apply()
    }

    /**
     * 检查 App 是否超时
     */
    fun isAppExpired(context: Context): Boolean {
        // 如果没有缓存安装时间，则是第一次安装，设置安装时间并返回 false
        val installTime = getInstallTime(context)
        if (installTime == -1L) {
            setInstallTime(context)
            return false
        }
        // 否则比较当前时间和安装时间的差距，如果超过 7 天则返回 true，否则返回 false
        val currentTime = System.currentTimeMillis()
        // 7 days is 604,800,000 ms; the comparison is strict, so exactly 7 days after install is
        // not yet expired.
        return (currentTime - installTime) > (7 * 24 * 60 * 60 * 1000L)
    }

}
