/*
 * Tests what the SDK's init does apart from plain success: the forced and optional update dialogs,
 * the failure dialog with its retry, and the hot update. Each test changes `server.data()` or
 * `server.settings()` on the backend started by `WithBackend`, then launches `GameSdkActivity`
 * under Robolectric. It then presses dialog buttons through `Ui` and checks three things: the
 * Intents Android was asked to start, the Lua calls recorded by `ShadowGameHelper`, and the
 * server's request log. The server object is static and outlives each test, so `reset` puts the
 * edited values back.
 */
package com.fenlevo.neosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.game.ShadowGameHelper;
import com.game.Start;
import com.game.Ui;
import com.game.sdk.GameSdkActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** What init does besides succeeding: the update dialogs, the "Init Fail" dialog and its retry, the hot update. */
public class SdkUpdateTest extends com.game.WithBackend {

    /**
     * Clearing the recorded Lua calls lets `last()` see only this test's calls; `settle` waits out
     * the SDK's one-second guard against repeated calls.
     */
    @Before
    public void launch() throws Exception {
        ShadowGameHelper.calls.clear();
        Ui.settle();
    }

    @After
    public void reset() throws Exception {
        // Restores update status 0, the store address, init code 0 and hot update off, so later
        // tests start from the default backend answers.
        server.data().getJSONObject("update").put("status", 0).put("url", "https://play.google.com/store/apps/details?id=com.game.sdk");
        server.data().put("initCode", 0);
        server.settings().put("open_hotupdate", 0);
    }

    /**
     * Counts init requests in the server log; the space after the path keeps longer paths that
     * share the prefix from matching.
     */
    private int inits() {
        return (int) server.requests.stream().filter(r -> r.startsWith("/v3/sdk/init ")).count();
    }

    @Test
    public void forcedUpdateOffersOnlyTheStoreAndStopsInit() throws Exception {
        server.data().getJSONObject("update").put("status", 1);
        // Baseline taken before launch, so the last assertion shows that no init request followed
        // the forced-update dialog.
        int before = inits();
        Robolectric.buildActivity(GameSdkActivity.class).setup();
        assertTrue(Ui.waitUntil(() -> Ui.find("Update now") != null));
        // A forced update offers no way to skip it.
        assertNull(Ui.find("Later"));
        Ui.click("Update now");
        // `getNextStartedActivity` removes the intent it returns, so the second half of the test
        // reads only the next one started.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(server.data().getJSONObject("update").getString("url"), store.getDataString());
        assertEquals(before, inits());

        server.data().getJSONObject("update").put("url", ""); // no address: the market page, in another market app if the store app is missing
        // Dismisses the first launch's dialog before relaunching.
        Ui.closeAll();
        Ui.settle();
        Robolectric.buildActivity(GameSdkActivity.class).setup();
        assertTrue(Ui.waitUntil(() -> Ui.find("Update now") != null));
        // Registers another app as the only handler of the market address, so the intent can
        // resolve without the store app.
        android.content.pm.ResolveInfo market = new android.content.pm.ResolveInfo();
        market.activityInfo = new android.content.pm.ActivityInfo();
        market.activityInfo.packageName = "com.other.market";
        market.activityInfo.name = "Market";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=com.game.sdk")), market);
        // With activity checking on, Robolectric refuses intents that no installed activity
        // resolves, so the click must produce the registered market intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Ui.click("Update now");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.game.sdk", opened.getDataString());
        // No package is set, so Android may pick any app that handles the market address.
        assertNull(opened.getPackage());
    }

    @Test
    public void optionalUpdateLaterGoesOnWithInit() throws Exception {
        // Status 2 is the optional update, which offers "Later".
        server.data().getJSONObject("update").put("status", 2);
        // Reports a connected Wi-Fi network to the SDK before launch.
        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        Robolectric.buildActivity(GameSdkActivity.class).setup();
        assertTrue(Ui.waitUntil(() -> Ui.find("Later") != null));
        // Init has not reached Lua while the optional dialog is open.
        assertNull(ShadowGameHelper.last("sdkBackInit"));
        Ui.click("Later");
        assertTrue(Start.waitForLua("sdkBackInit"));
    }

    @Test
    public void failingInitShowsInitFailWhoseButtonRetries() throws Exception {
        server.data().put("initCode", 120);
        Robolectric.buildActivity(GameSdkActivity.class).setup();
        // The dialog text carries the backend's init code, here 120.
        assertTrue(Ui.waitUntil(() -> Ui.find("CODE:120.\nPlease click to try again!") != null));
        // `ShadowGameHelper` records calls as "funcName|arg1|arg2": arg1 0 and arg2 120 here.
        assertEquals("sdkBackInit|0|120", ShadowGameHelper.last("sdkBackInit"));
        // The backend answers success before OK is pressed, so the retry it starts ends in a new
        // `sdkBackInit`.
        server.data().put("initCode", 0);
        Ui.click("OK");
        assertTrue(Start.waitForLua("sdkBackInit"));
    }

    @Test
    public void hotUpdateDownloadsChangedFilesThenInitGoesOn() throws Exception {
        // Turns hot update on, points the CDN at the server's /cdn path and asks for resource
        // version 2.
        server.settings().put("open_hotupdate", 1).put("sdkHotUpdateCdn", server.url() + "/cdn").put("sdkHotUpdateResourceVersion", 2);
        Robolectric.buildActivity(GameSdkActivity.class).setup();
        assertTrue(Start.waitForLua("sdkBackInit"));
        // Copies the list first because streaming a synchronized list does not lock it while SDK
        // threads add to it; over 3 s no second `sdkBackInit` may appear.
        assertFalse(Ui.waitUntil(() -> new java.util.ArrayList<>(ShadowGameHelper.calls).stream().filter(c -> c.startsWith("sdkBackInit|")).count() > 1, 3)); // NeoMd names one file the CDN lacks
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/cdn/fenlevo/NeoLanguage")));
        assertEquals("zh,cn,en", new String(Files.readAllBytes(new File(com.fenlevo.neosdk.module.NeoManager.SD_CARD_PATH + "fenlevo/NeoLanguage").toPath())));
        String md = new String(Files.readAllBytes(new File(com.fenlevo.neosdk.module.NeoManager.SD_CARD_PATH + "fenlevo/NeoMd").toPath()));
        // Both sides go through `JSONObject.toString`, so formatting differences in the files
        // don't matter.
        assertEquals(new JSONObject(new String(Files.readAllBytes(new File("stubs/cdn/NeoMd").toPath()))).toString(), new JSONObject(md).toString());
        // After the update the SDK records the version the settings asked for.
        assertEquals("2", com.fenlevo.neosdk.config.NeoData.getInstance().getSdkResourceVersion());
    }
}
