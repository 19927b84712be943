/*
 * Calls each ad plug-in entry point once, in the order a game's scripts might. Rewarded video and
 * interstitials are each initialised twice: once with a user id and JSON extras, once with an
 * empty id and null extras. It then shows ads and the offer wall, pauses, resumes and releases,
 * and prints the advertiser's app-start flag and Unity's new messages.
 */
package com.veldatro.example;

import com.supersonic.SupersonicPlugin;
import com.supersonicads.sdk.SSAFactory;
import com.unity3d.player.UnityPlayer;
import com.veldatro.UZF.UnityPlayerActivity;

/** Unity's scripts drive the ad plug-in; its events reach the Unity object SupersonicEvents. */
class AdsExample {

    static void run(UnityPlayerActivity game) throws Exception {
        // RECEIVED already holds earlier parts' messages, so this index limits the final printout
        // to this part's.
        int before = UnityPlayer.RECEIVED.size();
        SupersonicPlugin ads = SupersonicPlugin.getInstance();
        String extras = "{\"segment\":\"new\",\"level\":3}";
        ads.initRewardedVideo("app-key", "player-1", extras);
        ads.initRewardedVideo("app-key", "", null);
        ads.initInterstitial("app-key", "player-1", extras);
        ads.initInterstitial("app-key", "", null);
        ads.showRewardedVideo();
        ads.showInterstitial();
        ads.showOfferWall("app-key", "player-1", extras);
        ads.getOfferWallCredits("app-key", "player-1");
        SupersonicPlugin.reportAppStarted();
        ads.onPause();
        ads.onResume();
        ads.release();
        GameExample.print("Ads: app start kept by the advertiser: "
                + SSAFactory.getAdvertiserInstance().isAppStarted() + "; Unity received:");
        for (String event : UnityPlayer.RECEIVED.subList(before, UnityPlayer.RECEIVED.size())) {
            GameExample.print("  " + event);
        }
    }
}
