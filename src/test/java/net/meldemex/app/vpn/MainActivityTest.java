/*
 * Checks MainActivity's pacing end to end with the config copied from stubs/cloud. The first
 * resume loads an ad but holds it back, and a resume after the startup wait shows it; the close
 * then starts the next load.
 */
package net.meldemex.app.vpn;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import net.meldemex.app.vpn.ads.AdTestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AdTestSupport {

    @Test
    public void startLoadsAnAdShowsItOncePacingAllowsAndLoadsTheNext() throws Exception {
        Files.copy(Paths.get("stubs/cloud/ad_params_v6.json"), cloud.getRoot().toPath().resolve("ad_params_v6.json"));
        // canShow is still false right after onCreate's reset, so onResume loads instead of
        // showing.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        idle(60);
        assertEquals(List.of("stat_1_0_0_ad_load_start admob", "stat_1_0_0_ad_load_ok admob"), events());

        idle(8 * 60); // the start left 8 of the show interval's 10 minutes to wait
        // At 60 + 480 = 540 s the wait is over, so this resume finds the loaded ad and shows it,
        // and onAdClosed then loads another.
        app.pause().resume();
        idle(60);
        assertEquals(List.of("stat_1_0_0_ad_load_start admob", "stat_1_0_0_ad_load_ok admob",
                "stat_1_0_0_ad_show admob", "stat_1_0_0_ad_close admob",
                "stat_1_0_0_ad_load_start admob", "stat_1_0_0_ad_load_ok admob"), events());
    }
}
