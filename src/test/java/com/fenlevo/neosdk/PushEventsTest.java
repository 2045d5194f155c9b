package com.fenlevo.neosdk;

import static com.game.Player.guest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.adjust.sdk.Adjust;
import com.facebook.appevents.AppEventsLogger;
import com.fenlevo.neosdk.base.push.NeoMessagingService;
import com.fenlevo.neosdk.base.push.NotificationUtil;
import com.fenlevo.neosdk.base.push.PollingService;
import com.fenlevo.neosdk.base.push.SPHelper;
import com.fenlevo.neosdk.config.NeoData;
import com.game.ShadowGameHelper;
import com.game.Start;
import com.game.Ui;
import com.game.core.GameHelper;
import com.game.sdk.GameSdkActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Push, events, share, links and error logs, started the way the game or Android starts them. */
public class PushEventsTest extends com.game.WithBackend {
    /**
     * The running game activity; the failure-log test replaces it when it launches the game again.
     */
    private Activity game;
    /**
     * The controller for the first launch, kept so that test can destroy that activity.
     */
    private org.robolectric.android.controller.ActivityController<GameSdkActivity> launched;

    @Before
    public void start() throws Exception {
        launched = Start.launchGame();
        game = launched.get();
    }

    @After
    public void reset() throws Exception {
        Ui.closeAll();
        server.settings().put("client_log", "0,1,0"); // as stubs/backend.json has it; the failure-log test turns it off
    }

    /**
     * Every notification the app's NotificationManager shadow holds, in the order posted.
     */
    private static List<Notification> posted() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * Locks the list while scanning it, so an event added during the scan cannot break the stream.
     */
    private static boolean recorded(List<String> events, String prefix) {
        synchronized (events) {
            return events.stream().anyMatch(e -> e.startsWith(prefix));
        }
    }

    /**
     * The fourth argument is a time of day in seconds. For example, now%86400 = 6400 gives 10000
     * for "an hour from now" and 5800 for "ten minutes ago". Per the asserts, a 1 in the sixth
     * argument saves 14 entries, a 2 saves 2, and a 0 saves one.
     */
    @Test
    public void localNotificationsAreScheduledPostedWhenDueAndCleared() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        String launch = GameSdkActivity.class.getName();
        NeoSDK.getInstance().savePushData(1, "Daily chest", "Come back for your chest", now % 86400 + 3600, 0, 1, launch);
        assertTrue(Ui.waitUntil(() -> SPHelper.getAll().size() == 14));
        NeoSDK.getInstance().deletPushData();
        assertTrue(SPHelper.getAll().isEmpty());
        NeoSDK.getInstance().savePushData(1, "Weekly boss", "The boss is back", now % 86400 + 3600, 0, 2, launch);
        assertTrue(Ui.waitUntil(() -> SPHelper.getAll().size() == 2));
        NeoSDK.getInstance().deletPushData();
        NeoSDK.getInstance().savePushData(1, "Energy full", "Your energy is full", now % 86400 - 600, 0, 0, launch);
        assertTrue(Ui.waitUntil(() -> SPHelper.getAll().size() == 1));

