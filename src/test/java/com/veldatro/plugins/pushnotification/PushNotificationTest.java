/*
 * End-to-end tests of the push notification plugin. They cover registration with GCM or ADM,
 * reported to a local PushServer and to Unity; notifications built from JSON payloads and posted
 * to the NotificationManager; and the receivers run when a notification is tapped or dismissed.
 * deliver() runs broadcasts and the IntentServices they start on the test thread. Server requests
 * are taken with a timeout, and Unity messages are polled because they may arrive after the call
 * returns. setUp resets static registration state so each test starts unregistered.
 */
package com.veldatro.plugins.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;

import com.amazon.device.messaging.ADM;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;
import com.veldatro.UZF.UnityPlayerActivity;
import com.veldatro.plugins.pushnotification.utils.Util;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * These are the server endpoints: device details after GCM or ADM registration, and the
     * acknowledgement of an opened push.
     */
    private static final String GCM_DETAILS = "enterDetailsAndroid1.0.php", ADM_DETAILS = "enterDetailsAmazon1.0.php",
            ACK = "enterNotifyPushAndroid1.0.php";
    /**
     * Payloads use single quotes, which the plugin accepts as JSON; pnid is the id sent back as
     * pid in the acknowledgement.
     */
    private static final String MESSAGE = "{'category':'message','message':'Energy full','pnid':'42'}";
    private static final String LOCAL = "{'category':'message','message':'Castle built','pushData':'c','isLocalNotification':true}";

    private Application app;
    private NotificationManager tray;
    private PushServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        tray = app.getSystemService(NotificationManager.class);
        server = PushServer.start();
        // A fixed ANDROID_ID, expected back as the imi parameter.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d3v1c3");
        // Static registration state would otherwise carry over between tests in the same process:
        // a stored regId and the ADM sent flag.
        ReflectionHelpers.setStaticField(RGPushNotification.class, "regId", null);
        ReflectionHelpers.setStaticField(ADMManager.class, "isRegisterdToRelianceServer", false);
        UnityPlayer.RECEIVED.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Registering the Play services package lets GCM registration proceed; without it Unity
     * receives an empty id and the server is sent nothing.
     */
    private void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
    }

    /** The game's start-up call: on a device without ADM it only keeps the game id and the server. */
    private void useServer() {
        RGPushNotification.registerForADM(app, "uzf", server.url());
    }

    /** Runs queued broadcasts, then the services they started, as the device would. */
    private void deliver() throws Exception {
        ShadowLooper.idleMainLooper();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // onHandleIntent is protected, so it is invoked by reflection on a created service,
            // keeping the work on this thread instead of a service worker thread.
            Class<? extends IntentService> type = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
            Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(Robolectric.buildService(type, intent).create().get(), intent);
            // Handling an intent can queue more broadcasts and services, so the loop repeats until
            // none are left.
            ShadowLooper.idleMainLooper();
        }
    }

    private Notification push(String payload) throws Exception {
        // Matches a GCM receive broadcast: the action plus the app package as category, with the
        // JSON payload in the message extra.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message", payload));
        return posted();
    }

    private Notification local(String payload) throws Exception {
        // Local notifications are an explicit broadcast to GCMBroadcastReceiver with category
        // rg_local_notification.
        app.sendBroadcast(new Intent(app, GCMBroadcastReceiver.class).putExtra("category", "rg_local_notification")
                .putExtra("message", payload));
        return posted();
    }

    private Notification posted() throws Exception {
        deliver();
        // notificationId differs by kind (1 for high priority, 2 for remote, 3 for local, per the
        // tests below), so it is read only after delivery.
        return shadowOf(tray).getNotification(RGNotificationBuilder.notificationId);
    }

    private void tap(PendingIntent intent) throws Exception {
        intent.send();
        deliver();
    }

    private void tapWith(Intent extras) throws Exception {
        // Sends an intent straight to the open receiver, to test extras a posted notification
        // would not carry.
        app.sendBroadcast(extras.setClass(app, RemoteNotificationOpenedReceiver.class));
        deliver();
    }

    private static String unity() throws InterruptedException {
        return unity(1);
    }

    /** What Unity received, once it has at least the given number of messages (waits up to 5 s). */
    private static String unity(int messages) throws InterruptedException {
        // Polls every 50 ms up to 100 times, about 5 s in all, and returns whatever has arrived
        // even if fewer messages than requested have come.
        for (int i = 0; i < 100 && UnityPlayer.RECEIVED.size() < messages; i++) {
            Thread.sleep(50);
        }
        return String.join(" ", UnityPlayer.RECEIVED);
    }

    private static String receiver(PendingIntent intent) {
        return shadowOf(intent).getSavedIntent().getComponent().getClassName();
    }

    private static String picture(Notification n) {
        // The picture's size shows which image was used: downloaded, local or default.
        Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE);
        return picture.getWidth() + "x" + picture.getHeight();
    }

    @Test
    public void gcmRegistrationReachesTheServerAndUnity() throws Exception {
        installPlayServices();
        // A fresh registration returns null; the id reaches the server and Unity after the call
        // returns, hence the waits.
        assertNull(RGPushNotification.registerForGCM(app, "1234", "uzf", server.url()));
        PushServer.Request sent = server.take(GCM_DETAILS, 5000);
        // Asking GCM again for sender 1234 yields the same id, which tells the test what the
        // plugin registered.
        String id = GoogleCloudMessaging.getInstance(app).register("1234");
        assertEquals(id, sent.params.get("reg"));
        assertEquals("uzf", sent.params.get("gid"));
        assertEquals("RGPluginManager.OnPushNotificationRegistration(" + id + ")", unity());
        RGPushNotification.unregisterFromGCM(app);
    }

    @Test
    public void aStoredIdIsReusedOnlyWhileTheAppVersionIsUnchanged() throws Exception {
        installPlayServices();
        RGPushNotification.registerForGCM(app, "1234", "uzf", server.url());
        String id = server.take(GCM_DETAILS, 5000).params.get("reg");
        // A second call at the same version returns the stored id and still sends it to the server
        // and to Unity.
        assertEquals(id, RGPushNotification.registerForGCM(app, "1234", "uzf", server.url()));
        assertEquals(id, server.take(GCM_DETAILS, 5000).params.get("reg"));
        // Raising the installed versionCode invalidates the stored id, so registerForGCM returns
        // null and registers again; the new id equals the old one, giving three identical Unity
        // messages.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        assertNull(RGPushNotification.registerForGCM(app, "1234", "uzf", server.url()));
        assertNotNull(server.take(GCM_DETAILS, 5000));
        String registered = "RGPluginManager.OnPushNotificationRegistration(" + id + ")";
        assertEquals(String.join(" ", registered, registered, registered), unity(3));
    }

    @Test
    public void withoutPlayServicesNothingIsSentAndUnityGetsAnEmptyId() throws Exception {
        assertNull(RGPushNotification.registerForGCM(app, "1234", "uzf", server.url()));
        assertEquals("RGPluginManager.OnPushNotificationRegistration()", unity());
        assertNull(server.take(GCM_DETAILS, 500));
    }

    @Test
    public void theRequestCarriesTheDeviceWithItsValuesEncoded() throws Exception {
        installPlayServices();
        // A space, an ampersand and a non-ASCII letter check that parameters are URL-encoded and
        // decode back intact.
        ShadowBuild.setModel("Tab & Go 7");
        ShadowBuild.setManufacturer("Gö Labs");
        Locale before = Locale.getDefault();
        // lan comes from the default locale's language; the locale is restored in finally so later
        // tests are unaffected.
        Locale.setDefault(new Locale("pt", "BR"));
        try {
            RGPushNotification.registerForGCM(app, "1234", "g 1", server.url());
            PushServer.Request sent = server.take(GCM_DETAILS, 5000);
            assertEquals(Map.of("app", "1.0", "dev", "Tab & Go 7", "os", "Android_v35", "reg", GoogleCloudMessaging.getInstance(app).register("1234"),
                    "imi", "d3v1c3", "manf", "Gö Labs", "sdk", "35", "lan", "pt", "gid", "g 1"), sent.params);
            // In the raw query, spaces are encoded as %20 and & as %26.
            assertTrue(sent.query, sent.query.contains("&dev=Tab%20%26%20Go%207&"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void admRegistrationReachesTheServerAndUnregisters() throws Exception {
        // This manufacturer value makes the plugin take the ADM path.
        ShadowBuild.setManufacturer("Amazon");
        assertNull(RGPushNotification.registerForADM(app, "uzf", server.url()));
        // ADM registration finishes through a broadcast and a service, so deliver runs them before
        // the server is checked.
        deliver();
        PushServer.Request sent = server.take(ADM_DETAILS, 5000);
        assertEquals(new ADM(app).getRegistrationId(), sent.params.get("reg"));
        assertEquals("uzf", sent.params.get("gid"));
        RGPushNotification.unregisterFromADM(app);
        deliver();
        assertNull(new ADM(app).getRegistrationId());
    }

    @Test
    public void theAdmIdIsSentOncePerProcess() throws Exception {
        ShadowBuild.setManufacturer("Amazon");
        RGPushNotification.registerForADM(app, "uzf", server.url());
        deliver();
        assertNotNull(server.take(ADM_DETAILS, 5000));
        // Registering again in the same process sends nothing within 500 ms, since the id goes out
        // once per process.
        new ADM(app).startRegister();
        deliver();
        assertNull(server.take(ADM_DETAILS, 500));
    }

    @Test
    public void pushesOverGcmAndAdmAreShown() throws Exception {
        Notification n = push(MESSAGE);
        assertEquals("1 New Message", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Energy full", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Notification.BigTextStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(RemoteNotificationOpenedReceiver.class.getName(), receiver(n.contentIntent));
        assertEquals(RemoteNotificationCancelReceiver.class.getName(), receiver(n.deleteIntent));
        // From here on the device takes the ADM path, and an ADM receive broadcast is shown just
        // like a GCM one.
        ShadowBuild.setManufacturer("Amazon");
        app.sendBroadcast(new Intent("com.amazon.device.messaging.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message", "{'category':'message','message':'Gem sale'}"));
        assertEquals("Gem sale", posted().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void imagePushesShowTheDownloadedTheLocalOrTheDefaultPicture() throws Exception {
        // The picture comes from the image PushServer serves (64x32), from a named local image
        // (192x192), or from the default picture (256x128) when no name is given.
        assertEquals("64x32", picture(push("{'category':'image_url','message':'m','imageUrl':'" + server.imageUrl() + "'}")));
        assertEquals("192x192", picture(push("{'category':'image_local','message':'m','imageNameLocal':'icon192.png'}")));
        assertEquals("256x128", picture(push("{'category':'image_local','message':'m'}")));
        // A socket with a backlog of 1 that is never accepted stalls the download; the builder
        // must give up and fall back to the default picture within 30 s.
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Bundle data = new Bundle();
            data.putString("message", "{'category':'image_url','message':'m','imageUrl':'http://127.0.0.1:" + stalled.getLocalPort() + "/i.png'}");
            // Running the builder on another thread lets get() bound the wait at 30 s instead of
            // hanging the test.
            Future<Notification> built = Executors.newSingleThreadExecutor().submit(() -> RGNotificationBuilder.getLocalNotification(app, data));
            assertEquals("256x128", picture(built.get(30, TimeUnit.SECONDS)));
        }
    }

    @Test
    public void aLocalNotificationIsShown() throws Exception {
        Notification n = local(LOCAL);
        assertEquals("Castle built", shadowOf(tray).getNotification(3).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(LocalNotificationOpenedReceiver.class.getName(), receiver(n.contentIntent));
        assertEquals(LocalNotificationCancelReceiver.class.getName(), receiver(n.deleteIntent));
    }

    @Test
    public void aTapOpensTheGameTellsUnityAndAcksTheServer() throws Exception {
        useServer();
        tap(push(MESSAGE).contentIntent);
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("RGPluginManager.OnRemoteNotificationOpened()", unity());
        assertEquals(Map.of("imi", "d3v1c3", "pid", "42", "flag", "1", "gid", "uzf"), server.take(ACK, 5000).params);
        assertEquals(0, tray.getActiveNotifications().length);
    }

    @Test
    public void dismissingClearsTheNotificationAndItsCount() throws Exception {
        tap(push(MESSAGE).deleteIntent);
        assertEquals(0, tray.getActiveNotifications().length);
        // Dismissing resets the count, so the next push shows number 1 again.
        assertEquals(1, push(MESSAGE).number);
        tap(local(LOCAL).deleteIntent);
        // Dismissing the local notification leaves only the remote push from the line before.
        assertEquals(1, tray.getActiveNotifications().length);
        assertEquals(1, local(LOCAL).number);
        // A bare broadcast to RemoteNotificationCancelReceiver, with no extras, still leaves the
        // tray empty, including the local notification just posted.
        app.sendBroadcast(new Intent(app, RemoteNotificationCancelReceiver.class));
        deliver();
        assertEquals(0, tray.getActiveNotifications().length);
    }

    @Test
    public void savedDataIsReadOnceAndOnlyAfterAClick() throws Exception {
        // Saved data is released only after the matching tap: before it the getter returns null,
        // after it the JSON once, and then null again.
        Notification reward = push("{'category':'reward','message':'Gift','pushData':'gems=50'}");
        assertNull(RGPushNotification.getDataForReward(app));
        tap(reward.contentIntent);
        assertEquals("RGPluginManager.OnRewardNotificationOpened()", unity());
        assertEquals("{\"pushClicked\":true,\"pushData\":\"gems=50\"}", RGPushNotification.getDataForReward(app));
        assertNull(RGPushNotification.getDataForReward(app));
        tap(push("{'category':'message','message':'News','pushData':'n'}").contentIntent);
        assertEquals("{\"pushClicked\":true,\"pushData\":\"n\"}", RGPushNotification.getDataForRemoteNotification(app));
        assertNull(RGPushNotification.getDataForRemoteNotification(app));
        Notification local = local(LOCAL);
        assertNull(RGPushNotification.getDataForLocalNotification(app));
        tap(local.contentIntent);
        assertEquals("{\"pushClicked\":true,\"pushData\":\"c\"}", RGPushNotification.getDataForLocalNotification(app));
        assertNull(RGPushNotification.getDataForLocalNotification(app));
    }

    @Test
    public void payloadsAreValidatedPerCategory() throws Exception {
        // Rejected payloads: unparsable text, no category, a url category without url, a reward
        // without pushData, and no message; none of them is posted.
        for (String bad : new String[] {"not json", "{'message':'m'}", "{'category':'url','message':'m'}",
                "{'category':'reward','message':'m','url':'u'}", "{'category':'message'}"}) {
            local(bad);
        }
        assertEquals(0, tray.getActiveNotifications().length);
        // Each valid payload, including the unrecognised category news, posts exactly one
        // notification; the tray is cleared before the next one.
        for (String good : new String[] {"{'category':'url','message':'m','url':'u'}", "{'category':'reward','message':'m','pushData':'d'}",
                "{'category':'news','message':'m'}"}) {
            local(good);
            assertEquals(good, 1, tray.getActiveNotifications().length);
            tray.cancelAll();
        }
    }

    @Test
    public void eachKindHasItsIdAndCount() throws Exception {
        local(LOCAL);
        // A second local notification on the same id raises its number to 2.
        assertEquals(2, local(LOCAL).number);
        assertNotNull(push(MESSAGE));
        assertNotNull(shadowOf(tray).getNotification(3));
        assertNotNull(shadowOf(tray).getNotification(2));
        // The local notification (id 3) and the remote one (id 2) sit side by side, so the two
        // kinds do not replace each other.
        assertEquals(2, tray.getActiveNotifications().length);
    }

    @Test
    public void theSavedDataFileFollowsTheCategoryAndTheLocalFlag() throws Exception {
        push("{'category':'reward','message':'m','pushData':'remote'}");
        local("{'category':'reward','message':'m','pushData':'local','isLocalNotification':true}");
        push("{'category':'Reward','message':'m','pushData':'other'}");
        // The remote data is read back from file_.bin and the local data from
        // local_notification_file.bin, so the local flag picks a different file.
        assertEquals("other", ((PushNotificationData) Util.deserializeObject(app, "file_.bin")).pushData);
        assertEquals("local", ((PushNotificationData) Util.deserializeObject(app, "local_notification_file.bin")).pushData);
    }

    @Test
    public void aTapWithoutCategoryIsIgnored() throws Exception {
        useServer();
        tapWith(new Intent().putExtra("message", MESSAGE));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(server.take(ACK, 500));
        // The extra wait gives any late Unity message time to arrive before the test checks that
        // there is none.
        Thread.sleep(500);
        assertTrue(UnityPlayer.RECEIVED.isEmpty());
    }

    @Test
    public void aUrlTapLaunchesTheUrl() throws Exception {
        useServer();
        tap(push("{'category':'url','message':'m','url':'https://example.com/t','pnid':'5'}").contentIntent);
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, launched.getAction());
        assertEquals("https://example.com/t", launched.getDataString());
        // The flags must be exactly FLAG_ACTIVITY_NEW_TASK, which starting an activity from a
        // non-activity context requires.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, launched.getFlags());
        // The acknowledgement carries the payload's pnid, 5, as pid.
        assertEquals("5", server.take(ACK, 5000).params.get("pid"));
    }

    @Test
    public void noServerAckForLocalPushesOrOnAdmDevices() throws Exception {
        useServer();
        // The local tap tells Unity but sends no acknowledgement, and the tap on an ADM device
        // below starts the game without one either; the 1 s wait covers both.
        tap(local(LOCAL).contentIntent);
        assertEquals("RGPluginManager.OnLocalNotificationOpened()", unity());
        ShadowBuild.setManufacturer("Amazon");
        tapWith(new Intent().putExtra("category", "message").putExtra("message", MESSAGE));
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertNull(server.take(ACK, 1000));
    }

    @Test
    public void highPriorityIsOngoingWithCancelAndOpenGame() throws Exception {
        // The padded, upper-case ' YES ' still counts as high priority.
        String high = "{'category':'message','message':'Raid','highPriority':' YES '}";
        Notification n = push(high);
        // High-priority notifications use id 1, are ongoing, and replace the content intent with
        // Cancel and Open Game actions.
        assertEquals(n, shadowOf(tray).getNotification(1));
        assertEquals(Notification.PRIORITY_HIGH, n.priority);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertNull(n.contentIntent);
        assertEquals("Cancel", n.actions[0].title.toString());
        assertEquals("Open Game", n.actions[1].title.toString());
        // Open Game starts an activity and clears the ongoing notification; Cancel on a new
        // high-priority push clears it too.
        tap(n.actions[1].actionIntent);
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, tray.getActiveNotifications().length);
        tap(push(high).actions[0].actionIntent);
        assertEquals(0, tray.getActiveNotifications().length);
        Notification normal = push(MESSAGE);
        assertEquals(Notification.PRIORITY_DEFAULT, normal.priority);
        assertNull(normal.actions);
    }
}
