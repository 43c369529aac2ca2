package com.ralmerix.inverter.utils

import android.content.Context
import java.util.Locale

object LanguageUtil {

    /**
     * The app stores no language choice of its own, so this is the system default locale.
     */
    @JvmStatic
    fun getLanguageSetting(context: Context?): Locale {
        return Locale.getDefault()
    }
}
