/*
 * Combines several ad units into one, with a primary list used while the VPN is connected and a
 * fallback list used otherwise. The constructor fills the lists from the config's "mediation"
 * section or from per-network, per-region lists of provider names, and makes sure each list holds
 * at least one AdMob unit. load posts a LoadTask chain on the main thread that starts one unit
 * every 20 seconds until an earlier unit reports loaded. show displays the first loaded unit of
 * the active list and records the time for AdManager.canShow. Listeners and lifecycle calls go to
 * every unit held in adsByType.
 */
package net.meldemex.app.vpn.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.meldemex.app.vpn.AppContext;
import net.meldemex.app.vpn.ads.AdManager.AdUnit;
import net.meldemex.app.vpn.util.AppUtils;
import net.meldemex.lib.cloud.CloudService;
import net.meldemex.lib.openvpn.OpenVpnService;
import net.meldemex.lib.util.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdMediator extends AdManager.AdUnit {

    private Activity activity;
    /**
     * The two lists may hold the same AdUnit object, because getAd caches units by type.
     */
    private List<AdUnit> primaryAds;
    private List<AdUnit> fallbackAds;
    /**
     * Keyed by upper-cased provider name, plus "mediation_connected" and "mediation_disconnected"
     * for units given in the config. Only units in this map receive listeners and lifecycle calls.
     */
    private Map<String, AdUnit> adsByType;
    /**
     * True while a LoadTask chain is pending; it keeps load from starting a second chain.
     */
    private boolean loading;

    public AdMediator(Activity activity, JSONObject data) {
        this.activity = activity;

        primaryAds = new ArrayList<>();
        fallbackAds = new ArrayList<>();
        adsByType = new HashMap<>();

        if (data != null) {
            loadMediation(data);
        }

        // With null data or a failed parse, both lists end up holding the same cached ADMOB unit.
        if (primaryAds.size() == 0) {
            primaryAds.add(getAd(AdType.ADMOB.toString()));
        }

        if (fallbackAds.size() == 0) {
            fallbackAds.add(getAd(AdType.ADMOB.toString()));
        }
    }

    /**
     * Uses the array under the device's region code, or under "default" when that key is absent. A
     * null result makes the loops in loadMediation throw, and the exception is caught there.
     */
    private JSONArray getAdIdsFor(JSONObject config) {
        String regionCode = AppUtils.getRegionCode(activity);
        return config.has(regionCode) ? config.optJSONArray(regionCode) :
                config.optJSONArray("default");
    }

    /**
     * Type strings are matched case-insensitively, so "admob" and "ADMOB" return the same
     * instance.
     */
    private AdUnit getAd(String type) {
        type = type.toUpperCase(Locale.US);
        if (!adsByType.containsKey(type)) {
            adsByType.put(type, createAd(type));
        }
        return adsByType.get(type);
    }

    /**
     * Unknown names such as "unity" make valueOf throw, and an AdMob unit is built instead.
     */
    private AdUnit createAd(String adType) {
        AdType type;
        AdUnit ad;

        try {
            type = AdType.valueOf(adType.toUpperCase(Locale.US));
        } catch (Throwable ex) {
            ex.printStackTrace();
            type = AdType.ADMOB;
        }

        switch (type) {
            case ADMOB:
                ad = new AdmobAd(activity);
                break;
            case FACEBOOK:
                ad = new FacebookAd(activity);
                break;
            default:
                ad = new AdmobAd(activity);
        }

        return ad;
    }

    /**
     * The mediation section adds at most one AdMob unit per list, each with its own ad id. If both
     * lists got one, the per-network lists are skipped; otherwise their units are appended. A
     * missing "wifi"/"mobile", "connected" or "disconnected" key throws and is caught, keeping
     * whatever was added so far.
     */
    private void loadMediation(JSONObject rootData) {
        try {
            JSONObject data = rootData.getJSONObject("config");

            JSONObject mediation = data.optJSONObject("mediation");
            if (mediation != null && mediation.length() > 0) {
                JSONObject connectedMediation = mediation.optJSONObject("connected");
                if (connectedMediation != null) {
                    if (connectedMediation.has("admob")) {
                        primaryAds.add(new AdmobAd(activity, connectedMediation.getString("admob")));
                        // get(0) is the unit just added, because the lists start empty here.
                        adsByType.put("mediation_connected", primaryAds.get(0));
                    }
                }

                JSONObject disconnectedMediation = mediation.optJSONObject("disconnected");
                if (disconnectedMediation != null) {
                    if (disconnectedMediation.has("admob")) {
                        fallbackAds.add(new AdmobAd(activity, disconnectedMediation.getString("admob")));
                        adsByType.put("mediation_disconnected", fallbackAds.get(0));
                    }
                }

                if (primaryAds.size() > 0 && fallbackAds.size() > 0) {
                    return;
                }
            }

            // The connection type is read only once, while the mediator is being built.
            JSONObject networkConfig = data.getJSONObject(DeviceUtils.isWifi(activity) ? "wifi" : "mobile");
            JSONObject connectedConfig = networkConfig.getJSONObject("connected");
            JSONObject disconnectedConfig = networkConfig.getJSONObject("disconnected");

            JSONArray connectedItems = getAdIdsFor(connectedConfig);
            JSONArray disconnectedItems = getAdIdsFor(disconnectedConfig);

            for (int i = 0; i < connectedItems.length(); i ++) {
                String item = connectedItems.getString(i);
                primaryAds.add(getAd(item));
            }

            for (int i = 0; i < disconnectedItems.length(); i ++) {
                String item = disconnectedItems.getString(i);
                fallbackAds.add(getAd(item));
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The list is chosen from the VPN state at each call, so isLoaded and show may look at a
     * different list than the one a running LoadTask captured.
     */
    private List<AdUnit> getActiveAds() {
        return OpenVpnService.isConnected() ? primaryAds : fallbackAds;
    }

    @Override
    public boolean isLoaded() {
        for (AdUnit adUnit : getActiveAds()) {
            if (adUnit.isLoaded()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void load() {
        // Does nothing while a chain is running or when an active unit is already loaded.
        if (!loading && !isLoaded()) {
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new LoadTask(0));//start from head
        }
    }

    @Override
    public void show() {
        // Tries units in list order; if one throws, the error is logged and the next loaded unit
        // is tried. Nothing is recorded when no unit is loaded.
        for (AdUnit adUnit : getActiveAds()) {
            if (!adUnit.isLoaded()) {
                continue;
            }

            try {
                adUnit.show();
                AdManager.updateAutoDelay();
                // Stores the time and action that AdManager.canShow reads; commit writes them
                // synchronously.
                AppContext.getPreferences().edit().putLong("last_ad_time", System.currentTimeMillis()).putString("last_ad_action", "show").commit();
                return;
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            CloudService.logEvent(activity, "stat_2_3_8_ad_show_error", adUnit.getProviderName());
        }
    }

    @Override
    public String getProviderName() {
        return "AdList";
    }

    /**
     * Every unit in either list is also in adsByType, so all of them get the listener.
     */
    @Override
    public void setListener(AdManager.AdListener2 listener) {
        for (AdUnit adUnit : adsByType.values()) {
            adUnit.setListener(listener);
        }
    }

    @Override
    public void onCreate(Activity activity) {
        for (AdUnit adUnit : adsByType.values()) {
            adUnit.onCreate(activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        for (AdUnit adUnit : adsByType.values()) {
            adUnit.onStart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        for (AdUnit adUnit : adsByType.values()) {
            adUnit.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        for (AdUnit adUnit : adsByType.values()) {
            adUnit.onPause(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        for (AdUnit adUnit : adsByType.values()) {
            adUnit.onDestroy(activity);
        }
    }

    /**
     * Each task handles one index and schedules a task for the next index; it keeps the active
     * list captured when it was built.
     */
    private class LoadTask implements Runnable {

        private int index;
        private List<AdUnit> ads;

        public LoadTask(int index) {
            this.index = index;
            this.ads = getActiveAds();
            // Setting the flag when the task is built marks the chain busy before it runs.
            loading = true;
        }

        public void run() {
            // Turns false when the chain ends, which lets a later load start a new chain.
            loading = loadNext();
        }

        private boolean loadNext() {
            if (ads == null || index >= ads.size()) {
                return false;
            }

            // stop the chain once an earlier ad is ready
            for (int i = 0; i < index; i ++) {
                AdUnit ad = ads.get(i);
                if (ad.isLoaded()) {
                    return false;
                }
                // Earlier units that are still not loaded are retried, and tryLoad's interval
                // check limits how often they are requested. Example: at index 2, units 0 and 1
                // are checked before unit 2 is started.
                tryLoad(ad);
            }

            AdUnit currentAd = ads.get(index);
            if (!currentAd.isLoaded()) {
                tryLoad(currentAd);
            }

            Handler handler = new Handler(Looper.getMainLooper());
            // The next unit is tried 20 seconds later, unless the check above ends the chain
            // first.
            handler.postDelayed(new LoadTask(index + 1), 20L * 1000L);

            return true;
        }

        /**
         * Rate-limited per provider name, so two AdMob units with different ids share one
         * timestamp key. With loadInterval 120, a unit whose load started 100 s ago is skipped.
         * The time is saved only when load() returns without throwing.
         */
        private boolean tryLoad(AdUnit adUnit) {
            String key = "last_load_interstitial_ad_time_" + adUnit.getProviderName();
            long lastLoadTime = AppContext.getPreferences().getLong(key, 0);

            if (System.currentTimeMillis() - lastLoadTime > AdManager.loadInterval * 1000) {
                try {
                    adUnit.load();
                    AppContext.getPreferences().edit().putLong(key, System.currentTimeMillis()).commit();
                    return true;
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
                CloudService.logEvent(activity, "stat_1_0_0_ad_load_error", adUnit.getProviderName());
            }
            return false;
        }
    }

    /**
     * Names accepted in the config lists, matched after upper-casing.
     */
    private static enum AdType {
        ADMOB,
        FACEBOOK,
    }
}
