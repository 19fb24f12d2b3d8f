/*
 * Connects a Unity game to the com.millennialmedia ad SDK, with one banner, one interstitial and
 * one video ad. Unity calls these static methods to create, load and show the ads. SDK callbacks
 * go back to a Unity object named "AOLManager" through UnitySendMessage, as an event name plus a
 * string that is either an error description or empty. InitAOL must run first, because it stores
 * the Activity and the placement ids that later methods read; the SDK itself is initialized in
 * GameApp.onCreate. Banner work is posted to the UI thread, while interstitial and video calls run
 * on the caller's thread. All state is static, and each load or show call replaces the single
 * reference of its kind.
 */
package com.lannozo;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.millennialmedia.AppInfo;
import com.millennialmedia.InlineAd;
import com.millennialmedia.InterstitialAd;
import com.millennialmedia.MMException;
import com.millennialmedia.MMLog;
import com.millennialmedia.MMSDK;
import com.unity3d.player.UnityPlayer;

public class AOLUnityPlugin {

    /**
     * Tag used for every log line written by this class.
     */
    public static String TAG = "AOLUnityPlugin";
    /**
     * Set only by InitAOL and null until then, so runSafelyOnUiThread and every ad load or show
     * before InitAOL would throw a NullPointerException on this field.
     */
    private static Activity mMainActivity = null;
    
    /**
     * Replaced by each LoadInterstitial call whose createInstance succeeds; read by
     * IsInterstitialReady and ShowInterstitial.
     */
    public static InterstitialAd mInterstitialAd = null;
    public static InterstitialAd mVideoAd = null;
    /**
     * Destroyed and replaced by each ShowBanner call, and destroyed and nulled by HideBanner.
     */
    public static InlineAd mBannerAd = null;
    
    /**
     * The four ids stay empty strings until InitAOL stores the values Unity passes in.
     */
    public static String mInterstitialId = "";
    public static String mVideoId = "";
    public static String mBannerId = "";
    public static String mSiteID = "";
    
    /**
     * Container that the banner ad renders into. It is created lazily by ShowBanner, attached to
     * the content view only after a successful request, and detached and nulled by HideBanner.
     */
    public static LinearLayout _layout = null;
    
    
    /**
     * Stores the Activity and ids and hands the site id to the SDK. A rejected AppInfo is only
     * logged; Unity gets no message, and the ids stay stored either way.
     */
    public static void InitAOL(String siteID, String InterstitialId, String BannerId, String VideoId, Activity activity) {
        
        mMainActivity = activity;
        
        mSiteID = siteID;
        mInterstitialId = InterstitialId;
        mBannerId = BannerId;
        mVideoId = VideoId;
        
        AppInfo appInfo = new AppInfo();
        appInfo.setSiteId(siteID);
        
        try {
            MMSDK.setAppInfo(appInfo);
        } catch(MMException e) {
            Log.e(TAG, "Site id exception!");
        }
    }
    
    public static void LoadBanner() {

    }
    
