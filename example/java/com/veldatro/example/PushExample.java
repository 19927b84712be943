/*
 * Drives the push-notification plug-in end to end on Robolectric. A local push server records the
 * plug-in's registration and acknowledgement requests, broadcasts imitate the device delivering
 * pushes, and notifications read back from the notification manager have their intents sent as the
 * player's taps. The helpers share two static fields: app, set at the start of run, and unitySeen,
 * the count of Unity messages already printed. After every broadcast or intent, deliver runs the
 * looper and, by hand, every started IntentService, because Robolectric only records services that
 * are started.
 */
package com.veldatro.example;

import static com.veldatro.example.GameExample.print;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import com.amazon.device.messaging.ADM;
import com.unity3d.player.UnityPlayer;
import com.veldatro.UZF.UnityPlayerActivity;
import com.veldatro.plugins.pushnotification.GCMBroadcastReceiver;
import com.veldatro.plugins.pushnotification.RGPushNotification;

import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import pushserver.PushServer;

/**
 * Push notifications: the game registers over GCM and ADM, the device delivers pushes and a local
 * notification, the player taps and dismisses them, and the game reads the saved data back.
 */
class PushExample {

    /**
     * Assigned first thing in run; every helper reads it, so none may be called before run.
     */
    private static Application app;
    /**
     * Index of the next RECEIVED entry to print; only printUnity advances it.
     */
    private static int unitySeen;

    static void run(UnityPlayerActivity game) throws Exception {
        app = game.getApplication();
        // Stopped as the last step of run.
        PushServer server = PushServer.start();
        // Gives the device a fixed ANDROID_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Messages from earlier parts are skipped by starting the index past them.
        unitySeen = UnityPlayer.RECEIVED.size();

        // A device with Google Play services: the game registers over GCM.
        PackageInfo playServices = new PackageInfo();
        // A package with Play services' name installed in the shadow package manager is how this
        // device comes to have Play services.
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        print("registerForGCM gave " + RGPushNotification.registerForGCM(game, "123456789012", "uzf", server.url())
                + " (the id comes from the background)");
        print("Push server got: " + server.take("enterDetailsAndroid1.0.php", 10000));
        // Registration finishes in the background, so this waits up to 5000 ms for Unity's first
        // new message.
        printUnity(5000);

        // An Amazon device: the game registers over ADM, then unregisters from both.
        ShadowBuild.setManufacturer("Amazon");
        // From here the device reports Amazon as its manufacturer.
        RGPushNotification.registerForADM(game, "uzf", server.url());
        // Runs the broadcasts and services that registration started before the server is asked
        // for the Amazon request.
        deliver();
        print("On an Amazon device, the push server got: " + server.take("enterDetailsAmazon1.0.php", 10000));
        RGPushNotification.unregisterFromADM(game);
        deliver();
        RGPushNotification.unregisterFromGCM(game);
        print("Unregistered from ADM and GCM; ADM's id now: " + new ADM(game).getRegistrationId());

        // GCM pushes of each category, each tapped (the high-priority one's Cancel pressed).
        String[] pushes = {
                "{'category':'message','message':'Your energy is full','pnid':'101'}",
                "{'category':'url','message':'New trailer','url':'https://example.com/trailer','pnid':'102'}",
                "{'category':'reward','message':'A gift for you','pushData':'gems=50','pnid':'103'}",
                "{'category':'image_url','message':'New hero','imageUrl':'" + server.imageUrl() + "','pnid':'104'}",
                "{'category':'image_local','message':'Weekend event','imageNameLocal':'rg_push_large_icon.png','pnid':'105'}",
                "{'category':'message','message':'Raid starts now','highPriority':'Yes','pnid':'106'}"};
        // GCM pushes are delivered on a device that reports Google again.
        ShadowBuild.setManufacturer("Google");
        for (String push : pushes) {
            // The broadcast's category is the app's package name, and the push payload goes in the
            // message extra as JSON.
            app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                    .putExtra("message", push));
            deliver();
            // The last notification in the tray is taken as the one this push just posted.
            Notification posted = printTray();
            // A notification without actions is tapped through its content intent; otherwise its
            // first action is pressed, and the tray size then shows whether that removed it.
            if (posted.actions == null) {
                tap("Tapped", posted.contentIntent, server);
            } else {
                tap("Pressed Cancel", posted.actions[0].actionIntent, server);
                print("The tray now holds " + tray().length + " notifications");
            }
        }

        // An ADM push on an Amazon device: no acknowledgement to the server.
        ShadowBuild.setManufacturer("Amazon");
        // The same delivery path, with ADM's action in place of GCM's.
        app.sendBroadcast(new Intent("com.amazon.device.messaging.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message", "{'category':'message','message':'Fire sale on gems','pnid':'201','pushData':'sale=gems'}"));
        deliver();
        print("ADM push on an Amazon device:");
        // Manufacturer stays Amazon until this tap is handled, then goes back to Google.
        tap("Tapped", printTray().contentIntent, server);
        ShadowBuild.setManufacturer("Google");

