// Stand-in for the Facebook Audience Network SDK (not rebuilt here): it serves a blank interstitial.
// Loading succeeds on the main looper; show() of a loaded ad clears it, then displays and dismisses it.
// Clicks come only from the person, so none is made here.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        // the blank ad is the same for every placement
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // Never reports a failure, unlike the SDK, which calls onError when a load fails.
        handler.post(() -> {
            loaded = true;
            listener.onAdLoaded(this);
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        // Dismisses right after display; the SDK waits for the person to close the ad.
        handler.post(() -> {
            listener.onInterstitialDisplayed(this);
            listener.onInterstitialDismissed(this);
        });
    }
}
