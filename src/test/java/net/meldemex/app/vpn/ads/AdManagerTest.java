/*
 * Checks AdManager's pacing through canShow on the simulated clock: intervals set by the config,
 * the defaults when the config fails to parse, show and click intervals, the ad-free flag,
 * resetAdDelay, and the daily auto delay. Each test starts from the defaults that AdTestSupport
 * sets.
 */
package net.meldemex.app.vpn.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import net.meldemex.app.vpn.AppContext;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystem;

public class AdManagerTest extends AdTestSupport {

    /**
     * Records an ad as shown at the current simulated time; the tests that follow count their
     * waits from this moment.
     */
    private static void lastAdNow() {
        AppContext.getPreferences().edit().putLong("last_ad_time", ShadowSystem.currentTimeMillis()).commit();
    }

    @Test
    public void cloudConfigSetsTheIntervalsAndTheProviders() throws Exception {
        install("com.facebook.katana");
        config("{\"config\": {\"ad_show_interval\": 300, \"ad_delay_time\": 60, \"mobile\": {"
                + "\"connected\": {\"default\": []}, \"disconnected\": {\"default\": [\"facebook\"]}}}}");
        AdManager.AdUnit ad = AdManager.getAd(createdActivity());
        // Pacing counts from this reset. With the config's 300 s interval and 60 s delay the wait
        // is 300 - 60 = 240 s, so canShow is false at 239 and true at 240.
        AdManager.resetAdDelay();
        ad.load();
        idle(239);
        assertFalse(AdManager.canShow());
        idle(1);
        assertTrue(AdManager.canShow());
        assertEquals(List.of("stat_1_0_0_ad_load_start facebook", "stat_1_0_0_ad_load_ok facebook"), events());
    }

    @Test
    public void brokenConfigKeepsTheDefaultsAndAdmob() throws Exception {
        config("{\"config\": ");
        AdManager.AdUnit ad = AdManager.getAd(createdActivity()); // the start counts as 120 s of the 600
        ad.load();
        // 600 - 120 = 480 s remain, so the default interval and delay still hold when the JSON
        // cannot be parsed.
        idle(479);
        assertFalse(AdManager.canShow());
        idle(1);
        assertTrue(AdManager.canShow());
        assertEquals(List.of("stat_1_0_0_ad_load_start admob", "stat_1_0_0_ad_load_ok admob"), events());
    }

    @Test
    public void showIntervalRulesAfterAShowAndClickIntervalAfterAClick() {
        AdManager.AdUnit ad = AdManager.getAd(createdActivity());
        ad.load();
        idle(1);
        ad.show();
        idle(599);
        assertFalse(AdManager.canShow());
        idle(1);
        assertTrue(AdManager.canShow());

        // A click makes the 900 s click interval count from the same show; 600 s have passed, so
        // 300 s more are needed.
        AppContext.getPreferences().edit().putString("last_ad_action", "click").commit();
        assertFalse(AdManager.canShow());
        idle(300);
        assertTrue(AdManager.canShow());

        ad.load();
        idle(1);
        ad.show(); // the day's second ad: the show interval again, plus a fifth of it
        idle(720);
        assertTrue(AdManager.canShow());
    }

    @Test
    public void adFreeUserGetsNoAd() {
        assertTrue(AdManager.canShow());
        AppContext.getPreferences().edit().putBoolean("ad_free", true).commit();
        assertFalse(AdManager.canShow());
    }

    @Test
    public void resetAdDelayNeverMovesTheLastAdBack() {
        lastAdNow();
        AdManager.resetAdDelay();
        // Had the reset moved the last ad back by the 120 s delay, 480 s would have been enough;
        // canShow stays false instead.
        idle(480);
        assertFalse(AdManager.canShow());
    }

    @Test
    public void autoDelayAddsAFifthOfTheShowIntervalPerAdOfTheDay() {
        // After two calls the wait following an ad is 600 + 600 / 5 = 720 s.
        AdManager.updateAutoDelay();
        AdManager.updateAutoDelay();
        lastAdNow();
        idle(719);
        assertFalse(AdManager.canShow());
        idle(1);
        assertTrue(AdManager.canShow());

        idle(24 * 3600);
        AdManager.updateAutoDelay(); // a new day starts without the added delay
        lastAdNow();
        idle(600);
        assertTrue(AdManager.canShow());
    }
}
