// Stand-in for the ad SDK and its ad server (no registry serves them): a full-screen ad that,
// once the site id is accepted, loads at once, expires an hour later and shows as a plain dialog.
// Callbacks are posted to the main looper, never run inside the call that caused them.
package com.millennialmedia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

    public interface InterstitialListener {
        void onLoaded(InterstitialAd interstitialAd);
        void onLoadFailed(InterstitialAd interstitialAd, InterstitialErrorStatus errorStatus);
        void onShown(InterstitialAd interstitialAd);
        void onShowFailed(InterstitialAd interstitialAd, InterstitialErrorStatus errorStatus);
        void onClosed(InterstitialAd interstitialAd);
        void onClicked(InterstitialAd interstitialAd);
        void onAdLeftApplication(InterstitialAd interstitialAd);
        void onExpired(InterstitialAd interstitialAd);
    }

    public static class InterstitialErrorStatus extends ErrorStatus {
        InterstitialErrorStatus(String description) {
            super(description);
        }
    }

    public static class InterstitialAdMetadata {
    }

    static final long EXPIRY_MILLIS = 60 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialListener listener;
    private boolean loaded = false;
    private boolean shown = false;
    private boolean expired = false;

    public static InterstitialAd createInstance(String placementId) throws MMException {
        MMSDK.checkPlacement(placementId);
        return new InterstitialAd();
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void load(Context context, InterstitialAdMetadata metadata) {
        MMLog.log(Log.DEBUG, "Interstitial ad load requested");
        handler.post(() -> {
            if (null == MMSDK.appInfo) {
                listener.onLoadFailed(this, new InterstitialErrorStatus("No site id accepted"));
                return;
            }
            loaded = true;
            MMLog.log(Log.DEBUG, "Interstitial ad loaded");
            listener.onLoaded(this);
            handler.postDelayed(() -> {
                expired = true;
                listener.onExpired(this);
            }, EXPIRY_MILLIS);
        });
    }

    public boolean isReady() {
        return loaded && !shown;
    }

    public boolean hasExpired() {
        return expired;
    }

    public void show(Context context) throws MMException {
        if (!(context instanceof Activity)) {
            throw MMSDK.failure("An interstitial ad is shown over an activity");
        }
        MMLog.log(Log.DEBUG, "Interstitial ad show requested");
        handler.post(() -> {
            if (expired) {
                listener.onShowFailed(this, new InterstitialErrorStatus("The ad has expired"));
                return;
            }
            shown = true;
            Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
            dialog.setContentView(MMSDK.adView(context, 0xFF2E7D32, view -> {
                // As with the inline stub, a click opens nothing and still reports that the user
                // left the app, unlike the real SDK, which opens the ad's landing page on a click.
                listener.onClicked(this);
                listener.onAdLeftApplication(this);
            }));
            dialog.setOnDismissListener(closed -> listener.onClosed(this));
            dialog.show();
            listener.onShown(this);
        });
    }
}
