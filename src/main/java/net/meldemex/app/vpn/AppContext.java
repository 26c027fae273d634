/*
 * Keeps the running Application in a static so code without a Context, such as AppUtils and the ad
 * code, can reach it and its default preferences; instance stays null until onCreate has run.
 */
package net.meldemex.app.vpn;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppContext extends Application {

    private static AppContext instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }

    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(instance);
    }
}
