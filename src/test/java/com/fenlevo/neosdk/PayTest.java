package com.fenlevo.neosdk;

import static com.game.Player.enterServer;
import static com.game.Player.guest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.fenlevo.neosdk.module.pay.PayManager;
import com.game.ShadowGameHelper;
import com.game.Start;
import com.game.Ui;
import com.game.core.GameHelper;
import com.game.sdk.GameSdkActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Payment jobs against the backend stand-in and the Play Billing stand-in (unpaid unless the test says paid). */
public class PayTest extends com.game.WithBackend {
    /**
     * The init settings every test begins from: paymentwall off, default_pay on, recharge open.
     * reset() copies them back so one test's paymentwall or default_pay change does not reach the
     * next test.
     */
    private static final String INIT = "{\"paymentwall\":\"0\",\"default_pay\":\"1\",\"is_recharge_open\":\"1\"}";
    /**
     * Kept as the controller, not only the activity, so a test can pause and resume the game to
     * make the SDK look at the store again.
     */
    private ActivityController<GameSdkActivity> game;
    /**
     * Recording begins only after the guest enters the server, so the list holds the callbacks
     * this test's own steps cause; tests clear it before each new step they check.
     */
    private List<String> callbacks;
    /**
     * Index into server.requests taken before launch; count() only looks past it, so requests from
     * earlier tests in the JVM are not counted.
     */
    private int mark;

    /** A fresh process on a new device: the game starts, inits, and a guest logs in and enters server 1. */
    private void start() throws Exception {
        // Sets the static payManager field to null by reflection, so a pending purchase or cached
        // list held by the previous test's manager does not carry over.
        java.lang.reflect.Field pm = PayManager.class.getDeclaredField("payManager");
        pm.setAccessible(true);
        pm.set(null, null);
        mark = server.requests.size();
        game = Start.launchGame();
        guest();
        enterServer();
        callbacks = Start.recordCallbacks();
    }

    @After
    public void reset() throws Exception {
        Ui.closeAll();
        BillingClient.reset();
        JSONObject init = new JSONObject(INIT);
        for (java.util.Iterator<String> k = init.keys(); k.hasNext(); ) {
            String key = k.next();
            server.settings().put(key, init.get(key));
        }
        server.data().put("productsCode", 0);
    }

    /** Requests to this path since the test started. */
    private int count(String path) {
        // Matches the path followed by a space, so "/v3/order/cancel-order" does not also count a
        // longer path that starts with the same text. Example: mark 12 with 15 logged requests
        // scans only entries 12 to 14.
        return (int) server.requests.subList(mark, server.requests.size()).stream().filter(r -> r.startsWith(path + " ")).count();
    }

    /**
     * Settles the UI first, then sends a '#'-joined argument: the product id, then "1", four
     * filler fields, and "chest-7". The paid test reads "chest-7" back as the order's Base64
     * customData.
     */
    private static void pay(String productId) throws Exception {
        Ui.settle();
        GameHelper.sdkCallFunc("pay", productId + "#1#a#b#c#d#chest-7", 0, 0, "");
    }

    /** The order the server made last, as {"orderId", status...}. */
    private JSONObject lastOrder() throws Exception {
        String id = null;
        // Probes ids NEO1000 to NEO1099 and keeps the last one that exists. This relies on the
        // server numbering its orders upward within that range.
        for (int i = 1000; i < 1100; i++) if (server.order("NEO" + i) != null) id = "NEO" + i;
        return server.order(id).put("orderId", id);
    }

