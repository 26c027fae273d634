// Stand-in for the maker's cloud service: remote config is read from <name>.json in the
// folder named by the system property cloud.config.dir, and events go to the log.
package net.meldemex.lib.cloud;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class CloudService {

    private static final String TAG = "CloudService";

    public static String getConfig(String name) {
        String dir = System.getProperty("cloud.config.dir");
        if (dir == null) {
            return null;
        }
        Path file = Paths.get(dir, name + ".json");
        try {
            return Files.isRegularFile(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : null;
        } catch (IOException ex) {
            Log.w(TAG, "cannot read " + file, ex);
            return null;
        }
    }

    public static void logEvent(Context context, String event, String param) {
        Log.i(TAG, event + " " + param);
    }
}
