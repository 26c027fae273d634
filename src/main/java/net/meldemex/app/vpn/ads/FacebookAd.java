/*
 * Wraps an Audience Network InterstitialAd as an AdUnit, reading its placement id from the
 * "facebook" section of the "ad_params_v6" config. A request is made only when no ad is ready, no
 * request is pending and one of two Facebook apps is installed. A loading flag, set in load and
 * cleared by the listener, blocks duplicate requests. The listener logs each event to CloudService
 * and passes it on to the AdListener2.
 */
package net.meldemex.app.vpn.ads;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import net.meldemex.app.vpn.AppContext;
import net.meldemex.app.vpn.ads.AdManager.AdListener2;
import net.meldemex.app.vpn.ads.AdManager.AdUnit;
import net.meldemex.lib.cloud.CloudService;
import net.meldemex.lib.util.DeviceUtils;

import org.json.JSONObject;

public class FacebookAd extends AdUnit {

    /**
     * Static like AdmobAd's id, so a value read once stays for later instances.
     */
    private static String placementId = "YOUR_FACEBOOK_PLACEMENT_ID";

    private Context context;
    private InterstitialAd facebookAd;
    private AdListener2 listener;
    /**
     * Set by load and by show, and cleared on load, error or dismissal. After show it stays true
     * until the ad is dismissed, so load cannot start a request while the ad is on screen.
     */
    private boolean loading;

    public FacebookAd(Context context) {
        this.context = context;

        String raw = CloudService.getConfig("ad_params_v6");
        if (!TextUtils.isEmpty(raw)) {
            try {
                JSONObject data = new JSONObject(raw);
                placementId = data.getJSONObject("facebook").getString("ad_id");
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        // The ad object keeps the id value current at this moment; later changes to the static
        // field do not affect it.
        facebookAd = new InterstitialAd(context, placementId);
        facebookAd.setAdListener(adListener);

        // Registers the test device hash each time a FacebookAd is built.
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
    }

    @Override
    public void setListener(AdListener2 listener) {
        this.listener = listener;
    }

    @Override
    public void load() {
        // Without either app installed, load does nothing and isLoaded stays false, so the
        // mediator's chain moves on to the next unit after its delay.
        if (!facebookAd.isAdLoaded() && !loading && isFacebookInstalled()) {
            loading = true;
            facebookAd.loadAd();
            CloudService.logEvent(context, "stat_1_0_0_ad_load_start", getProviderName());
        }
    }

    @Override
    public void show() {
        if (facebookAd.isAdLoaded()) {
            facebookAd.show();
            loading = true;
        }
    }

    @Override
    public boolean isLoaded() {
        return facebookAd.isAdLoaded();
    }

    @Override
    public String getProviderName() {
        return "facebook";
    }

    /**
     * Initialized before the constructor body, so the listener is non-null when setAdListener
     * receives it.
     */
    private InterstitialAdListener adListener = new InterstitialAdListener() {

        public void onAdClicked(Ad ad) {
            CloudService.logEvent(context, "stat_1_0_0_ad_click", getProviderName());
            if (listener != null) {
                listener.onAdClicked(FacebookAd.this);
            }
        }

        public void onError(Ad ad, AdError error) {
            loading = false;
            CloudService.logEvent(context, "stat_1_0_0_ad_load_error", getProviderName());
            if (listener != null) {
                listener.onAdFailed(FacebookAd.this);
            }
        }

        public void onAdLoaded(Ad ad) {
            loading = false;
            CloudService.logEvent(context, "stat_1_0_0_ad_load_ok", getProviderName());
            if (listener != null) {
                listener.onAdLoaded(FacebookAd.this);
            }
        }

        public void onInterstitialDisplayed(Ad ad) {
            CloudService.logEvent(context, "stat_1_0_0_ad_show", getProviderName());
        }

        public void onInterstitialDismissed(Ad ad) {
            loading = false;
            CloudService.logEvent(context, "stat_1_0_0_ad_close", getProviderName());
            if (listener != null) {
                listener.onAdClosed(FacebookAd.this);
            }
        }
    };

    /**
     * Returns true if either of two package names is installed, checked through the application
     * context.
     */
    public static boolean isFacebookInstalled() {
        return DeviceUtils.isAppInstalled(AppContext.getContext(), "com.facebook.katana") ||
                DeviceUtils.isAppInstalled(AppContext.getContext(), "com.facebook.orca");
    }
}
