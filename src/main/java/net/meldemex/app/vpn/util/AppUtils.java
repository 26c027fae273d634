/*
 * Reads two inputs to ad choice: the stored ad-free flag, which is false when nothing is stored,
 * and the country of the device's first configured locale.
 */
package net.meldemex.app.vpn.util;

import android.content.Context;

import net.meldemex.app.vpn.AppContext;

public class AppUtils {

    // the purchase state the app keeps; the purchase flow lies outside this package
    public static boolean isAdFree() {
        return AppContext.getPreferences().getBoolean("ad_free", false);
    }

    public static String getRegionCode(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }
}
