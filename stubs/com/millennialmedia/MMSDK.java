// Stand-in for the ad SDK and its ad server (no registry serves them): it keeps whether it is
// initialized and the accepted AppInfo, which the ads check before they serve anything.
package com.millennialmedia;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class MMSDK {

    private static boolean initialized = false;
    static AppInfo appInfo = null;

    public static void initialize(Application application) throws MMException {
        if (null == application) {
            throw failure("The SDK needs an application to initialize");
        }
        initialized = true;
        appInfo = null;
    }

    public static void setAppInfo(AppInfo info) throws MMException {
        checkInitialized();
        if (null == info || null == info.siteId || info.siteId.isEmpty()) {
            throw failure("An AppInfo needs a site id");
        }
        appInfo = info;
    }

    static void checkPlacement(String placementId) throws MMException {
        checkInitialized();
        if (null == placementId || placementId.isEmpty()) {
            throw failure("An ad needs a placement id");
        }
    }

    private static void checkInitialized() throws MMException {
        if (!initialized) {
            throw failure("The SDK is not initialized");
        }
    }

    static MMException failure(String description) {
        MMLog.log(Log.ERROR, description);
        return new MMException(description);
    }

    /** The plain placeholder that an ad shows: a solid colour with the word "Ad". */
    static TextView adView(Context context, int colour, View.OnClickListener onClick) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setTextSize(24);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(colour);
        view.setOnClickListener(onClick);
        return view;
    }
}
