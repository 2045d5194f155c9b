/*
 * Launches GameSdkActivity once and checks that init reports success to Lua as sdkBackInit|1|0. It
 * also checks that the bridge getters return the status, maintenance time, channel and recharge
 * switch from init and config, and that the init request sent gameVersion.
 */
package com.fenlevo.neosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.game.ShadowGameHelper;
import com.game.Start;
import com.game.core.GameHelper;
import com.game.sdk.GameSdkActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** SDK init as the game starts it, in a JVM of its own (the SDK keeps its state in singletons). */
public class SdkInitTest extends com.game.WithBackend {
    /**
     * Calls a bridge function with no arguments and returns its string answer.
     */
    private static String lua(String f) {
        return GameHelper.callFunc(f, "", 0, 0, "");
    }

    @Test
    public void initFromTheGameReachesLua() throws Exception {
        Robolectric.buildActivity(GameSdkActivity.class).setup();
        assertTrue(Start.waitForLua("sdkBackInit"));
        assertEquals("sdkBackInit|1|0", ShadowGameHelper.last("sdkBackInit"));
        assertEquals("1", lua("getGameStatus"));
        assertEquals("0", lua("getMaintainTime"));
        assertEquals("1", NeoSDK.getInstance().getInitData().getString("is_recharge_open"));
        assertEquals("2106", lua("channel"));
        assertEquals("", lua("sub_channel"));
        // The request log holds the path and body, so the body must name gameVersion.
        assertTrue(Start.server.requests.stream().anyMatch(r -> r.startsWith("/v3/sdk/init ") && r.contains("\"gameVersion\"")));
    }
}
