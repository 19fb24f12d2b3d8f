// Stand-in for the ad SDK (no registry serves it): its log, under the tag "MMSDK", writes only the
// lines at or above the level set.
package com.millennialmedia;

import android.util.Log;

public class MMLog {

    private static int logLevel = Log.INFO;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    static void log(int level, String message) {
        if (level >= logLevel) {
            Log.println(level, "MMSDK", message);
        }
    }
}
