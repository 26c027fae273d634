/*
 * Gives every ad test the same start: a fixed simulated clock, an empty temporary folder as the
 * cloud config source, and AdManager's statics reset to the defaults the tests' arithmetic
 * assumes. Helpers then write the config, change the network and installed packages, advance time
 * and read back the logged events. JUnit applies the cloud rule before startClean, so the folder
 * exists when its path is published.
 */
package net.meldemex.app.vpn.ads;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.meldemex.app.vpn.AppContext;
import net.meldemex.app.vpn.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** Runs the app under Robolectric with a simulated clock and a cloud config folder of its own. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestSupport {

    @Rule
    public TemporaryFolder cloud = new TemporaryFolder();

    /** What an ad listener heard, as "loaded admob", "closed facebook". */
    protected final List<String> heard = new ArrayList<>();
    protected final AdManager.AdListener2 recorder = new AdManager.AdListenerAdapter() {
        @Override
        public void onAdLoaded(AdManager.AdUnit adUnit) {
            heard.add("loaded " + adUnit.getProviderName());
        }

        @Override
        public void onAdClosed(AdManager.AdUnit adUnit) {
            heard.add("closed " + adUnit.getProviderName());
        }
    };

    @Before
    public void startClean() throws ReflectiveOperationException {
        // A fixed start time gives every run the same day boundaries for the daily auto delay.
        SystemClock.setCurrentTimeMillis(1_800_000_000_000L);
        // CloudService.getConfig reads <name>.json from this folder and returns null when there is
        // no file.
        System.setProperty("cloud.config.dir", cloud.getRoot().getPath());
        // AdManager keeps its ad unit, auto-delay offset and intervals in statics that outlive a test
        setAdManagerStatic("instance", null);
        setAdManagerStatic("autoDelayOffset", 0);
        // In seconds: load 120, show 600, click 900, delay 120, so a fresh start waits 600 - 120 =
        // 480 s.
        AdManager.loadInterval = 120;
        AdManager.showInterval = 600;
        AdManager.clickInterval = 900;
        AdManager.delayTime = 120;
    }

    private static void setAdManagerStatic(String name, Object value) throws ReflectiveOperationException {
        // A null target sets the static, and setAccessible lifts the private access check.
        Field field = AdManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected void config(String json) throws IOException {
        Files.writeString(cloud.getRoot().toPath().resolve("ad_params_v6.json"), json);
    }

    /** A config whose list for mobile without VPN (Robolectric's default network) holds these providers. */
    protected static String mobileList(String providers) {
        return "{\"config\": {\"mobile\": {\"connected\": {\"default\": []}, \"disconnected\": {\"default\": ["
                + providers + "]}}}}";
    }

    protected static MainActivity createdActivity() {
        // Only create() runs: onCreate resets the delay and builds the ad, but onResume's
        // show-or-load step does not, so tests call load themselves.
        return Robolectric.buildActivity(MainActivity.class).create().get();
    }

    protected static void idle(long seconds) {
        // Advances the simulated clock and runs every main-looper task that falls due, including
        // the ad callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The events CloudService logged, as "event param". */
    protected static List<String> events() {
        return ShadowLog.getLogsForTag("CloudService").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    protected static void network(int... transports) {
        ConnectivityManager cm = AppContext.getContext().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        for (int transport : transports) {
            shadowOf(caps).addTransportType(transport);
        }
        // Replaces the active network's capabilities with exactly these transports, which
        // DeviceUtils.isWifi and OpenVpnService.isConnected read back.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    protected static void install(String packageName) {
        // Lets getPackageInfo find the package, so DeviceUtils.isAppInstalled returns true for it.
        shadowOf(AppContext.getContext().getPackageManager()).addPackage(packageName);
    }
}
