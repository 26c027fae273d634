// Stand-in for the maker's OpenVPN service, whose tunnel is not rebuilt here:
// it tells the device's real VPN state as ConnectivityManager reports it.
package net.meldemex.lib.openvpn;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import net.meldemex.app.vpn.AppContext;

public class OpenVpnService {

    public static boolean isConnected() {
        ConnectivityManager cm = AppContext.getContext().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }
}