    /**
     * Requests a new banner on the UI thread. The layout is reused if one exists, and the old ad
     * is destroyed before a new one is bound to the layout. The layout joins the screen only when
     * onRequestSucceeded fires.
     */
    public static void ShowBanner() {
        runSafelyOnUiThread(new Runnable(){
            public void run()
            {
                // A layout survives repeated ShowBanner calls, so a banner refresh reuses the
                // container that is already on screen. A new one is built only after HideBanner
                // has nulled it.
                if (null == _layout) {
                    _layout = new LinearLayout(mMainActivity);
                    
                    // These LinearLayout params only cover the time before attachment; the success
                    // callback attaches the layout with its own FrameLayout params.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    _layout.setLayoutParams(params);
                }

                // Create an ad.
                try {
                    // Replaces the mBannerAd reference. The earlier instance is destroyed first, so
                    // that it leaves the layout.
                    if (null != mBannerAd) {mBannerAd.destroy();}
                    // The layout is passed as the container the ad renders into. A thrown
                    // MMException skips the listener and request and goes to the catch below.
                    mBannerAd = InlineAd.createInstance(mBannerId, _layout);
                    InlineAd.InlineListener inlineListener = new InlineAd.InlineListener() {
                        
                        @Override
                        public void onRequestSucceeded(InlineAd inlineAd) {
                            Log.i(TAG, "Inline Ad loaded.");
                            UnityPlayer.UnitySendMessage("AOLManager", "InlineAdRequestDidSucceed", "");
                            
                            // The success callback may arrive off the UI thread, so attaching the
                            // view is posted. Unity has already received InlineAdRequestDidSucceed
                            // by then, even if attaching throws; that exception is only logged. A
                            // layout that an earlier banner attached stays where it is.
                            runSafelyOnUiThread(new Runnable(){
                                public void run()
                                {
                                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                    params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                                    
                                    // A view that already has a parent cannot be added again
                                    // (Android throws IllegalStateException), so repeated
                                    // successes attach the layout only once.
                                    if (null == _layout.getParent()) {
                                        mMainActivity.addContentView(_layout, params);
                                    }
                                    // Raises the layout above its siblings in the content frame,
                                    // so views added earlier do not cover the banner.
                                    _layout.bringToFront();
                                }
                            });
                            
                        }
                        
                        @Override
                        public void onRequestFailed(InlineAd inlineAd, InlineAd.InlineErrorStatus errorStatus) {
                            Log.i(TAG, errorStatus.toString());
                            // The description is passed only when both the status and its
                            // description are non-null; otherwise Unity gets an empty string.
                            UnityPlayer.UnitySendMessage("AOLManager", "InlineAdrequestDidFailWithError", errorStatus != null && errorStatus.getDescription() != null ? errorStatus.getDescription() : "");
                        }
                        
                        @Override
                        public void onClicked(InlineAd inlineAd) {
                            Log.i(TAG, "Inline Ad clicked.");
                            UnityPlayer.UnitySendMessage("AOLManager", "InlineAdTapped", "");
                        }
                        
                        // The resize, expand, collapse and leave-application callbacks below are
                        // only logged; Unity is not told about them.
                        @Override
                        public void onResize(InlineAd inlineAd, int width, int height) {
                            Log.i(TAG, "Inline Ad starting resize.");
                        }
                        
                        @Override
                        public void onResized(InlineAd inlineAd, int width, int height, boolean toOriginalSize) {
                            Log.i(TAG, "Inline Ad resized.");
                        }
                        
                        @Override
                        public void onExpanded(InlineAd inlineAd) {
                            Log.i(TAG, "Inline Ad expanded.");
                        }
                        
                        @Override
                        public void onCollapsed(InlineAd inlineAd) {
                            Log.i(TAG, "Inline Ad collapsed.");
                        }
                        
                        @Override
                        public void onAdLeftApplication(InlineAd inlineAd) {
                            Log.i(TAG, "Inline Ad left application.");
                        }
                    };
                    
                    // The listener is attached before request so that the request's outcome
                    // reaches it.
                    mBannerAd.setListener(inlineListener);
                    InlineAd.InlineAdMetadata inlineMetadata = new InlineAd.InlineAdMetadata().setAdSize(InlineAd.AdSize.BANNER);
                    //Request the ad.
                    mBannerAd.request(inlineMetadata);
                    
                }  catch (MMException e) {
                    Log.e(TAG, "Error creating inline ad", e);
                    // "FATAL ERROR" lets Unity tell a creation exception apart from a failure
                    // reported by the SDK, which carries the SDK's description.
                    UnityPlayer.UnitySendMessage("AOLManager", "InlineAdrequestDidFailWithError", "FATAL ERROR");
                }
            }
        });
    }
    
    /**
     * Unity receives InlineAdClosed at once, before the posted UI work runs. The layout is then
     * removed from its parent, and both the layout and the ad are dropped, so the next ShowBanner
     * starts from a fresh container.
     */
    public static void HideBanner() {
        
        UnityPlayer.UnitySendMessage("AOLManager", "InlineAdClosed", "");
        
        runSafelyOnUiThread(new Runnable(){
            public void run()
            {
                _layout.setVisibility(View.INVISIBLE);
                // The parent is the content frame added by addContentView; it is null when no
                // request has succeeded since the layout was built, and then nothing is removed.
                FrameLayout frame = (FrameLayout)_layout.getParent();
                if (null != frame) {
                    if (null != _layout) {
                        frame.removeView(_layout);
                    }
                }
                // Clearing the reference makes the next ShowBanner build a new layout instead of
                // reusing a detached one.
                _layout = null;
                if (null != mBannerAd) {mBannerAd.destroy();}
                mBannerAd = null;
            }
        });
    }
    
    
    
    /**
     * Sets the SDK's log level to DEBUG when true and to ERROR when false.
     */
    public static void SetDebug(boolean is_debug) {
        if (is_debug) {
            MMLog.setLogLevel(Log.DEBUG);
        } else {
            MMLog.setLogLevel(Log.ERROR);
        }
    }
    
