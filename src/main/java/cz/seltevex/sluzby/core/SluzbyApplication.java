/*
 * Application subclass that sets up DBFlow, keeps the application context in a static field for
 * code without its own Context, and records the app's version code at start. It also resolves the
 * firm id, using the firm_id resource when it is not -1 and otherwise the value saved through
 * PrefManager, and stores the last push message in the default shared preferences.
 */
package cz.seltevex.sluzby.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.raizlabs.android.dbflow.config.FlowLog;
import com.raizlabs.android.dbflow.config.FlowManager;

public class SluzbyApplication extends Application {

    private static Context mContext;
    private static String lastPushMessage;

    public static int versionCode;

    @Override
    public void onCreate() {
        super.onCreate();

        FlowManager.init(this);
        FlowLog.setMinimumLoggingLevel(FlowLog.Level.V);


        // Every static accessor here and all of PrefManager read this field, so they get null or
        // throw until onCreate has run.
        mContext = getApplicationContext();

        try {
            versionCode = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException pe) {
            // Falls back to 1 when the package info lookup fails.
            versionCode = 1;
        }
    }


    public static boolean isMiniApp(){
        return mContext.getResources().getInteger(R.integer.firm_id) != -1;
    }

    public static int getFirmId(){
        return mContext.getResources().getInteger(R.integer.firm_id) != -1 ?
                mContext.getResources().getInteger(R.integer.firm_id) :
                PrefManager.getFirmId();
    }

    public static String getConfigUrl(){
        return PrefManager.getConfigUrl();
    }

    public static Context getContext() {
        return mContext;
    }


    /**
     * zapouzdreni stavu notifikace a prchozi push
     */

    public static String getLastPushMessage() {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getString("lst_notif", "");
    }

    public static void setLastPushMessage(String message) {
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("lst_notif", message).commit();
    }

    public static void clearLastPushMessage() {
        setLastPushMessage("");
    }

}
