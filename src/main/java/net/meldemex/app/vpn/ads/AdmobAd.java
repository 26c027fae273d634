/*
 * Wraps a Google Mobile Ads InterstitialAd as an AdUnit. One constructor reads the ad unit id from
 * the "admob" section of the "ad_params_v6" config, and the other takes it directly. Both attach
 * the same listener, which logs each ad event to CloudService and passes load, failure, click and
 * close events to the AdListener2 set through setListener. load does nothing when an ad is already
 * ready, and show does nothing when none is.
 */
package net.meldemex.app.vpn.ads;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import net.meldemex.app.vpn.ads.AdManager.AdListener2;
import net.meldemex.app.vpn.ads.AdManager.AdUnit;
import net.meldemex.lib.cloud.CloudService;

import org.json.JSONObject;

class AdmobAd extends AdUnit {

    /**
     * Static, so an id read by the first constructor stays for later instances built with it; the
     * two-argument constructor never changes it.
     */
    private static String adUnitId = "YOUR_ADMOB_AD_UNIT_ID";

    private Context context;
    private InterstitialAd interstitial;
    private AdListener2 listener;

    public AdmobAd(Context context) {
        this.context = context;

        String raw = CloudService.getConfig("ad_params_v6");
        if (!TextUtils.isEmpty(raw)) {
            try {
                JSONObject data = new JSONObject(raw);
                adUnitId = data.getJSONObject("admob").getString("ad_id");
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        // The ad object gets the application context, while the stored context is used for event
        // logging.
        interstitial = new InterstitialAd(context.getApplicationContext());
        interstitial.setAdUnitId(adUnitId);
        interstitial.setAdListener(adListener);
    }

    public AdmobAd(Context context, String adId) {
        this.context = context;
        interstitial = new InterstitialAd(context.getApplicationContext());
        interstitial.setAdUnitId(adId);
        interstitial.setAdListener(adListener);
    }

    public void setListener(AdListener2 listener) {
        this.listener = listener;
    }

    @Override
    public void load() {
        // Only a ready ad is detected here; no in-flight flag is kept, unlike FacebookAd.
        if (!interstitial.isLoaded()) {
            interstitial.loadAd(buildRequest(context));

            CloudService.logEvent(context, "stat_1_0_0_ad_load_start", getProviderName());
        }
    }

    public void show() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    public boolean isLoaded() {
        return interstitial.isLoaded();
    }

    @Override
    public String getProviderName() {
        return "admob";
    }

    /**
     * Builds a plain request that registers the emulator and one more device id as test devices.
     */
    private static AdRequest buildRequest(Context context) {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        builder.addTestDevice("YOUR_TEST_DEVICE_ID");
        return builder.build();
    }

    /**
     * Field initializers run before constructor bodies, so this is non-null when setAdListener
     * receives it. The null checks cover a listener that was never set.
     */
    private AdListener adListener = new AdListener() {

        public void onAdFailedToLoad(int errorCode) {
            CloudService.logEvent(context, "stat_1_0_0_ad_load_error", getProviderName());
            if (listener != null) {
                listener.onAdFailed(AdmobAd.this);
            }
        }

        public void onAdLoaded() {
            CloudService.logEvent(context, "stat_1_0_0_ad_load_ok", getProviderName());
            if (listener != null) {
                listener.onAdLoaded(AdmobAd.this);
            }
        }

        public void onAdOpened() {
            CloudService.logEvent(context, "stat_1_0_0_ad_show", getProviderName());
        }

        // Leaving the app after tapping the ad is reported as a click.
        public void onAdLeftApplication() {//click ad
            CloudService.logEvent(context, "stat_1_0_0_ad_click", getProviderName());
            if (listener != null) {
                listener.onAdClicked(AdmobAd.this);
            }
        }

        public void onAdClosed() {
            CloudService.logEvent(context, "stat_1_0_0_ad_close", getProviderName());
            if (listener != null) {
                listener.onAdClosed(AdmobAd.this);
            }
        }
    };
}
