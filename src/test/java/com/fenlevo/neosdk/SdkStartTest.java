/*
 * Checks what happens at program start. Application start alone must record the Adjust onCreate,
 * load the key, ids and languages, and unpack a resource file. A blocking check-status code or a
 * device tagged test-keys must stop init before it reaches Lua. Other tests cover the language
 * fallback, device getters, the back key, and activity results reaching login. The Lua call log is
 * cleared before each test, and checkStatusCode is reset to 0 after it.
 */
package com.fenlevo.neosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.adjust.sdk.Adjust;
import com.fenlevo.neosdk.base.NeoLanguageData;
import com.fenlevo.neosdk.config.NeoData;
import com.fenlevo.neosdk.module.NeoManager;
import com.game.ShadowGameHelper;
import com.game.Start;
import com.game.core.GameHelper;
import com.game.sdk.GameSdkActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** The program's start as Android makes it: NeoApplication, then the launcher GameSdkActivity, against the backend stand-in. */
public class SdkStartTest extends com.game.WithBackend {
    /**
     * Set by launch(); the tests that never call it leave it null.
     */
    private Activity game;

    @Before
    public void clearLua() {
        // Cleared so ShadowGameHelper.last() only sees calls this test causes.
        ShadowGameHelper.calls.clear();
    }

    @After
    public void resetServer() throws Exception {
        server.data().put("checkStatusCode", 0);
    }

    /**
     * setup() takes the activity through create, start and resume, which starts the SDK's init.
     */
    private void launch() {
        game = Robolectric.buildActivity(GameSdkActivity.class).setup().get();
    }

    private static String lua(String f, String arg) {
        return GameHelper.callFunc(f, arg, 0, 0, "");
    }

    /**
     * No activity is launched: everything checked here must already be done by the application's
     * start. The unpacked file is named after game id 121.
     */
    @Test
    public void applicationStartActivatesAdsLoadsConfigAndUnpacksResources() {
        assertTrue(Adjust.recorded.contains("onCreate:adjust_app_token"));
        assertTrue(NeoData.getInstance().getPublicKey().length() > 100);
        assertEquals("2106", NeoSDK.getInstance().getOpId());
        assertEquals("121", NeoSDK.getInstance().getGameId());
        assertEquals("en,cn,zh", NeoData.getInstance().getLanguageType());
        assertTrue(new File(NeoManager.SD_CARD_PATH + "fenlevo/121_20220105").isFile());
    }

    @Test
    public void blockedVersionStopsInit() throws Exception {
        // The check-status request must still be made. After it, the SDK must send no init request
        // and Lua must not hear sdkBackInit.
        server.data().put("checkStatusCode", 113);
        int before = server.requests.size();
        launch();
        boolean asked = com.game.Ui.waitUntil(() -> server.requests.subList(before, server.requests.size()).stream().anyMatch(r -> r.startsWith("/client/check-status")));
        assertTrue(asked);
        // Gives background work time to post to the main looper, which is then run, before
        // checking that nothing followed.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertTrue(server.requests.subList(before, server.requests.size()).stream().noneMatch(r -> r.startsWith("/v3/sdk/init")));
        assertNull(ShadowGameHelper.last("sdkBackInit"));
    }

    @Test
    public void rootedDeviceIsRefused() throws Exception {
        // With test-keys among the build tags, the SDK must stop before sending any check-update
        // request and before telling Lua of init.
        ShadowBuild.setTags("release-keys,test-keys");
        int before = server.requests.size();
        launch();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowGameHelper.last("sdkBackInit"));
        assertTrue(server.requests.subList(before, server.requests.size()).stream().noneMatch(r -> r.startsWith("/client/check-update")));
    }

    @Test
    public void languageGettersAndViewTexts() throws Exception {
        launch();
        NeoSDK.getInstance().setLanguage("cn");
        assertEquals("cn", lua("getLanguage", ""));
        assertEquals("登录", NeoLanguageData.getInstance().getMap().get("Neo_log_in"));
        // "fr" is not in the en,cn,zh list, so the language reads back as "en" and texts switch to
        // English.
        NeoSDK.getInstance().setLanguage("fr");
        assertEquals("en", NeoSDK.getInstance().getLanguage());
        assertEquals("Log in", NeoLanguageData.getInstance().getMap().get("Neo_log_in"));
        assertNotNull(lua("getSystemLanguage", ""));
    }

    @Test
    public void deviceGettersAndBackKey() throws Exception {
        launch();
        assertTrue(NeoSDK.getInstance().getDeviceId(game).length() > 0);
        // Two calls must give the same id.
        assertEquals(NeoSDK.getInstance().getDeviceId(game), NeoSDK.getInstance().getDeviceId(game));
        ShadowBuild.setModel("Pixel 9");
        assertEquals("Pixel 9", NeoSDK.getInstance().getDeviceName());
        assertEquals("Android " + android.os.Build.VERSION.RELEASE, NeoSDK.getInstance().getSystemName());
        // Level 40 of scale 50 gives 40 * 100 / 50 = 80 percent.
        game.getApplicationContext().sendStickyBroadcast(new android.content.Intent(android.content.Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_LEVEL, 40).putExtra(android.os.BatteryManager.EXTRA_SCALE, 50));
        assertEquals(80, NeoSDK.getInstance().getBatteryPct());
        assertEquals(false, NeoSDK.getInstance().isDarkMode(game));
        // Adding the night qualifier must flip isDarkMode to true.
        org.robolectric.RuntimeEnvironment.setQualifiers("+night");
        assertEquals(true, NeoSDK.getInstance().isDarkMode(game.getApplicationContext()));
        NeoSDK.getInstance().copyString("gift-123");
        android.content.ClipboardManager clip = game.getSystemService(android.content.ClipboardManager.class);
        assertEquals("gift-123", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // The back key must be handed to Lua as handleKeyDownBack with status 0.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("handleKeyDownBack|0|返回上一级", ShadowGameHelper.last("handleKeyDownBack"));
    }

    /**
     * The sign-in intent the login page started for a result is handed back through the game's
     * activity, with 9002 as the request code. It must still finish a Google sign-in, sent as
     * userType 2, and tell Lua.
     */
    @Test
    public void activityResultsAreHandedOnFromTheGamesActivity() throws Exception {
        // Settles any UI left over before the game launches.
        com.game.Ui.settle();
        launch();
        assertTrue(Start.waitForLua("sdkBackInit"));
        Activity login = com.game.Player.openLogin();
        com.game.Player.tapLoginIcon(1); // Google
        android.content.Intent signIn = org.robolectric.Shadows.shadowOf(login).getNextStartedActivityForResult().intent;
        org.robolectric.Shadows.shadowOf(game).callOnActivityResult(9002, Activity.RESULT_OK, signIn);
        assertTrue(Start.waitForLua("sdkBackLogin"));
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/v3/sdk/sign-in ") && r.contains("\"userType\":2")));
    }
}
