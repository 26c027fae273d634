/*
 * Checks a single AdUnit from AdManager. The admob path logs load, show and close and tells the
 * listener, and facebook loads only once a Facebook app package is installed.
 */
package net.meldemex.app.vpn.ads;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class AdUnitsTest extends AdTestSupport {

    private AdManager.AdUnit adWithListener() {
        AdManager.AdUnit ad = AdManager.getAd(createdActivity());
        ad.setListener(recorder);
        return ad;
    }

    @Test
    public void admobLoadsAndShowsTellingTheListener() {
        AdManager.AdUnit ad = adWithListener();
        ad.load();
        idle(1);
        ad.show();
        idle(1);
        assertEquals(List.of("stat_1_0_0_ad_load_start admob", "stat_1_0_0_ad_load_ok admob",
                "stat_1_0_0_ad_show admob", "stat_1_0_0_ad_close admob"), events());
        assertEquals(List.of("loaded admob", "closed admob"), heard);
    }

    @Test
    public void facebookLoadsOnlyWhileAFacebookAppIsInstalled() throws Exception {
        config(mobileList("\"facebook\""));
        AdManager.AdUnit ad = adWithListener();
        ad.load();
        // With no Facebook package present, the load logs no event at all, even after the load
        // interval.
        idle(AdManager.loadInterval + 1);
        assertEquals(List.of(), events());

        install("com.facebook.orca");
        ad.load();
        idle(1);
        ad.show();
        // Waits past the load interval, because AdMediatorTest shows that a provider loaded within
        // it is skipped.
        idle(AdManager.loadInterval + 1);
        ad.load(); // a shown ad does not hold up the next
        idle(1);
        assertEquals(List.of("stat_1_0_0_ad_load_start facebook", "stat_1_0_0_ad_load_ok facebook",
                "stat_1_0_0_ad_show facebook", "stat_1_0_0_ad_close facebook",
                "stat_1_0_0_ad_load_start facebook", "stat_1_0_0_ad_load_ok facebook"), events());
        assertEquals(List.of("loaded facebook", "closed facebook", "loaded facebook"), heard);
    }
}
