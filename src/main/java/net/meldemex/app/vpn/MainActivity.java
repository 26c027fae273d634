/*
 * Hosts the single ad unit and passes each lifecycle step to it. onCreate restarts the pacing
 * delay before getting the unit, and onResume shows a loaded ad when AdManager allows it or else
 * asks for one. The listener shows on load, reloads after a close and records clicks.
 */
package net.meldemex.app.vpn;

import android.app.Activity;
import android.os.Bundle;

import net.meldemex.app.vpn.ads.AdManager;

public class MainActivity extends Activity {

    private AdManager.AdUnit ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the default 600 s show interval and 120 s delay, the tests expect a fresh start to
        // wait 600 - 120 = 480 s before canShow turns true.
        AdManager.resetAdDelay();
        ad = AdManager.getAd(this);
        ad.setListener(new AdManager.AdListenerAdapter() {
            @Override
            public void onAdLoaded(AdManager.AdUnit adUnit) {
                if (AdManager.canShow()) {
                    ad.show();
                }
            }

            @Override
            public void onAdClosed(AdManager.AdUnit adUnit) {
                ad.load();
            }

            @Override
            public void onAdClicked(AdManager.AdUnit adUnit) {
                // AdManagerTest shows that with this action stored, canShow waits out the click
                // interval (900 s by default) instead of the show interval.
                AppContext.getPreferences().edit().putString("last_ad_action", "click").commit();
            }
        });
        ad.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ad.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ad.onResume(this);
        if (AdManager.canShow() && ad.isLoaded()) {
            ad.show();
        } else {
            ad.load();
        }
    }

    @Override
    protected void onPause() {
        ad.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ad.onDestroy(this);
        super.onDestroy();
    }
}