    /**
     * Builds a new interstitial and starts loading it into mMainActivity. The outcome arrives
     * later through onLoaded or onLoadFailed, each forwarded to Unity.
     */
    public static void LoadInterstitial() {
        
        try {
            // If createInstance throws, no assignment happens, so the previous interstitial
            // reference stays in place.
            mInterstitialAd = InterstitialAd.createInstance(mInterstitialId);
        
            InterstitialAd.InterstitialListener interstitialListener = new InterstitialAd.InterstitialListener() {
                
                @Override
                public void onLoaded(InterstitialAd interstitialAd) {
                    Log.i(TAG, "Interstitial Ad loaded.");
                    UnityPlayer.UnitySendMessage("AOLManager", "InterstitialAdLoadDidSucceed", "");
                }
                
                @Override
                public void onLoadFailed(InterstitialAd interstitialAd, InterstitialAd.InterstitialErrorStatus errorStatus) {
                    Log.i(TAG, "Interstitial Ad load failed.");
                    UnityPlayer.UnitySendMessage("AOLManager", "InterstitialAdLoadDidFail", errorStatus != null && errorStatus.getDescription() != null ? errorStatus.getDescription() : "");
                }
                
                @Override
                public void onShown(InterstitialAd interstitialAd) {
                    Log.i(TAG, "Interstitial Ad shown.");
                    UnityPlayer.UnitySendMessage("AOLManager", "InterstitialAdDidDisplay", "");
                }
                
                @Override
                public void onShowFailed(InterstitialAd interstitialAd, InterstitialAd.InterstitialErrorStatus errorStatus) {
                    Log.i(TAG, "Interstitial Ad show failed.");
                    UnityPlayer.UnitySendMessage("AOLManager", "InterstitialAdShowDidFail", errorStatus != null && errorStatus.getDescription() != null ? errorStatus.getDescription() : "");
                }
                
                @Override
                public void onClosed(InterstitialAd interstitialAd) {
                    Log.i(TAG, "Interstitial Ad closed.");
                    UnityPlayer.UnitySendMessage("AOLManager", "InterstitialAdDidDismiss", "");
                }
                
                @Override
                public void onClicked(InterstitialAd interstitialAd) {
                    Log.i(TAG, "Interstitial Ad clicked.");
                    UnityPlayer.UnitySendMessage("AOLManager", "InterstitialAdTapped", "");
                }
                
                @Override
                public void onAdLeftApplication(InterstitialAd interstitialAd) {
                    Log.i(TAG, "Interstitial Ad left application.");
                    UnityPlayer.UnitySendMessage("AOLManager", "InterstitialAdWillLeaveApplication", "");
                }
                
                @Override
                public void onExpired(InterstitialAd interstitialAd) {
                    // Expiry is only logged here; callers find it through IsInterstitialReady,
                    // which checks hasExpired.
                    Log.i(TAG, "Interstitial Ad expired.");
                }
            };

          //Set the listener to receive state changes.
            mInterstitialAd.setListener(interstitialListener);
  
          //Create a request object.
            InterstitialAd.InterstitialAdMetadata interstitialMetadata = new InterstitialAd.InterstitialAdMetadata();
  
          //Load the ad.
            mInterstitialAd.load(mMainActivity, interstitialMetadata);
        } catch (MMException e) {
            Log.e(TAG, "Error creating interstitial ad", e);
            UnityPlayer.UnitySendMessage("AOLManager", "InterstitialAdLoadDidFail", "FATAL ERROR");
        }

    }
    
    /**
     * Returns true only when an interstitial exists, has finished loading and has not expired. It
     * returns false before any LoadInterstitial or while a load is still pending.
     */
    public static boolean IsInterstitialReady() {
        if (null != mInterstitialAd) {
            if (mInterstitialAd.isReady() && !mInterstitialAd.hasExpired()) {
                return true;
            }
        }
        
        return false;
    }
    /**
     * Shows the loaded interstitial over mMainActivity. "FATAL ERROR 1" marks an exception from
     * show and "FATAL ERROR 2" marks that no ready ad exists, so Unity can tell the two cases
     * apart under one event name.
     */
    public static void ShowInterstitial() {
        
        if ((null != mInterstitialAd)
            && (mInterstitialAd.isReady())) {
            
            //Show the interstitial ad.
            try {
                mInterstitialAd.show(mMainActivity);
            } catch (MMException e) {
                Log.i(TAG, "Unable to show interstitial ad content, exception occurred");
                e.printStackTrace();
                UnityPlayer.UnitySendMessage("AOLManager", "InterstitialAdShowDidFail", "FATAL ERROR 1");
            }
        } else {
            Log.w(TAG, "Unable to show interstitial. Ad not loaded.");
            UnityPlayer.UnitySendMessage("AOLManager", "InterstitialAdShowDidFail", "FATAL ERROR 2");
        }
    }

