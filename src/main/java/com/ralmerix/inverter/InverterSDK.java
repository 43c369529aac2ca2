/*
 * Process-wide helper that the application calls at startup. onCreate stores the application
 * context in a static field and installs the crash handler. attachBaseContext returns a context
 * whose resources use the language chosen by LanguageUtil. The shared instance is created on the
 * first getInstance call.
 */
package com.ralmerix.inverter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.ralmerix.inverter.utils.CrashHandler;
import com.ralmerix.inverter.utils.LanguageUtil;

public class InverterSDK {

    private static InverterSDK instance;

    public static Context mContext ;

    public static InverterSDK getInstance() {
        if (instance == null) {
            synchronized (InverterSDK.class){
                instance = new InverterSDK();
            }
        }
        return instance;
    }

    /**
     * Application 初始化
     * @param context
     */
    public void onCreate(Context context) {
        // mContext stays null until this runs, so anything reading it depends on onCreate having
        // been called first.
        InverterSDK.mContext = context ;
        CrashHandler.getInstance().init(context);
    }

    /**
     * 语言初始化
     * @param newBase
     */
    public Context attachBaseContext(Context newBase) {
        // A null base is handed back unchanged rather than localized.
        if (newBase != null) {
            return createConfigurationResources(newBase);
        }
        return newBase;
    }

    /**
     * Applies the saved language to the context's configuration and returns the localized context,
     * which the application attaches as its base.
     */
    private Context createConfigurationResources(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(LanguageUtil.getLanguageSetting(context));
        return context.createConfigurationContext(configuration);
    }

}
