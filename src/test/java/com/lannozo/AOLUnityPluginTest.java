/*
 * Drives AOLUnityPlugin's static entry points as Unity would, against the ad SDK stubs. Each test
 * checks the messages sent to Unity, which the player stub logs under the tag "Unity", the SDK's
 * own log lines, and the views and dialogs the ads leave. Callbacks arrive only when the main
 * looper is idled, which assertSent does before each check. Every test starts from a resumed
 * activity and cleared plug-in statics, and calls InitAOL before any other plug-in method.
 */
package com.lannozo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AOLUnityPluginTest {

    private Activity activity;
    /**
     * Number of Unity messages already matched, so each assertSent checks only what came after.
     */
    private int seen = 0;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears the plug-in's static layout and ads so that no test starts with a banner or an ad
        // left by another.
        AOLUnityPlugin._layout = null;
        AOLUnityPlugin.mBannerAd = null;
        AOLUnityPlugin.mInterstitialAd = null;
        AOLUnityPlugin.mVideoAd = null;
    }

    /** Runs what is due on the main looper, then checks what Unity received since the last check. */
    private void assertSent(String... methodCalls) {
        // The ad stubs post their callbacks, so idling first lets every due message reach the log
        // before the comparison.
        shadowOf(getMainLooper()).idle();
        List<String> sent = ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList());
        // The comparison is exact and in order: with no arguments it asserts that nothing new was
        // sent, and assertSent("InlineAdClosed()") expects exactly
        // ["AOLManager.InlineAdClosed()"].
        assertEquals(Arrays.stream(methodCalls).map(call -> "AOLManager." + call).collect(Collectors.toList()),
                sent.subList(seen, sent.size()));
        seen = sent.size();
    }

    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.startsWith(message));
    }

    @Test
    public void androidCreatesGameAppWhichInitializesTheSdk() {
        // GameApp is the manifest's application, created by Robolectric before the test; it stores
        // itself in mContext.
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApp);
        assertSame(RuntimeEnvironment.getApplication(), GameApp.mContext);
        assertTrue(logged("LannozoCustomApp", "Application init"));
        AOLUnityPlugin.InitAOL("site", "interstitial", "banner", "video", activity);
        // No "Site id exception!" means setAppInfo accepted the site, which the SDK stub allows
        // only once initialized.
        assertFalse(logged("AOLUnityPlugin", "Site id exception!"));
    }

    @Test
    public void initKeepsTheIdsAndSetDebugChoosesTheSdkLogLevel() {
        AOLUnityPlugin.InitAOL("site", "interstitial", "banner", "video", activity);
        assertEquals(Arrays.asList("site", "interstitial", "banner", "video"), Arrays.asList(AOLUnityPlugin.mSiteID,
                AOLUnityPlugin.mInterstitialId, AOLUnityPlugin.mBannerId, AOLUnityPlugin.mVideoId));
        AOLUnityPlugin.SetDebug(false);
        AOLUnityPlugin.LoadInterstitial();
        assertSent("InterstitialAdLoadDidSucceed()");
        // With debug off, the MMSDK tag stays empty, though the stub logs the load at DEBUG.
        assertTrue(ShadowLog.getLogsForTag("MMSDK").isEmpty());
        AOLUnityPlugin.SetDebug(true);
        AOLUnityPlugin.LoadInterstitial();
        assertSent("InterstitialAdLoadDidSucceed()");
        assertTrue(logged("MMSDK", "Interstitial ad loaded"));
    }

    @Test
    public void bannerIsShownAtTheBottomInFrontTappedAndHidden() {
        AOLUnityPlugin.InitAOL("site", "interstitial", "banner", "video", activity);
        AOLUnityPlugin.ShowBanner();
        assertSent("InlineAdRequestDidSucceed()");
        LinearLayout layout = AOLUnityPlugin._layout;
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(layout, content.getChildAt(content.getChildCount() - 1));
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) layout.getLayoutParams()).gravity);
        // A second ShowBanner reports success again but leaves one ad view in the layout, not two.
        AOLUnityPlugin.ShowBanner();
        assertSent("InlineAdRequestDidSucceed()");
        assertEquals(1, layout.getChildCount());
        assertFalse(logged("AOLUnityPlugin", "Exception running command on UI thread"));
        // The stub's click also reports leaving the app, but only InlineAdTapped() reaches Unity
        // for a banner.
        layout.getChildAt(0).performClick();
        assertSent("InlineAdTapped()");
        AOLUnityPlugin.HideBanner();
        assertSent("InlineAdClosed()");
        // HideBanner detaches and empties the layout and clears both statics, so the next
        // ShowBanner starts over.
        assertNull(layout.getParent());
        assertEquals(0, layout.getChildCount());
        assertNull(AOLUnityPlugin._layout);
        assertNull(AOLUnityPlugin.mBannerAd);
    }

    @Test
    public void interstitialIsLoadedShownTappedAndClosed() {
        AOLUnityPlugin.InitAOL("site", "interstitial", "banner", "video", activity);
        fullScreenAd(AOLUnityPlugin::LoadInterstitial, AOLUnityPlugin::IsInterstitialReady, AOLUnityPlugin::ShowInterstitial, "Interstitial");
    }

    @Test
    public void videoIsLoadedShownTappedAndClosed() {
        AOLUnityPlugin.InitAOL("site", "interstitial", "banner", "video", activity);
        fullScreenAd(AOLUnityPlugin::LoadVideo, AOLUnityPlugin::IsVideoReady, AOLUnityPlugin::ShowVideo, "Video");
    }

    private void fullScreenAd(Runnable load, BooleanSupplier ready, Runnable show, String kind) {
        assertFalse(ready.getAsBoolean());
        load.run();
        assertSent(kind + "AdLoadDidSucceed()");
        assertTrue(ready.getAsBoolean());
        show.run();
        assertSent(kind + "AdDidDisplay()");
        assertFalse(ready.getAsBoolean());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // One tap gives two messages, Tapped before WillLeaveApplication, in the stub's callback
        // order.
        assertSent(kind + "AdTapped()", kind + "AdWillLeaveApplication()");
        // Back dismisses the dialog, and its dismiss listener raises the close that becomes
        // AdDidDismiss.
        dialog.onBackPressed();
        assertSent(kind + "AdDidDismiss()");
    }

    @Test
    public void anEmptyPlacementIdIsAFatalError() {
        // Empty placement ids make createInstance throw in the SDK stub; the plug-in turns each
        // throw into a FATAL ERROR message.
        AOLUnityPlugin.InitAOL("site", "", "", "", activity);
        AOLUnityPlugin.ShowBanner();
        AOLUnityPlugin.LoadInterstitial();
        AOLUnityPlugin.LoadVideo();
        assertSent("InlineAdrequestDidFailWithError(FATAL ERROR)", "InterstitialAdLoadDidFail(FATAL ERROR)",
                "VideoAdLoadDidFail(FATAL ERROR)");
    }

    @Test
    public void aRejectedSiteIdIsOnlyLoggedAndTheAdsFailWithTheSdksDescription() {
        // An empty site id makes setAppInfo throw; InitAOL only logs it and still stores the
        // placement ids.
        AOLUnityPlugin.InitAOL("", "interstitial", "banner", "video", activity);
        assertTrue(logged("AOLUnityPlugin", "Site id exception!"));
        assertEquals("banner", AOLUnityPlugin.mBannerId);
        AOLUnityPlugin.ShowBanner();
        AOLUnityPlugin.LoadInterstitial();
        AOLUnityPlugin.LoadVideo();
        // The ads are created, but each request fails in its posted callback because no AppInfo
        // was accepted.
        assertSent("InlineAdrequestDidFailWithError(No site id accepted)", "InterstitialAdLoadDidFail(No site id accepted)",
                "VideoAdLoadDidFail(No site id accepted)");
    }

    @Test
    public void showFailsWithNothingReadyAndWhenShowThrows() {
        AOLUnityPlugin.InitAOL("site", "interstitial", "banner", "video", activity);
        AOLUnityPlugin.ShowInterstitial();
        AOLUnityPlugin.ShowVideo();
        // Nothing loaded gives FATAL ERROR 2, and the video's failure also goes out as
        // InterstitialAdShowDidFail.
        assertSent("InterstitialAdShowDidFail(FATAL ERROR 2)", "InterstitialAdShowDidFail(FATAL ERROR 2)");
        // A null activity still lets the loads succeed, as the stub's load ignores its context,
        // but show throws for a non-Activity.
        AOLUnityPlugin.InitAOL("site", "interstitial", "banner", "video", null);
        AOLUnityPlugin.LoadInterstitial();
        AOLUnityPlugin.LoadVideo();
        assertSent("InterstitialAdLoadDidSucceed()", "VideoAdLoadDidSucceed()");
        AOLUnityPlugin.ShowInterstitial();
        AOLUnityPlugin.ShowVideo();
        // A throwing show gives FATAL ERROR 1, which tells it apart from having nothing ready.
        assertSent("InterstitialAdShowDidFail(FATAL ERROR 1)", "InterstitialAdShowDidFail(FATAL ERROR 1)");
    }

    @Test
    public void anExpiredAdIsNotReadyAndFailsToShowUnderTheInterstitialMessage() {
        AOLUnityPlugin.InitAOL("site", "interstitial", "banner", "video", activity);
        AOLUnityPlugin.LoadInterstitial();
        AOLUnityPlugin.LoadVideo();
        assertSent("InterstitialAdLoadDidSucceed()", "VideoAdLoadDidSucceed()");
        // One hour equals the stub's EXPIRY_MILLIS (3,600,000 ms), so the posted expiry of both
        // ads runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofHours(1));
        // The stub's isReady stays true after expiry, so this false rests on the expiry itself,
        // not on isReady.
        assertFalse(AOLUnityPlugin.IsInterstitialReady());
        assertFalse(AOLUnityPlugin.IsVideoReady());
        AOLUnityPlugin.ShowInterstitial();
        AOLUnityPlugin.ShowVideo();
        // The description comes from the stub's show, so Show still calls it on an expired ad.
        assertSent("InterstitialAdShowDidFail(The ad has expired)", "InterstitialAdShowDidFail(The ad has expired)");
    }

    @Test
    public void hideBeforeAnyShowIsOnlyLoggedAndTheNextShowBuildsANewLayout() {
        AOLUnityPlugin.InitAOL("site", "interstitial", "banner", "video", activity);
        // Hiding with no banner still sends InlineAdClosed(), while the failed UI-thread command
        // is only logged.
        AOLUnityPlugin.HideBanner();
        assertSent("InlineAdClosed()");
        assertTrue(logged("AOLUnityPlugin", "Exception running command on UI thread"));
        AOLUnityPlugin.ShowBanner();
        assertSent("InlineAdRequestDidSucceed()");
        LinearLayout first = AOLUnityPlugin._layout;
        AOLUnityPlugin.HideBanner();
        AOLUnityPlugin.ShowBanner();
        assertSent("InlineAdClosed()", "InlineAdRequestDidSucceed()");
        assertNotSame(first, AOLUnityPlugin._layout);
        assertSame(activity.findViewById(android.R.id.content), AOLUnityPlugin._layout.getParent());
    }
}