        // Local notifications, as the game schedules them: one dismissed, one tapped.
        app.sendBroadcast(new Intent(app, GCMBroadcastReceiver.class).putExtra("category", "rg_local_notification")
                .putExtra("message", "{'category':'message','message':'Your castle is built','pushData':'castle=2','isLocalNotification':true}"));
        deliver();
        print("Local notification:");
        Notification local = printTray();
        // Sending the delete intent is what swiping the notification away does.
        local.deleteIntent.send();
        deliver();
        print("Dismissed it; the tray now holds " + tray().length + " notifications");
        app.sendBroadcast(new Intent(app, GCMBroadcastReceiver.class).putExtra("category", "rg_local_notification")
                .putExtra("message", "{'category':'message','message':'Your army is ready','pushData':'army=3','isLocalNotification':true}"));
        deliver();
        tap("Tapped", printTray().contentIntent, server);

        // The game reads the saved data of tapped pushes, once.
        print("getDataForReward: " + RGPushNotification.getDataForReward(game));
        print("getDataForRemoteNotification: " + RGPushNotification.getDataForRemoteNotification(game));
        print("getDataForLocalNotification: " + RGPushNotification.getDataForLocalNotification(game));
        // A second read, to show whether the first consumed the saved reward data.
        print("getDataForReward again: " + RGPushNotification.getDataForReward(game));
        server.stop();
    }

    /**
     * Sends the intent, delivers its effects, then prints the activity it launched (its data URI,
     * or failing that its component class) or "nothing". It then waits up to 1000 ms for Unity
     * messages and prints what the server got.
     */
    private static void tap(String what, PendingIntent intent, PushServer server) throws Exception {
        intent.send();
        deliver();
        Intent launched = shadowOf(app).getNextStartedActivity();
        print("  " + what + ": launched " + (launched == null ? "nothing" : launched.getAction() + " "
                + (launched.getData() != null ? launched.getData() : launched.getComponent().getClassName())));
        printUnity(1000);
        print("  Push server got: " + server.take("enterNotifyPushAndroid1.0.php", 1000));
    }

    /** Runs what the device would: queued broadcasts, then the services they started. */
    private static void deliver() throws Exception {
        // Queued broadcasts run first; their receivers may start the services drained below.
        ShadowLooper.idleMainLooper();
        Intent intent;
        // Re-reads the started-service queue after each service, so services started by a service
        // are also run, until none remain.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            // create() runs the service's onCreate before its intent is handled.
            IntentService handler = (IntentService) Robolectric.buildService(service.asSubclass(IntentService.class), intent).create().get();
            // onHandleIntent is protected in IntentService. Invoking it by reflection runs it
            // synchronously on this thread, not on IntentService's worker thread, so its effects
            // are done when deliver returns.
            Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            onHandleIntent.setAccessible(true);
            onHandleIntent.invoke(handler, intent);
            // Runs whatever the service posted to the main looper before the next service is
            // taken.
            ShadowLooper.idleMainLooper();
        }
    }

    private static StatusBarNotification[] tray() {
        return app.getSystemService(NotificationManager.class).getActiveNotifications();
    }

    /**
     * Prints each active notification's id, title, text, style template, number and action titles,
     * and returns the last one; with an empty tray it prints nothing and returns null.
     */
    private static Notification printTray() {
        Notification last = null;
        for (StatusBarNotification posted : tray()) {
            Notification n = posted.getNotification();
            StringBuilder actions = new StringBuilder();
            if (n.actions != null) {
                for (Notification.Action action : n.actions) {
                    // The comma goes only between titles, e.g. two actions print "A, B".
                    actions.append(actions.length() == 0 ? "" : ", ").append(action.title);
                }
            }
            print("Notification " + posted.getId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + ", style " + n.extras.getString(Notification.EXTRA_TEMPLATE)
                    + ", number " + n.number + (actions.length() > 0 ? ", actions " + actions : ""));
            last = n;
        }
        return last;
    }

    /**
     * Sleeps in 50 ms steps, at most waitMs / 50 times (20 for 1000 ms), and stops as soon as any
     * new message arrives. It then prints every unprinted message and advances unitySeen past
     * them.
     */
    private static void printUnity(long waitMs) throws InterruptedException {
        // Only the first new message is waited for; messages arriving after the printout are
        // printed by the next call.
        for (int i = 0; i < waitMs / 50 && UnityPlayer.RECEIVED.size() == unitySeen; i++) {
            Thread.sleep(50);
        }
        while (unitySeen < UnityPlayer.RECEIVED.size()) {
            print("  Unity got: " + UnityPlayer.RECEIVED.get(unitySeen++));
        }
    }
}
