/*
 * Answers two device questions for the ad code: whether the active network carries Wi-Fi, and
 * whether a package is installed.
 */
package net.meldemex.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

public class DeviceUtils {

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // Without reported capabilities the answer is false, so only a network known to carry
        // Wi-Fi counts.
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // A missing package surfaces as NameNotFoundException, which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }
}
