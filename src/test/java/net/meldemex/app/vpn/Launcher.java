/*
 * Drives MainActivity through a simulated session. setup runs create, start and resume. Each later
 * minute a pause and resume reruns onResume's show-or-load step, and idleFor advances the clock
 * while running the ad callbacks posted to the main looper.
 */
package net.meldemex.app.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric, its host here: the launcher activity from the manifest, then the main
 * looper on a simulated clock for launch.minutes minutes, the person coming back to the app each minute.
 * Run with: mvn -q test -Dtest=Launcher -Dcloud.config.dir=stubs/cloud -Dlaunch.minutes=30
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() {
        ShadowLog.stream = System.out;
        // Starts the simulated clock at real wall time, so the daily auto delay that AdManagerTest
        // checks sees a real day.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        int minutes = Integer.getInteger("launch.minutes", 30);
        for (int minute = 0; minute < minutes; minute++) {
            // Minute 0 skips this because setup has already resumed the activity.
            if (minute > 0) {
                System.out.println("-- minute " + minute + ": the app is opened again");
                app.pause().resume();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        }
        // Ends the lifecycle so that ad.onPause and ad.onDestroy also run.
        app.pause().stop().destroy();
    }
}
