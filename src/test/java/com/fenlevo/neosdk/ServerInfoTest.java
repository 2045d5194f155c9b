/*
 * Tests the server, role and info requests the game makes once it runs. `start` gives each test a
 * fresh launch and a guest login. Each test then calls the SDK as Lua would, through `GameHelper`,
 * or through `NeoSDK` with callbacks that write into `heard`. It checks Lua calls, toasts, Adjust
 * events, started activities and the server's request log. `reset` closes dialogs and restores the
 * backend fields these tests change.
 */
package com.fenlevo.neosdk;

import static com.game.Player.enterServer;
import static com.game.Player.guest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.android.billingclient.api.BillingClient;
import com.fenlevo.neosdk.base.baseutils.NeoNetManager;
import com.fenlevo.neosdk.callback.InfoCallBack;
import com.fenlevo.neosdk.callback.OperateCallBack;
import com.fenlevo.neosdk.callback.VIPLevelCallBack;
import com.fenlevo.neosdk.module.NeoManager;
import com.fenlevo.neosdk.module.init.InitManager;
import com.game.ShadowGameHelper;
import com.game.Start;
import com.game.Ui;
import com.game.core.GameHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Server, role and info jobs as the game starts them, against the backend stand-in. */
public class ServerInfoTest extends com.game.WithBackend {
    /**
     * Filled by SDK callbacks and read by `waitUntil` loops, so it is a synchronized list.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void start() throws Exception {
        Start.launchGame();
        guest();
    }

    @After
    public void reset() throws Exception {
        Ui.closeAll();
        server.data().put("serversCode", 0).put("isUpdate", 0).put("gameStatus", 1);
        server.settings().put("is_translator_open", "1");
    }

    /**
     * Sleeps past the SDK's one-second repeat guard, then clears recorded calls so `last()` finds
     * only replies to this call; the arguments pass through as Lua's (string, int, float, string).
     */
    private static Object lua(String f, String arg1, int arg2, float arg3, String arg4) throws Exception {
        Ui.settle();
        ShadowGameHelper.calls.clear();
        return GameHelper.callFunc(f, arg1, arg2, arg3, arg4);
    }