    /**
     * The list sent to Lua has '#' between products, so 4 parts means four products, with gem60
     * first. Two failures then follow, each reported to the game as onProductFail.
     */
    @Test
    public void productListReachesLuaAndFailuresReachTheGame() throws Exception {
        start();
        assertTrue(Start.waitForLua("sendProductList"));
        String list = ShadowGameHelper.last("sendProductList");
        assertTrue(list, list.startsWith("sendProductList|1|com.neo.gem60&60 Gems&"));
        assertEquals(4, list.split("#").length);
        PayManager.getInstance().setSkuList(null); // past the five-minute cache
        server.data().put("products", new JSONArray().put("com.neo.unknown"));
        Ui.settle();
        GameHelper.callFunc("getProductList", "", 0, 0, "");
        assertTrue(Ui.waitUntil(() -> callbacks.contains("onProductFail")));
        // The four ids are restored, so the error code set next is the only cause left for the
        // second failure.
        server.data().put("products", new JSONArray("[\"com.neo.gem60\",\"com.neo.gem300\",\"com.neo.gem980\",\"com.neo.pre.reward\"]"));
        callbacks.clear();
        PayManager.getInstance().setSkuList(null);
        server.data().put("productsCode", 2);
        Ui.settle();
        GameHelper.callFunc("getProductList", "", 0, 0, "");
        assertTrue(Ui.waitUntil(() -> callbacks.contains("onProductFail")));
    }

    /**
     * The only paid test on the normal path: the order must turn paid with the right product and
     * custom data, and no INAPP purchase may stay in the store, which shows the purchase was
     * consumed.
     */
    @Test
    public void googlePlayPurchasePaidIsNotifiedConsumedAndReachesLua() throws Exception {
        start();
        BillingClient.setNextPurchasePaid();
        pay("com.neo.gem300");
        assertTrue(Start.waitForLua("sdkPaySuccess"));
        JSONObject order = lastOrder();
        assertEquals("paid", order.getString("status"));
        assertEquals("com.neo.gem300", order.getString("productId"));
        // customData arrives Base64-encoded and must decode to the last field of pay()'s argument
        // string.
        assertEquals("chest-7", new String(android.util.Base64.decode(order.getString("customData"), android.util.Base64.DEFAULT)));
        assertTrue(BillingClient.newBuilder(game.get()).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());
    }

    @Test
    public void unpaidPurchaseCancelsTheOrderAndTheGameHearsNoSuccess() throws Exception {
        start();
        pay("com.neo.gem60");
        assertTrue(Ui.waitUntil(() -> count("/v3/order/cancel-order") == 1));
        assertEquals("cancelled", lastOrder().getString("status"));
        assertNull(ShadowGameHelper.last("sdkPaySuccess"));
    }

    /**
     * Three refusals end in onPayFail, and none of them may add a create-order request. The first
     * order stays the only one made in the whole test.
     */
    @Test
    public void aSecondPayAnUnlistedProductAndClosedRechargeAreRefused() throws Exception {
        start();
        pay("com.neo.gem60");
        pay("com.neo.gem60"); // the first is still on its way to the store
        assertTrue(Ui.waitUntil(() -> callbacks.contains("onPayFail")));
        assertTrue(Ui.waitUntil(() -> count("/v3/order/cancel-order") == 1));
        assertEquals(1, count("/v3/order/create-order"));
        callbacks.clear();
        // gem999 is not among the listed products, so the request is refused before any order is
        // made.
        pay("com.neo.gem999");
        assertTrue(Ui.waitUntil(() -> callbacks.contains("onPayFail")));
        assertEquals(1, count("/v3/order/create-order"));
        callbacks.clear();
        // Writes straight into the SDK's init map rather than the server, so the closed-recharge
        // switch takes effect without a new init.
        com.fenlevo.neosdk.module.init.InitManager.getInstance().getSdkInitMap().put("is_recharge_open", "0");
        pay("com.neo.gem60");
        assertTrue(Ui.waitUntil(() -> callbacks.contains("onPayFail")));
        assertEquals(1, count("/v3/order/create-order"));
    }