    /**
     * Follows the same flow as LoadInterstitial, using mVideoId, the separate mVideoAd instance
     * and Video-prefixed event names. An interstitial and a video can therefore be loaded at the
     * same time.
     */
    public static void LoadVideo() {
        
        try {
            
            
            // A failed createInstance leaves the previous mVideoAd in place.
            mVideoAd = InterstitialAd.createInstance(mVideoId);
            InterstitialAd.InterstitialListener videoListener = new InterstitialAd.InterstitialListener() {
                
                @Override
                public void onLoaded(InterstitialAd videoAd) {
                    Log.i(TAG, "Interstitial Ad loaded.");
                    UnityPlayer.UnitySendMessage("AOLManager", "VideoAdLoadDidSucceed", "");
                }
                
                @Override
                public void onLoadFailed(InterstitialAd videoAd, InterstitialAd.InterstitialErrorStatus errorStatus) {
                    Log.i(TAG, "Video Interstitial Ad load failed.");
                    UnityPlayer.UnitySendMessage("AOLManager", "VideoAdLoadDidFail", errorStatus != null && errorStatus.getDescription() != null ? errorStatus.getDescription() : "");
                }
                
                @Override
                public void onShown(InterstitialAd videoAd) {
                    Log.i(TAG, "Interstitial Ad shown.");
                    UnityPlayer.UnitySendMessage("AOLManager", "VideoAdDidDisplay", "");
                }
                
                @Override
                public void onShowFailed(InterstitialAd videoAd, InterstitialAd.InterstitialErrorStatus errorStatus) {
                    Log.i(TAG, "Interstitial Ad show failed.");
                    UnityPlayer.UnitySendMessage("AOLManager", "InterstitialAdShowDidFail", errorStatus != null && errorStatus.getDescription() != null ? errorStatus.getDescription() : "");
                }
                
                @Override
                public void onClosed(InterstitialAd videoAd) {
                    Log.i(TAG, "Interstitial Ad closed.");
                    UnityPlayer.UnitySendMessage("AOLManager", "VideoAdDidDismiss", "");
                }
                
                @Override
                public void onClicked(InterstitialAd videoAd) {
                    Log.i(TAG, "Interstitial Ad clicked.");
                    UnityPlayer.UnitySendMessage("AOLManager", "VideoAdTapped", "");
                }
                
                @Override
                public void onAdLeftApplication(InterstitialAd videoAd) {
                    Log.i(TAG, "Interstitial Ad left application.");
                    UnityPlayer.UnitySendMessage("AOLManager", "VideoAdWillLeaveApplication", "");
                }
                
                @Override
                public void onExpired(InterstitialAd videoAd) {
                    // Logged only; IsVideoReady reports expiry through hasExpired.
                    Log.i(TAG, "Interstitial Ad expired.");
                }
            };
            
            mVideoAd.setListener(videoListener);
            
            InterstitialAd.InterstitialAdMetadata videoMetadata = new InterstitialAd.InterstitialAdMetadata();
  
          //Load the ad.
            mVideoAd.load(mMainActivity, videoMetadata);
        } catch (MMException e) {
            Log.e(TAG, "Error creating interstitial ad", e);
            UnityPlayer.UnitySendMessage("AOLManager", "VideoAdLoadDidFail", "FATAL ERROR");
        }
        
    }

    /**
     * Returns true only when a video ad exists, is loaded and has not expired, which is the same
     * rule as IsInterstitialReady.
     */
    public static boolean IsVideoReady() {
        if (null != mVideoAd) {
            if (mVideoAd.isReady() && !mVideoAd.hasExpired()) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Uses the same guard, error strings and InterstitialAdShowDidFail event name as
     * ShowInterstitial, but applies them to mVideoAd.
     */
    public static void ShowVideo() {
        
        if ((null != mVideoAd)
            && (mVideoAd.isReady())) {
            
            //Show the interstitial ad.
            try {
                mVideoAd.show(mMainActivity);
            } catch (MMException e) {
                Log.i(TAG, "Unable to show interstitial ad content, exception occurred");
                e.printStackTrace();
                UnityPlayer.UnitySendMessage("AOLManager", "InterstitialAdShowDidFail", "FATAL ERROR 1");
            }
        } else {
            Log.w(TAG, "Unable to show interstitial. Ad not loaded.");
            UnityPlayer.UnitySendMessage("AOLManager", "InterstitialAdShowDidFail", "FATAL ERROR 2");
        }
    }

    /**
     * runOnUiThread runs the command at once when called on the UI thread and posts it otherwise.
     * Any Exception from the command is logged with its message and swallowed, so the caller gets
     * no signal that the work failed.
     */
    public static void runSafelyOnUiThread(final Runnable command) {
        mMainActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    command.run();
                } catch (Exception e) {
                    Log.e(TAG, "Exception running command on UI thread: " + e.getMessage());
                }
            }
        });
    }

}