    /** Whether Adjust has been sent an event with this token. */
    private static boolean adjusted(String token) {
        // Holds the list's lock while streaming, so no event is added during the scan.
        synchronized (Adjust.recorded) {
            return Adjust.recorded.stream().anyMatch(e -> e.startsWith("event:" + token));
        }
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void serverListsReachLuaAndClosedOrUnopenedServersAreRefused() throws Exception {
        lua("getDefaultServerList", "", 0, 0, "");
        assertTrue(Start.waitForLua("sdkOnDefaultServer"));
        // Splitting into at most three parts keeps the JSON payload whole even if it contains "|";
        // part 2 is that payload.
        assertEquals(1, new JSONObject(ShadowGameHelper.last("sdkOnDefaultServer").split("\\|", 3)[2]).getJSONArray("data").length());
        lua("getServersList", "", 1, 2, "");
        assertTrue(Start.waitForLua("sdkOnServerlist"));
        assertEquals("2", new JSONObject(ShadowGameHelper.last("sdkOnServerlist").split("\\|", 3)[2]).getJSONArray("data").getJSONObject(1).getString("server_id"));
        // arg4 is sent as the list request's "type" field.
        lua("getServersList", "", 1, 2, "first_opentime desc");
        assertTrue(Start.waitForLua("sdkOnServerlist"));
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/v3/servers/list ") && r.contains("\"type\":\"first_opentime desc\"")));
        // arg4 is the server id; info for server 1 is stored in the SDK's `GameData`.
        lua("getServerInfo", "0", 0, 0, "1");
        assertTrue(Start.waitForLua("sdkOnServerInfo"));
        assertEquals("1", NeoManager.getInstance().getGameData().getServerId());
        assertEquals("S1 Dawn", NeoManager.getInstance().getGameData().getServerName());

        // Server 3 is refused with a maintenance toast.
        lua("getServerInfo", "0", 0, 0, "3");
        assertTrue(Ui.waitUntil(() -> "The server is under maintenance and the server is not opened!".equals(toast())));
        JSONObject s2 = server.data().getJSONArray("servers").getJSONObject(1);
        long opens = s2.getLong("first_opentime");
        // Opening time in seconds, 2·86400 + 3·3600 + 90 = 183690 s ahead; only days and hours are
        // checked because the minutes shift while the test runs.
        s2.put("first_opentime", System.currentTimeMillis() / 1000 + 2 * 86400 + 3 * 3600 + 90);
        lua("getServerInfo", "0", 0, 0, "2");
        assertTrue(Ui.waitUntil(() -> toast().startsWith("Server opens in 2 d 3 h ")));
        // Puts back the opening time so the server list stays as loaded.
        s2.put("first_opentime", opens);
        // A game status of 0 makes the list request end in a maintenance toast.
        server.data().put("gameStatus", 0);
        lua("getServersList", "", 2, 2, "");
        assertTrue(Ui.waitUntil(() -> "The game is under maintenance, please try later!".equals(toast())));
        // A nonzero `serversCode` ends in `sdkonServersListFail` with that code and message;
        // `lua()` cleared earlier calls, so no `sdkOnServerlist` may follow.
        server.data().put("gameStatus", 1).put("serversCode", 5);
        lua("getServersList", "", 3, 2, "");
        assertTrue(Start.waitForLua("sdkonServersListFail"));
        assertEquals("sdkonServersListFail|5|server list unavailable", ShadowGameHelper.last("sdkonServersListFail"));
        assertNull(ShadowGameHelper.last("sdkOnServerlist"));
    }

    @Test
    public void serverInfoOffersAnUpdateWhenTheServerSaysSo() throws Exception {
        server.data().put("isUpdate", 1);
        lua("getServerInfo", "0", 0, 0, "1");
        assertTrue(Ui.waitUntil(() -> Ui.find("Update now") != null));
    }

    @Test
    public void roleAndLevelReportsAddMyServersUnderTheLevelRuleThenMyServerListAndDelete() throws Exception {
        enterServer(); // setRoleData at level 10, which the rule "10,20,30,50" names
        // The level-10 role report leads to an add-my-servers request carrying role r1.
        assertTrue(Ui.waitUntil(() -> server.requests.stream().anyMatch(r -> r.startsWith("/v3/servers/add-my-servers ") && r.contains("\"roleId\":\"r1\""))));
        Ui.settle();
        // Level 20 is in the rule too; the form must carry the name with spaces and "&" intact.
        GameHelper.callFunc("setRoleData", "r1", 20, 0, "Sir Hero & Co");
        assertTrue(Ui.waitUntil(() -> server.forms.stream().anyMatch(f -> f.startsWith("/v3/servers/add-my-servers ") && f.contains("\"roleName\":\"Sir Hero & Co\""))));
        Ui.settle();
        // Requests so far, so the next check counts only what the two `submitExtraData` reports
        // cause.
        int adds = (int) server.requests.stream().filter(r -> r.startsWith("/v3/servers/add-my-servers ")).count();
        GameHelper.sdkCallFunc("submitExtraData", "4#1#x#r1#Hero#x#15", 0, 0, "");
        Ui.settle();
        GameHelper.sdkCallFunc("submitExtraData", "4#1#x#r1#Hero#x#60", 0, 0, "");
        // Across the level-15 and level-60 reports exactly one more add request is expected.
        assertTrue(Ui.waitUntil(() -> server.requests.stream().filter(r -> r.startsWith("/v3/servers/add-my-servers ")).count() == adds + 1));
        // Reports of types 2, 3 and 5 follow; each of the four tokens must then be found in
        // Adjust's record, each with its own wait.
        for (String type : new String[]{"2", "3", "5"}) GameHelper.sdkCallFunc("submitExtraData", type + "#1#x#r1#Hero#x#60", 0, 0, "");
        for (String token : new String[]{"nrqtgq", "1usp5q", "8molot", "j9kwbs"}) assertTrue(token, Ui.waitUntil(() -> adjusted(token)));

        lua("getMyServerList", "", 0, 0, "");
        assertTrue(Start.waitForLua("sdkOnMyServerList"));
        // The reply payload is a JSON array of the player's servers.
        JSONArray mine = new JSONArray(ShadowGameHelper.last("sdkOnMyServerList").split("\\|", 3)[2]);
        assertEquals("r1", mine.getJSONObject(0).getString("roleId"));
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/v3/servers/my-servers ") && r.contains("|utc_identifier|status\"")));

        Ui.settle();
        // The first `operateServerData` call succeeds and the same call again gets error 2;
        // `settle` between them keeps the repeat guard from dropping the second.
        NeoSDK.getInstance().operateServerData("1", "r1", "0", operate());
        assertTrue(Ui.waitUntil(() -> heard.contains("onSuccess")));
        Ui.settle();
        NeoSDK.getInstance().operateServerData("1", "r1", "0", operate());
        assertTrue(Ui.waitUntil(() -> heard.contains("onError 2")));
    }

    /**
     * Records "onSuccess" or "onError" with the code, which the test matches by exact text.
     */
    private OperateCallBack operate() {
        return new OperateCallBack() {
            public void onSuccess() {
                heard.add("onSuccess");
            }

            public void onError(int errorCode, String msg) {
                heard.add("onError " + errorCode);
            }
        };
    }

    @Test
    public void gameInfoServerTimeAndClientIp() throws Exception {
        // From here on the SDK's callback is wrapped, so its method names are recorded while the
        // game still receives them.
        List<String> game = Start.recordCallbacks();
        NeoSDK.getInstance().refreshGameInfo();
        assertTrue(Ui.waitUntil(() -> game.contains("onGameInfoSuccess")));
        NeoSDK.getInstance().getTime(new InfoCallBack() {
            public void onTimeSucces(String timestamp) {
                heard.add("time " + timestamp);
            }

            public void onIPSucces(String responseIP) {
                heard.add("ip " + responseIP);
            }
        });
        NeoSDK.getInstance().getClientIp(new InfoCallBack() {
            public void onTimeSucces(String timestamp) {
                heard.add("time " + timestamp);
            }

            public void onIPSucces(String responseIP) {
                heard.add("ip " + responseIP);
            }
        });
        // The IP callback gets the raw JSON reply.
        assertTrue(Ui.waitUntil(() -> heard.contains("ip {\"client_ip\":\"127.0.0.1\"}")));
        // The time callback's value must parse as a whole number above 1700000000.
        assertTrue(Ui.waitUntil(() -> heard.stream().anyMatch(h -> h.startsWith("time ") && Long.parseLong(h.substring(5)) > 1700000000L)));
    }

    @Test
    public void translationReachesLuaOrFailsWhenClosed() throws Exception {
        // arg1 is the text and arg4 the target language; a success reply has arg1 1.
        lua("getTranslate", "Hello there", 0, 0, "fr");
        assertTrue(Start.waitForLua("sdkTranslate"));
        assertEquals("sdkTranslate|1|[fr] Hello there", ShadowGameHelper.last("sdkTranslate"));
        // With the translator closed in the settings, the call ends in arg1 0 and
        // "translateError".
        server.settings().put("is_translator_open", "0");
        lua("getTranslate", "Hello", 0, 0, "de");
        assertTrue(Start.waitForLua("sdkTranslate"));
        assertEquals("sdkTranslate|0|translateError", ShadowGameHelper.last("sdkTranslate"));
        // Closing it in `InitManager`'s cached init map gives the same failure; the map is
        // restored afterwards because `reset` restores only the backend settings.
        InitManager.getInstance().getSdkInitMap().put("is_translator_open", "0");
        lua("getTranslate", "Hello", 0, 0, "de");
        assertTrue(Start.waitForLua("sdkTranslate"));
        assertEquals("sdkTranslate|0|translateError", ShadowGameHelper.last("sdkTranslate"));
        InitManager.getInstance().getSdkInitMap().put("is_translator_open", "1");
    }

    @Test
    public void vipLevelThenTheContactLinkOpens() throws Exception {
        enterServer();
        VIPLevelCallBack vip = new VIPLevelCallBack() {
            public void onSuccess(String data) {
                heard.add(data);
            }

            public void onError(int errorCode, String msg) {
                heard.add("error " + errorCode);
            }
        };
        NeoSDK.getInstance().getVIPLevel(vip);
        // Before any payment the player is not VIP and `contactUs` returns false.
        assertTrue(Ui.waitUntil(() -> heard.stream().anyMatch(h -> h.contains("\"isVip\":0"))));
        assertFalse(NeoSDK.getInstance().contactUs());
        BillingClient.setNextPurchasePaid();
        Ui.settle();
        // The pay arguments are "#"-separated, the product id first.
        GameHelper.sdkCallFunc("pay", "com.neo.gem60#1#a#b#c#d#x", 0, 0, "");
        assertTrue(Start.waitForLua("sdkPaySuccess"));
        NeoSDK.getInstance().getVIPLevel(vip);
        assertTrue(Ui.waitUntil(() -> heard.stream().anyMatch(h -> h.contains("\"isVip\":1"))));
        // Once the player is VIP the SDK asks for the contact, and `contactUs` then succeeds and
        // opens the contact address the backend returned.
        assertTrue(Ui.waitUntil(() -> server.requests.stream().anyMatch(r -> r.startsWith("/v3/sdk/get-contact "))));
        assertTrue(Ui.waitUntil(() -> NeoSDK.getInstance().contactUs()));
        android.content.Intent link = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(server.data().getJSONObject("vip").getString("contact"), link.getDataString());
    }

    @Test
    public void supportAndQuestionnairePagesOpenOnTheSignedUrl() throws Exception {
        enterServer();
        lua("openSupport", "", 0, 0, "");
        android.app.Activity page = Ui.openStarted();
        assertEquals(com.fenlevo.neosdk.module.login.SupportActivity.class, page.getClass());
        String url = page.getIntent().getStringExtra("webUrl");
        // The support page gets a signed address at the server's /home with sign and data
        // parameters.
        assertTrue(url, url.startsWith(server.url() + "/home?") && url.contains("sign=") && url.contains("data="));
        Ui.settle();
        NeoSDK.getInstance().callQuestionnaire();
        page = Ui.openStarted();
        url = page.getIntent().getStringExtra("webUrl");
        assertTrue(url, url.startsWith(com.fenlevo.neosdk.base.NeoUrl.getQuestionnaire() + "?"));
    }

    @Test
    public void latencyToTheGameServerIsReportedAsDcDelay() throws Exception {
        // Takes the server's port from the text after the last ':' of its address, e.g. ":54321"
        // gives 54321.
        NeoNetManager.port = Integer.parseInt(server.url().substring(server.url().lastIndexOf(':') + 1));
        // `oldIp` is a private static field, so it is set through reflection with a null target.
        java.lang.reflect.Field pinged = com.fenlevo.neosdk.base.NeoUtils.class.getDeclaredField("oldIp");
        pinged.setAccessible(true);
        pinged.set(null, ""); // a fresh process has pinged no server yet
        lua("getServerInfo", "0", 0, 0, "1");
        assertTrue(Start.waitForLua("sdkOnServerInfo"));
        // After server info the measured latency is reported to Adjust under this event token.
        assertTrue(Ui.waitUntil(() -> adjusted("d3lay1")));
    }
}