        // Running the polling service by hand must post the overdue entry, give it an immutable
        // tap intent, and then remove it from storage.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // init started the polling service
        assertEquals(PollingService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(PollingService.class, started).create().startCommand(0, 1);
        assertTrue(Ui.waitUntil(() -> !posted().isEmpty()));
        assertEquals("Energy full", posted().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(shadowOf(posted().get(0).contentIntent).isImmutable());
        assertTrue(Ui.waitUntil(() -> SPHelper.getAll().isEmpty()));
    }

    /**
     * An FCM message must become a notification whose immutable tap intent opens GameSdkActivity.
     * A new FCM token must be stored and then sent as firebaseId in the next sign-in request.
     */
    @Test
    public void remotePushPostsANotificationAndANewTokenIsSentWithSignIn() throws Exception {
        NeoMessagingService fcm = Robolectric.buildService(NeoMessagingService.class).create().get();
        fcm.onMessageReceived(new RemoteMessage("sender-1", new RemoteMessage.Notification("Event", "Double drops this weekend")));
        assertEquals("Double drops this weekend", posted().get(0).extras.getString(Notification.EXTRA_TEXT));
        PendingIntent tap = posted().get(0).contentIntent;
        assertTrue(shadowOf(tap).isImmutable());
        assertEquals(GameSdkActivity.class.getName(), shadowOf(tap).getSavedIntent().getComponent().getClassName());
        fcm.onNewToken("fcm-token-42");
        assertEquals("fcm-token-42", NotificationUtil.getInstance().getFireBaseTokenId());
        guest();
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/v3/sdk/sign-in ") && r.contains("\"firebaseId\":\"fcm-token-42\"")));
    }

    /**
     * The channel map decides which SDKs receive an event. With facebook "false", only Adjust and
     * Firebase record it. With params tutorial=tut123, the Adjust event is recorded as
     * event:tut123.
     */
    @Test
    public void adAndAnalyticsEventsGoWhereTheChannelMapSays() throws Exception {
        NeoSDK.getInstance().adInit(game);
        Map<String, String> channels = new HashMap<>();
        channels.put("adjust", "true");
        channels.put("firebase", "true");
        channels.put("facebook", "false");
        Map<String, String> params = new HashMap<>();
        params.put("tutorial", "tut123");
        params.put("step", "3");
        NeoSDK.getInstance().adEvent(game, channels, "tutorial", params);
        assertTrue(Ui.waitUntil(() -> recorded(Adjust.recorded, "event:tut123")));
        assertTrue(recorded(FirebaseAnalytics.recorded, "tutorial:"));
        assertTrue(!recorded(AppEventsLogger.recorded, "tutorial"));
        // Turning facebook on for the same event must now reach the Facebook logger too.
        channels.put("facebook", "true");
        NeoSDK.getInstance().adEvent(game, channels, "tutorial", params);
        assertTrue(recorded(AppEventsLogger.recorded, "tutorial"));

        // baLogEvent looks up an Adjust token under the event name in NeoData. A known name such
        // as dc_login records that token; an unknown name shows a toast saying the token is null.
        String token = NeoData.getInstance().getNeoData().getString("dc_login");
        Ui.settle();
        GameHelper.callFunc("baLogEvent", "dc_login", 0, 0, "open");
        assertTrue(Ui.waitUntil(() -> recorded(Adjust.recorded, "event:" + token)));
        Ui.settle();
        GameHelper.callFunc("baLogEvent", "dc_nothing", 0, 0, "open");
        assertTrue(Ui.waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("eventName:dc_nothing , token is null!")));
        assertNotNull(GameHelper.callFunc("getAdid", "", 0, 0, ""));
        assertTrue(GameHelper.callFunc("getAdid", "", 0, 0, "").length() > 0);

        // An install-referrer broadcast must pass its referrer string on to Adjust.
        new com.fenlevo.neosdk.openadsdk.InstallReceiver().onReceive(game, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ads"));
        assertTrue(recorded(Adjust.recorded, "referrer:utm_source=ads"));
    }

    @Test
    public void shareGoesToTheInstalledAppsAndTheResultReachesLua() throws Exception {
        PackageInfo fb = new PackageInfo();
        fb.packageName = "com.facebook.katana";
        shadowOf(game.getPackageManager()).installPackage(fb);
        for (int type = 1; type <= 4; type++) {
            Ui.settle();
            // Cleared on each pass so the wait sees this type's result, not the previous one.
            ShadowGameHelper.calls.clear();
            GameHelper.callFunc("shareForThirdParty", "", type, 0, "#MyGame");
            assertTrue(Start.waitForLua("sdkShareForThirdParty"));
            boolean installed = type == 1 || type == 4;
            assertEquals("type " + type, installed ? "sdkShareForThirdParty|1|success" : "sdkShareForThirdParty|0|error",
                    ShadowGameHelper.last("sdkShareForThirdParty"));
            if (installed) {
                Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                assertEquals(Intent.ACTION_SEND, sent.getAction());
                assertEquals("com.facebook.katana", sent.getPackage());
                assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("#MyGame"));
                if (type == 1) assertEquals("content", ((android.net.Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
            }
        }
    }

    @Test
    public void facebookPageAndRatingLinksOpenWhenSomethingCanShowThem() throws Exception {
        assertEquals("false", GameHelper.callFunc("shareFBUrl", "https://facebook.com/mygame", 0, 0, ""));
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.android.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://facebook.com/mygame")), browser);
        assertEquals("true", GameHelper.callFunc("shareFBUrl", "https://facebook.com/mygame", 0, 0, ""));
        assertEquals("https://facebook.com/mygame", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=com.game.sdk")), browser);
        NeoSDK.getInstance().userRating();
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.game.sdk", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no store app: another market shows the page
        NeoSDK.getInstance().userRating();
        market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.game.sdk", market.getDataString());
        assertNull(market.getPackage());
    }

    /**
     * A refused login must be uploaded as a type 2 log carrying the server's message. A saved log
     * must leave log_save empty once it is sent, and uploads must still work after the activity is
     * destroyed and the game relaunched. With client_log "0,0,0", a refused login must be neither
     * uploaded nor left in log_save.
     */
    @Test
    public void failuresAreUploadedAndRemovedAsTheLogSwitchesSay() throws Exception {
        guest();
        Ui.settle();
        NeoSDK.getInstance().logout();
        wrongLogin();
        // The server's refusal text must appear in the uploaded log's returnData.
        assertTrue(Ui.waitUntil(() -> server.logs.stream().anyMatch(l -> l.optInt("type") == 2 && l.optString("returnData").contains("wrong account or password"))));
        long saving = System.nanoTime(); // the upload now waits a few seconds before the next log; saving one must not wait
        com.fenlevo.neosdk.log.Collections.getInstance().saveLog(game, 14, "2", "", "no server id", "");
        assertTrue(System.nanoTime() - saving < 1_000_000_000L);
        // The log_save preferences hold logs waiting for upload; an empty store means the saved
        // log went out.
        assertTrue(Ui.waitUntil(() -> com.fenlevo.neosdk.base.sharePreferences.PreferencesUtils.getAll(game, "log_save").isEmpty()));
        int uploaded = server.logs.size();
        Ui.closeAll();
        launched.destroy(); // the game's activity ends; started again in the same process, it still uploads
        game = Start.launchGame().get();
        wrongLogin();
        assertTrue(Ui.waitUntil(() -> server.logs.size() > uploaded));
        Ui.closeAll();
        server.settings().put("client_log", "0,0,0"); // the core-log switch off: the game starts again and inits
        game = Start.launchGame().get();
        int before = server.logs.size();
        wrongLogin();
        assertTrue(Ui.waitUntil(() -> "wrong account or password".equals(ShadowToast.getTextOfLatestToast())));
        // Waits a second past the toast so a late upload would have shown up in server.logs before
        // the count is compared.
        Thread.sleep(1000);
        assertEquals(before, server.logs.size());
        assertTrue(com.fenlevo.neosdk.base.sharePreferences.PreferencesUtils.getAll(game, "log_save").isEmpty());
    }

    /** The login page, NEO account, an account the server does not know: it refuses the login, which the SDK logs. */
    private void wrongLogin() throws Exception {
        com.game.Player.openLogin();
        Ui.click("NEO account");
        Ui.type("E-mail", "nobody@mail.test");
        Ui.type("Password", "whatever1");
        Ui.click("Log in");
    }
}