    /**
     * paymentwall is set before start() so that the init made at launch already offers the choice.
     */
    @Test
    public void paymentwallChoiceOpensThePaymentPageForTheOrderAndListsItsProducts() throws Exception {
        server.settings().put("paymentwall", "1").put("default_pay", "1");
        start();
        pay("com.neo.gem60");
        assertTrue(Ui.waitUntil(() -> Ui.find("Choose payment") != null));
        Ui.settle();
        Ui.click("OK");
        android.app.Activity page = Ui.openStarted();
        assertEquals(com.fenlevo.neosdk.module.login.SupportActivity.class, page.getClass());
        String url = page.getIntent().getStringExtra("webUrl");
        // The page's URL must carry the id of the order the server made for this payment.
        assertTrue(url, url.startsWith(server.url() + "/payment/paymentwall-android/?orderId=" + lastOrder().getString("orderId")));
        Ui.settle();
        // With default_pay off and the Google option off, the product list must come back with
        // three products and their prices. com.neo.pre.reward is left out of it.
        server.settings().put("default_pay", "0");
        com.fenlevo.neosdk.module.init.InitManager.getInstance().setOpengoogle(false);
        // Cleared so the list sent after login cannot satisfy the wait below.
        ShadowGameHelper.calls.clear();
        GameHelper.callFunc("getProductList", "", 0, 0, "");
        assertTrue(Start.waitForLua("sendProductList"));
        assertEquals("sendProductList|1|com.neo.gem60&60 Gems&$0.99#com.neo.gem300&300 Gems&$4.99#com.neo.gem980&980 Gems&$14.99",
                ShadowGameHelper.last("sendProductList"));
    }

    /**
     * Simulates an earlier run that left a paid but unnotified purchase. The order is put back to
     * "created", the store is given a paid purchase for it, and the current pay parameters are
     * cleared. Resuming the game must then finish the order and tell Lua.
     */
    @Test
    public void paidPurchaseLeftFromAnEarlierRunIsNotifiedOnResume() throws Exception {
        start();
        pay("com.neo.gem980"); // unpaid: the order exists at the server, as the earlier run left it
        assertTrue(Ui.waitUntil(() -> count("/v3/order/cancel-order") == 1));
        String orderId = lastOrder().getString("orderId");
        server.order(orderId).put("status", "created");
        BillingClient.grantPaid("com.neo.gem980", orderId);
        java.lang.reflect.Field params = PayManager.class.getDeclaredField("mParams");
        params.setAccessible(true);
        params.set(PayManager.getInstance(), null); // no pay() in this run
        Ui.settle();
        game.pause().resume();
        assertTrue(Start.waitForLua("sdkPaySuccess"));
        assertEquals("paid", server.order(orderId).getString("status"));
    }

    /**
     * Two purchases are granted with no order behind them. After a resume, the SDK must report one
     * as the pre-registration reward and the other in the exchange list. payPreRegistration must
     * then make a paid order for the reward.
     */
    @Test
    public void preRegistrationAndRedeemedGoodsReachLuaAndAreDelivered() throws Exception {
        start();
        BillingClient.grantWithoutOrder("com.neo.pre.reward");
        BillingClient.grantWithoutOrder("com.neo.gem60");
        Ui.settle();
        game.pause().resume();
        // The sleep and settle give the store query started on resume time to finish before the
        // game asks.
        Thread.sleep(500);
        Ui.settle();
        GameHelper.callFunc("getPreRegistration", "", 0, 0, "");
        assertTrue(Ui.waitUntil(() -> "sdkPreRegistrationProductId|1|com.neo.pre.reward".equals(ShadowGameHelper.last("sdkPreRegistrationProductId"))));
        assertEquals("sdkExchangeProductIdlist|1|[com.neo.gem60]", ShadowGameHelper.last("sdkExchangeProductIdlist"));
        Ui.settle();
        GameHelper.callFunc("payPreRegistration", "com.neo.pre.reward", 0, 0, "pre-ext");
        assertTrue(Start.waitForLua("sdkPaySuccess"));
        JSONObject order = lastOrder();
        assertEquals("paid", order.getString("status"));
        assertEquals("com.neo.pre.reward", order.getString("productId"));
    }
}
