/*
 * Tests SupersonicPlugin, which takes calls from Unity, drives an ad publisher, and reports
 * outcomes back as strings of the form SupersonicEvents.name(argument) collected in
 * UnityPlayer.RECEIVED. Publisher builds are counted from log lines under the SSAFactory tag, so
 * tests clear ShadowLog before counting them. A publisher lasts until release(); the next call
 * that needs one builds a new one.
 */
package com.supersonic;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;
import com.veldatro.UZF.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SupersonicPluginTest {

    @Before
    public void startGame() {
        // Starting the game activity gives Unity a current activity, and clearing RECEIVED
        // afterwards drops anything sent during start-up.
        Robolectric.setupActivity(UnityPlayerActivity.class);
        UnityPlayer.RECEIVED.clear();
    }

    /** Publishers the ad SDK stand-in built since the last clear. */
    private static List<String> built() {
        List<String> built = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SSAFactory")) built.add(item.msg);
        return built;
    }

    /** The JSON argument of the i-th message Unity received. */
    private static JSONObject argument(int i) throws Exception {
        String message = UnityPlayer.RECEIVED.get(i);
        // Takes the text after the first '(' up to, but not including, the last character, the
        // closing ')'; for example onRVInitSuccess({"a":1}) yields {"a":1}.
        return new JSONObject(message.substring(message.indexOf('(') + 1, message.length() - 1));
    }

    @Test
    public void unitysCallsReachSupersonicEvents() throws Exception {
        SupersonicPlugin ads = SupersonicPlugin.getInstance();
        ads.initRewardedVideo("key", "user", "{\"level\":3}");
        ads.initInterstitial("key", "", null);
        ads.showRewardedVideo();
        ads.showOfferWall("key", "user", "");
        ads.getOfferWallCredits("key", "user");
        // Each call after the first fails with its reason in parentheses: interstitial init with
        // an empty user id, rewarded video with no offers, the offer wall with no ad, and credits
        // with none to give.
        assertEquals(asList("SupersonicEvents.onISInitFail(missing user id)", "SupersonicEvents.onRVNoMoreOffers()",
                "SupersonicEvents.onOWShowFail(no ad available)", "SupersonicEvents.onGetOWCreditsFailed(no credits)"),
                UnityPlayer.RECEIVED.subList(1, UnityPlayer.RECEIVED.size()));
        assertTrue(UnityPlayer.RECEIVED.get(0).startsWith("SupersonicEvents.onRVInitSuccess({"));
        JSONObject counts = argument(0);
        assertEquals(0, counts.getInt("numOfAdUnits"));
        assertEquals(0, counts.getInt("totalNumberCredits"));
        assertEquals(0, counts.getInt("firstCampaignCredits"));
    }

    @Test
    public void offerWallCreditsAreForwardedOnlyWhenTheTotalChanges() throws Exception {
        SupersonicPlugin ads = SupersonicPlugin.getInstance();
        // Every call returns true, but only a changed total reaches Unity: totals of 10, 10 and 15
        // send at the first and third calls, giving two messages.
        assertTrue(ads.onOWAdCredited(10, 10, false));
        assertTrue(ads.onOWAdCredited(0, 10, false));
        assertTrue(ads.onOWAdCredited(5, 15, true));
        assertEquals(2, UnityPlayer.RECEIVED.size());
        assertTrue(UnityPlayer.RECEIVED.get(1).startsWith("SupersonicEvents.onOWAdCredited({"));
        JSONObject credited = argument(1);
        assertEquals(5, credited.getInt("credits"));
        assertEquals(15, credited.getInt("totalCredits"));
        assertEquals(true, credited.getBoolean("totalCreditsFlag"));
    }

    @Test
    public void afterReleaseTheNextCallBuildsANewPublisher() {
        SupersonicPlugin ads = SupersonicPlugin.getInstance();
        ads.release();
        ShadowLog.clear();
        ads.initInterstitial("key", "user", null);
        ads.showInterstitial();
        // A single SSAFactory line means init and show shared one publisher, built after the
        // release.
        assertEquals(1, built().size());
        assertEquals(asList("SupersonicEvents.onISInitSuccess()", "SupersonicEvents.onISAvailability(false)",
                "SupersonicEvents.onISShowFail(no ad available)"), UnityPlayer.RECEIVED);
    }

    @Test
    public void testModeAppliesOnlyWhenThePublisherIsFirstBuiltOrRebuilt() {
        SupersonicPlugin.getInstance().release();
        ShadowLog.clear();
        // Mode 3, given at the first build, sticks: getInstance(0) builds nothing while a
        // publisher exists, and the rebuild that showRewardedVideo triggers after release still
        // uses mode 3. Only the build by plain getInstance after the next release is an ordinary
        // one.
        SupersonicPlugin ads = SupersonicPlugin.getInstance(3);
        SupersonicPlugin.getInstance(0);
        ads.release();
        ads.showRewardedVideo();
        ads.release();
        SupersonicPlugin.getInstance();
        assertEquals(asList("built test publisher (test mode 3)", "built test publisher (test mode 3)",
                "built publisher"), built());
    }

    @Test
    public void availabilityIsSentAsTrueOrFalse() {
        SupersonicPlugin ads = SupersonicPlugin.getInstance();
        ads.onInterstitialAvailability(true);
        ads.onInterstitialAvailability(false);
        assertEquals(asList("SupersonicEvents.onISAvailability(true)", "SupersonicEvents.onISAvailability(false)"),
                UnityPlayer.RECEIVED);
    }

    @Test
    public void closeEventsUseUnitysNames() {
        SupersonicPlugin ads = SupersonicPlugin.getInstance();
        // Close callbacks are renamed for Unity: onRVAdClosed becomes onRVDidClose, and the same
        // holds for the interstitial and the offer wall.
        ads.onRVAdClosed();
        ads.onInterstitialAdClosed();
        ads.onOWAdClosed();
        assertEquals(asList("SupersonicEvents.onRVDidClose()", "SupersonicEvents.onISDidClose()",
                "SupersonicEvents.onOWDidClose()"), UnityPlayer.RECEIVED);
    }
}
