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
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** SDK init as the game starts it, in a JVM of its own (the SDK keeps its state in singletons). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameHelper.class)
public class SdkInitTest {
    private static standin.BackendServer server;
    private Activity game;

    @BeforeClass
    public static void backend() throws Exception {
        Start.startBackend();
        server = Start.server;
    }

    @Before
    public void clearLua() {
        ShadowGameHelper.calls.clear();
    }

    @After
    public void resetServer() throws Exception {
        server.data().put("checkStatusCode", 0);
    }

    private void launch() {
        game = Robolectric.buildActivity(GameSdkActivity.class).setup().get();
    }

    private static String lua(String f, String arg) {
        return GameHelper.callFunc(f, arg, 0, 0, "");
    }

    @Test
    public void initFromTheGameReachesLua() throws Exception {
        launch();
        assertTrue(Start.waitForLua("sdkBackInit"));
        assertEquals("sdkBackInit|1|0", ShadowGameHelper.last("sdkBackInit"));
        assertEquals("1", lua("getGameStatus", ""));
        assertEquals("0", lua("getMaintainTime", ""));
        assertEquals("1", NeoSDK.getInstance().getInitData().getString("is_recharge_open"));
        assertEquals("2106", lua("channel", ""));
        assertEquals("", lua("sub_channel", ""));
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/v3/sdk/init ") && r.contains("\"gameVersion\"")));
    }
}
