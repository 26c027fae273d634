/*
 * Throttles interstitial ads and hands out one shared ad unit built from cloud config. canShow
 * compares the seconds since the stored last ad time against the show or click interval, minus an
 * offset that updateAutoDelay grows with each show inside a day. resetAdDelay pulls the stored
 * time back so the next ad can come sooner. getAd reads the "ad_params_v6" config once, overwrites
 * the static intervals from it and builds an AdMediator, or a default mediator if parsing fails.
 * The nested AdUnit and AdListener2 types define the contract every provider implements.
 */
package net.meldemex.app.vpn.ads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

import net.meldemex.app.vpn.AppContext;
import net.meldemex.app.vpn.util.AppUtils;
import net.meldemex.lib.cloud.CloudService;

import org.json.JSONObject;

public class AdManager {

    /**
     * Built once by loadConfig on the first getAd call and reused after that, so later config
     * changes are not picked up.
     */
    private static AdUnit instance;

    /**
     * Intervals are in seconds; loadConfig overwrites them from the config, using these same
     * defaults when a key is absent.
     */
    public static int loadInterval = 120;
    public static int showInterval = 600;
    public static int clickInterval = 900;
    public static int delayTime = 120;

    /**
     * Seconds subtracted from the elapsed time in canShow, so a larger offset makes the next ad
     * wait longer; held only in memory, so it starts at 0 in each process.
     */
    private static int autoDelayOffset = 0;

    public static boolean canShow() {
        final SharedPreferences sp = AppContext.getPreferences();
        String lastAction = sp.getString("last_ad_action", "show");
        long lastTime = sp.getLong("last_ad_time", 0);

        long now = System.currentTimeMillis();
        long delay = (now - lastTime) / 1000;
        delay -= autoDelayOffset;

        // A missing action counts as "show"; any other stored value uses clickInterval. Example:
        // after a show 700 s ago with offset 120, 580 < 600 returns false.
        long minInterval = lastAction.equalsIgnoreCase("show") ? showInterval : clickInterval;
        return delay >= minInterval && !AppUtils.isAdFree();
    }

    /**
     * Moves the stored time back to delayTime seconds ago, and only forward from the current
     * value. With the defaults 600 and 120, the next ad then needs about 480 more seconds plus the
     * offset.
     */
    public static void resetAdDelay() {
        long now = System.currentTimeMillis();
        long offset = delayTime * 1000;
        long resetTime = now - offset;
        long lastTime = AppContext.getPreferences().getLong("last_ad_time", 0);
        if (resetTime > lastTime) {
            AppContext.getPreferences().edit().putLong("last_ad_time", resetTime).commit();
        }
    }

    /**
     * AdMediator.show calls this after each show. If more than a day has passed since the stored
     * window start, a new window begins with offset 0; otherwise a fifth of showInterval is added
     * (120 s with the default 600).
     */
    public static void updateAutoDelay() {
        long now = System.currentTimeMillis();
        long prevDelay = AppContext.getPreferences().getLong("last_ad_auto_delay", 0);
        long delta = now - prevDelay;

        if (delta > DateUtils.DAY_IN_MILLIS) {
            AppContext.getPreferences().edit().putLong("last_ad_auto_delay", now).commit();
            autoDelayOffset = 0;
        } else {
            autoDelayOffset += (showInterval / 5);
        }
    }

    /**
     * The activity is used only on the first call, when the mediator is built.
     */
    public static AdUnit getAd(Activity activity) {
        if (instance == null) {
            loadConfig(activity);
        }
        return instance;
    }

    /**
     * If the config is non-empty but has no "config" object, the parse throws and the intervals
     * keep their earlier values. Any failure still ends with a mediator built from null data.
     */
    private static void loadConfig(Activity activity) {
        try {
            String raw = CloudService.getConfig("ad_params_v6");
            if (!TextUtils.isEmpty(raw)) {
                JSONObject data = new JSONObject(raw);
                JSONObject config = data.getJSONObject("config");

                loadInterval = config.optInt("ad_load_interval", 120);
                showInterval = config.optInt("ad_show_interval", 600);
                clickInterval = config.optInt("ad_click_interval", 900);
                delayTime = config.optInt("ad_delay_time", 120);

                instance = new AdMediator(activity, data);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        if (instance == null) {
            instance = new AdMediator(activity, null);
        }
    }

    /**
     * The lifecycle hooks default to no-ops, so only units that need activity callbacks override
     * them.
     */
    public static abstract class AdUnit {

        public abstract void load();
        public abstract void show();
        public abstract boolean isLoaded();
        public abstract String getProviderName();
        public abstract void setListener(AdListener2 listener);

        public void onCreate(Activity activity) {}
        public void onStart(Activity activity) {}
        public void onResume(Activity activity) {}
        public void onPause(Activity activity) {}
        public void onDestroy(Activity activity) {}
    }

    public static interface AdListener2 {

        void onAdLoaded(AdUnit adUnit);
        void onAdFailed(AdUnit adUnit);
        void onAdClosed(AdUnit adUnit);
        void onAdClicked(AdUnit adUnit);
    }

    /**
     * Empty implementations, so a caller can override only the events it needs.
     */
    public static class AdListenerAdapter implements AdManager.AdListener2 {
        public void onAdLoaded(AdUnit adUnit) {}
        public void onAdFailed(AdUnit adUnit) {}
        public void onAdClosed(AdUnit adUnit) {}
        public void onAdClicked(AdUnit adUnit) {}
    }
}
