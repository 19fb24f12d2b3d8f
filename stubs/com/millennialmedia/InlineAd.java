// Stand-in for the ad SDK and its ad server (no registry serves them): a banner that, once the
// site id is accepted, serves a plain placeholder view of the requested size into its container.
// Callbacks are posted to the main looper, never run inside the call that caused them.
package com.millennialmedia;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class InlineAd {

    public interface InlineListener {
        void onRequestSucceeded(InlineAd inlineAd);
        void onRequestFailed(InlineAd inlineAd, InlineErrorStatus errorStatus);
        void onClicked(InlineAd inlineAd);
        void onResize(InlineAd inlineAd, int width, int height);
        void onResized(InlineAd inlineAd, int width, int height, boolean toOriginalSize);
        void onExpanded(InlineAd inlineAd);
        void onCollapsed(InlineAd inlineAd);
        void onAdLeftApplication(InlineAd inlineAd);
    }

    public static class InlineErrorStatus extends ErrorStatus {
        InlineErrorStatus(String description) {
            super(description);
        }
    }

    public static class AdSize {
        public static final AdSize BANNER = new AdSize(320, 50);

        final int width;
        final int height;

        AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static class InlineAdMetadata {
        AdSize adSize = AdSize.BANNER;

        public InlineAdMetadata setAdSize(AdSize adSize) {
            this.adSize = adSize;
            return this;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ViewGroup container;
    private InlineListener listener;
    private View adView;
    private boolean destroyed = false;

    private InlineAd(ViewGroup container) {
        this.container = container;
    }

    public static InlineAd createInstance(String placementId, ViewGroup container) throws MMException {
        MMSDK.checkPlacement(placementId);
        if (null == container) {
            throw MMSDK.failure("An inline ad needs a container");
        }
        return new InlineAd(container);
    }

    public void setListener(InlineListener listener) {
        this.listener = listener;
    }

    public void request(final InlineAdMetadata metadata) {
        MMLog.log(Log.DEBUG, "Inline ad requested");
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            if (null == MMSDK.appInfo) {
                listener.onRequestFailed(this, new InlineErrorStatus("No site id accepted"));
                return;
            }
            float density = container.getResources().getDisplayMetrics().density;
            adView = MMSDK.adView(container.getContext(), 0xFF1565C0, view -> {
                if (!destroyed) {
                    // A click here only reports itself and a departure from the app, and nothing
                    // is opened, unlike the real SDK, where a click takes the user to the ad's
                    // landing page before onAdLeftApplication is reported.
                    listener.onClicked(this);
                    listener.onAdLeftApplication(this);
                }
            });
            container.addView(adView, new ViewGroup.LayoutParams(Math.round(metadata.adSize.width * density),
                    Math.round(metadata.adSize.height * density)));
            MMLog.log(Log.DEBUG, "Inline ad loaded");
            listener.onRequestSucceeded(this);
        });
    }

    public void destroy() {
        destroyed = true;
        if (null != adView) {
            container.removeView(adView);
        }
    }
}
