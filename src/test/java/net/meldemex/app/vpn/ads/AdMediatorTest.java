/*
 * Checks how AdMediator picks providers from the JSON config. The VPN state picks the connected or
 * disconnected branch, the network type picks wifi or mobile, and the locale's country picks a
 * list over default. Unknown names become admob, and a load chain stops at the first provider that
 * loads, skipping one loaded within the load interval. A mediation block gives AdMob unit ids for
 * both VPN states.
 */
package net.meldemex.app.vpn.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.NetworkCapabilities;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AdMediatorTest extends AdTestSupport {

    /** Loads a mediator built from the config and tells which provider's ad was loaded. */
    private static String loadedProvider(String config) throws Exception {
        // The events list grows across calls, so the last entry is the one this load produced; an
        // empty log makes get(-1) throw.
        AdMediator mediator = new AdMediator(createdActivity(), new JSONObject(config));
        mediator.load();
        idle(AdManager.loadInterval + 1);
        List<String> events = events();
        return events.get(events.size() - 1);
    }

    @Test
    public void vpnStateChoosesTheConnectedOrDisconnectedList() throws Exception {
        install("com.facebook.katana");
        config("{\"config\": {\"mobile\": {\"connected\": {\"default\": [\"facebook\"]},"
                + " \"disconnected\": {\"default\": [\"admob\"]}}}}");
        AdManager.AdUnit ad = AdManager.getAd(createdActivity());
        // Cellular plus VPN makes OpenVpnService.isConnected true, so the connected list, which
        // holds facebook, is used.
        network(NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_VPN);
        ad.load();
        idle(40);
        network(NetworkCapabilities.TRANSPORT_CELLULAR);
        // After the VPN goes down, the test expects the ad loaded for the connected state to stop
        // counting as loaded.
        assertFalse(ad.isLoaded());
        ad.load();
        idle(40);
        assertEquals(List.of("stat_1_0_0_ad_load_start facebook", "stat_1_0_0_ad_load_ok facebook",
                "stat_1_0_0_ad_load_start admob", "stat_1_0_0_ad_load_ok admob"), events());
    }

    @Test
    public void networkTypeAndRegionChooseTheListAndUnknownProvidersFallBackToAdmob() throws Exception {
        install("com.facebook.katana");
        String config = "{\"config\": {\"wifi\": {\"connected\": {\"default\": []}, \"disconnected\":"
                + " {\"US\": [\"facebook\"], \"default\": [\"admob\"]}}, \"mobile\": {\"connected\": {\"default\": []},"
                + " \"disconnected\": {\"default\": [\"nosuch\", \"facebook\"]}}}}";
        // The default network is mobile without VPN. nosuch falls back to admob, which loads, so
        // facebook is never tried.
        assertEquals("stat_1_0_0_ad_load_ok admob", loadedProvider(config));
        network(NetworkCapabilities.TRANSPORT_WIFI);
        // On Wi-Fi, Robolectric's default en-US locale gives country US, which picks facebook over
        // default.
        assertEquals("stat_1_0_0_ad_load_ok facebook", loadedProvider(config));
        RuntimeEnvironment.setQualifiers("fr-rFR");
        // FR has no list of its own, so the default list, admob, applies.
        assertEquals("stat_1_0_0_ad_load_ok admob", loadedProvider(config));
    }

    @Test
    public void loadChainStopsOnceLoadedSkipsRecentProvidersAndShowsTheFirstLoaded() throws Exception {
        install("com.facebook.katana");
        AdMediator mediator = new AdMediator(createdActivity(), new JSONObject(mobileList("\"admob\", \"facebook\"")));
        mediator.load();
        idle(60);
        assertEquals(List.of("stat_1_0_0_ad_load_start admob", "stat_1_0_0_ad_load_ok admob"), events());

        mediator.show();
        idle(1);
        mediator.load(); // AdMob was loaded within the load interval: Facebook is next
        idle(60);
        mediator.show();
        idle(1);
        assertEquals(List.of("stat_1_0_0_ad_load_start admob", "stat_1_0_0_ad_load_ok admob",
                "stat_1_0_0_ad_show admob", "stat_1_0_0_ad_close admob",
                "stat_1_0_0_ad_load_start facebook", "stat_1_0_0_ad_load_ok facebook",
                "stat_1_0_0_ad_show facebook", "stat_1_0_0_ad_close facebook"), events());
    }

    @Test
    public void mediationAdmobIdsServeBothVpnStatesAndHearTheListener() throws Exception {
        AdMediator mediator = new AdMediator(createdActivity(), new JSONObject("{\"config\": {\"mediation\": "
                + "{\"connected\": {\"admob\": \"unit-1\"}, \"disconnected\": {\"admob\": \"unit-2\"}}}}"));
        mediator.setListener(recorder);
        mediator.load();
        idle(AdManager.loadInterval + 1);
        // The second load runs with the VPN connected, so each branch's unit id leads to one admob
        // load that the recorder hears.
        network(NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_VPN);
        mediator.load();
        idle(1);
        assertEquals(List.of("loaded admob", "loaded admob"), heard);
    }
}
