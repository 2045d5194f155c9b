/*
 * Drives account features end to end on Robolectric. Each test launches the game and triggers
 * login, sign-up, logout, binding, upgrade, rewards or gift codes through GameHelper calls and the
 * SDK's dialogs. It then checks the Lua callbacks, the saved user data, the toasts and the
 * requests the test backend recorded. Player helpers such as openLogin, guest, loggedIn and
 * enterServer come from a static import. Ui finds views by their text, types into them and clicks
 * them. Dialogs are closed after each test.
 */
package com.fenlevo.neosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenlevo.neosdk.base.sharePreferences.PreferencesUtils;
import com.fenlevo.neosdk.module.login.LoginManager;
import static com.game.Player.*;

import com.game.ShadowGameHelper;
import com.game.Start;
import com.game.Ui;
import com.game.core.GameHelper;

import org.junit.Before;
import org.junit.Test;

/** Account jobs as the game and the player start them: Lua calls, then the SDK's own dialogs, against the backend stand-in. */
public class AccountTest extends com.game.WithBackend {
    private Activity game;

    @Before
    public void launch() throws Exception {
        game = Start.launchGame().get();
    }

    @org.junit.After
    public void closeDialogs() {
        Ui.closeAll();
    }

    private int count(String path) {
        // Requests are recorded as the path, a space, then details; the trailing space stops one
        // path from matching a longer path that begins with it.
        return (int) server.requests.stream().filter(r -> r.startsWith(path + " ")).count();
    }

    @Test
    public void guestLoginFromTheDialogReachesLuaSavesTheUserAndAsksForProducts() throws Exception {
        openLogin();
        Ui.click("Guest");
        // The third '|'-separated part of the login string holds six '#'-separated fields, checked
        // here by position.
        String[] info = loggedIn().split("\\|", 3)[2].split("#");
        assertEquals(6, info.length);
        assertEquals(NeoSDK.getInstance().getDeviceId(game), info[1]);
        assertEquals("0", info[3]);
        assertEquals("2106", info[5]);
        assertEquals(info[0], NeoSDK.getInstance().getUserInfo().getString("account"));
        // After login, the product list is requested without any further action.
        assertTrue(Ui.waitUntil(() -> count("/v3/product/get-products") > 0));
    }

    @Test
    public void savedUserSignsInFastWithoutTheDialog() throws Exception {
        openLogin();
        Ui.click("Guest");
        String first = loggedIn();
        // Recorded Lua calls are cleared so only those of the second login remain.
        ShadowGameHelper.calls.clear();
        Ui.settle();
        GameHelper.sdkCallFunc("login", "", 0, 0, "");
        String again = loggedIn();
        assertEquals(first, again);
        // A second Lua login with a saved user skips the dialog, gives the same string and uses
        // exactly one fast-login request.
        assertEquals(1, count("/v3/sdk/fast-login"));
    }

    /** Signs up through the dialog: the login page, NEO account, Sign up. */
    private void signUp(String email, String password) throws Exception {
        openLogin();
        Ui.click("NEO account");
        Ui.click("Sign up");
        Ui.type("E-mail", email);
        Ui.type("Password", password);
        Ui.click("Sign up");
    }

    private static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signUpChecksTheFormThenSignsIn() throws Exception {
        int before = count("/v3/sdk/sign-up");
        signUp("new.player", "abcdefgh1");
        // "new.player" fails the form's e-mail check and a toast shows.
        assertEquals("The e-mail format is wrong", toast());
        // The private agree view is read by reflection and clicked to untick the terms.
        java.lang.reflect.Field box = com.fenlevo.neosdk.module.loginview.NeoSignUpView.class.getDeclaredField("agree");
        box.setAccessible(true);
        android.view.View agree = (android.view.View) box.get(com.fenlevo.neosdk.module.loginview.NeoSignUpView.getInstance());
        agree.performClick(); // the terms unticked: Sign up does nothing
        Ui.type("E-mail", "new.player@mail.test");
        Ui.settle();
        Ui.click("Sign up");
        // With the terms unticked, no sign-up request arrives within the short wait.
        assertFalse(Ui.waitUntil(() -> count("/v3/sdk/sign-up") > before, 1));
        agree.performClick();
        Ui.type("E-mail", "new.player@mail.test");
        Ui.type("Password", "aaaa1234");
        Ui.settle();
        Ui.click("Sign up");
        // "aaaa1234" is refused on the device: a toast starting "Password needs 8" appears and no
        // sign-up request is sent.
        assertTrue(Ui.waitUntil(() -> toast() != null && toast().startsWith("Password needs 8")));
        assertEquals(before, count("/v3/sdk/sign-up"));
        Ui.type("Password", "abcdefgh1");
        Ui.settle();
        Ui.click("Sign up");
        String[] info = loggedIn().split("\\|", 3)[2].split("#");
        assertEquals("new.player@mail.test", info[1]);
        // Field 3 is "1" for the e-mail account, where the guest login gave "0".
        assertEquals("1", info[3]);
    }

    @Test
    public void emailLoginRemembersThePasswordAndShowsServerErrorsAndCaptcha() throws Exception {
        signUp("ann@mail.test", "secret123");
        loggedIn();
        assertTrue(Ui.waitUntil(() -> !PreferencesUtils.getAll(game, "account_info").isEmpty()));
        // The login is saved, but the password never appears in plain text in the account_info
        // preferences, even though the form refills it after logout.
        assertFalse(PreferencesUtils.getAll(game, "account_info").toString().contains("secret123"));
        Ui.settle();
        NeoSDK.getInstance().logout();
        assertTrue(Start.waitForLua("sdkBackSwitchAccount"));
        ShadowGameHelper.calls.clear();
        openLogin();
        Ui.click("NEO account");
        assertEquals("ann@mail.test", ((android.widget.EditText) Ui.find("E-mail")).getText().toString());
        assertEquals("secret123", ((android.widget.EditText) Ui.find("Password")).getText().toString());
        // Three failed logins in a row make the form show a verification code field.
        for (int i = 0; i < 3; i++) {
            Ui.type("Password", "wrong" + i);
            Ui.click("Log in");
            assertTrue(Ui.waitUntil(() -> "wrong account or password".equals(toast())));
            Ui.settle();
        }
        assertTrue(Ui.waitUntil(() -> Ui.find("Verification code") != null));
        int refreshes = count("/v3/sdk/get-refreshcode");
        String old = server.captcha();
        // The captcha image is taken to be the last visible, clickable ImageView in the dialog's
        // view tree; tapping it must send a refresh request and change the server's code.
        Ui.views(Ui.find("Verification code").getRootView()).stream().filter(v -> v instanceof android.widget.ImageView && v.isShown() && v.hasOnClickListeners())
                .reduce((a, b) -> b).get().performClick();
        assertTrue(Ui.waitUntil(() -> count("/v3/sdk/get-refreshcode") > refreshes && !old.equals(server.captcha())));
        // The current code is read from the server and typed in together with the right password.
        Ui.type("Verification code", server.captcha());
        Ui.type("Password", "secret123");
        Ui.settle();
        Ui.click("Log in");
        assertEquals("ann@mail.test", loggedIn().split("#")[1]);
    }

    @Test
    public void forgotPasswordShowsTheServersAnswerAndGoesBack() throws Exception {
        signUp("bob+1@mail.test", "secret123");
        loggedIn();
        Ui.settle();
        NeoSDK.getInstance().logout();
        openLogin();
        Ui.click("NEO account");
        Ui.click("Forgot password");
        Ui.type("E-mail", "nobody@mail.test");
        Ui.click("Confirm");
        // An unknown address shows the server's message and keeps the form open.
        assertTrue(Ui.waitUntil(() -> "account not found".equals(toast())));
        Ui.type("E-mail", "bob+1@mail.test");
        Ui.settle();
        Ui.click("Confirm");
        // A known address gets the server's reply naming the masked address, and the request
        // carries the username exactly as typed.
        assertTrue(Ui.waitUntil(() -> "A new password was sent to b***@mail.test".equals(toast())));
        assertTrue(server.forms.stream().anyMatch(f -> f.startsWith("/v3/sdk/forgot-password ") && f.contains("\"username\":\"bob+1@mail.test\"")));
        assertTrue(Ui.waitUntil(() -> Ui.find("Log in") != null));
    }

    /** Taps the Facebook (0) or Google (1) icon of the login page and answers the sign-in screen it opens with OK. */
    private void thirdPartyLogin(int icon) throws Exception {
        Activity login = openLogin();
        tapLoginIcon(icon);
        // The sign-in activity started by the icon is answered with RESULT_OK, with its own intent
        // used as the result data.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = org.robolectric.Shadows.shadowOf(login).getNextStartedActivityForResult();
        org.robolectric.Shadows.shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, asked.intent);
    }

    private String lastSignIn() {
        // Keeps the last matching request, or null if there is none.
        String r = null;
        for (String q : server.requests) if (q.startsWith("/v3/sdk/sign-in ")) r = q;
        return r;
    }

    private long facebookSignIns() {
        return server.requests.stream().filter(r -> r.startsWith("/v3/sdk/sign-in ") && r.contains("\"userType\":1")).count();
    }

    @Test
    public void facebookAndGoogleLoginEndInTheServersSignInWithTheirTypes() throws Exception {
        long before = facebookSignIns();
        thirdPartyLogin(0);
        loggedIn();
        assertTrue(lastSignIn(), lastSignIn().contains("\"userType\":1") && lastSignIn().contains("\"username\":\"tfb_10000001\""));
        // One Facebook login must produce only one userType 1 sign-in request within the wait.
        assertFalse(Ui.waitUntil(() -> facebookSignIns() > before + 1, 2));
        Ui.settle();
        NeoSDK.getInstance().logout();
        ShadowGameHelper.calls.clear();
        thirdPartyLogin(1);
        loggedIn();
        // Google sign-in reports userType 2 with its own username.
        assertTrue(lastSignIn().contains("\"userType\":2") && lastSignIn().contains("\"username\":\"20000002\""));
    }

    private static String saved(String key) throws Exception {
        return NeoSDK.getInstance().getUserInfo().getString(key);
    }

    @Test
    public void logoutSwitchAccountAndAnExpiredToken() throws Exception {
        guest();
        Ui.settle();
        // switchAccount from Lua clears both the SDK user info and the saved login record.
        GameHelper.sdkCallFunc("switchAccount", "", 0, 0, "");
        assertTrue(Start.waitForLua("sdkBackSwitchAccount"));
        assertNull(NeoSDK.getInstance().getUserInfo());
        assertNull(LoginManager.getInstance().getUserLoginInfo(game));
        Ui.settle();
        // Calling switchAccout directly opens NeoLoginActivity.
        NeoSDK.getInstance().switchAccout();
        Activity login = Ui.openStarted();
        assertEquals(com.fenlevo.neosdk.module.loginview.NeoLoginActivity.class, login.getClass());
        Ui.click("Guest");
        loggedIn();
        ShadowGameHelper.calls.clear();
        // With an invalid access token saved, the next server call sends the game back to account
        // switching and clears the user.
        com.fenlevo.neosdk.module.login.SaveUserInfo.getInstance().setUserInfoValue(game, "accessToken", "expired");
        GameHelper.callFunc("getBindEmailStatus", "", 0, 0, "");
        assertTrue(Start.waitForLua("sdkBackSwitchAccount"));
        assertNull(NeoSDK.getInstance().getUserInfo());
    }

    @Test
    public void upgradeGuestToEmailAccount() throws Exception {
        guest();
        // This local list shadows the game field, which is why this.game is used below.
        java.util.List<String> game = Start.recordCallbacks();
        enterServer();
        assertEquals("false", GameHelper.callFunc("getUpgradeStatus", "", 0, 0, ""));
        Ui.settle();
        GameHelper.callFunc("upgradeUser", "", 0, 0, "");
        Ui.type("E-mail", "guest.up@mail.test");
        Ui.type("Password", "upgrade123");
        Ui.click("OK");
        assertTrue(Ui.waitUntil(() -> game.contains("onUpgradeSuccess")));
        assertEquals("true", GameHelper.callFunc("getUpgradeStatus", "", 0, 0, ""));
        // After the upgrade the saved type is "6", isUpgrade is "1" and the upgrade prompt is
        // gone.
        assertEquals("6", saved("type"));
        assertEquals("1", LoginManager.getInstance().getUserLoginInfo(this.game).getIsUpgrade());
        assertNull(Ui.find("Upgrade your guest account to an e-mail account"));
    }

    /** Bind dialog: e-mail, Get code (the stand-in's mailbox has it), the code, OK. */
    private void bindThroughTheDialog(String email) throws Exception {
        Ui.type("E-mail", email);
        Ui.click("Get code");
        // Waits until the server's mailbox holds a code for this address, then types that code in.
        assertTrue(Ui.waitUntil(() -> server.mailbox.containsKey(email)));
        Ui.type("Verification code", server.mailbox.get(email));
        Ui.click("OK");
        assertTrue(Start.waitForLua("sdkBindEmailSuccess"));
        assertEquals("1", saved("isBind"));
    }

    @Test
    public void bindEmailThenStatusAndTheRewardOnce() throws Exception {
        guest();
        enterServer();
        java.util.List<String> game = Start.recordCallbacks();
        Ui.settle();
        GameHelper.callFunc("bindEmail", "", 0, 0, "");
        bindThroughTheDialog("cat@mail.test");
        GameHelper.callFunc("getBindEmailStatus", "903", 0, 0, "");
        assertTrue(Start.waitForLua("sdkBindEmailStatus"));
        // After binding, the status for 903 ends in 0; after one claim it ends in 1.
        assertEquals("sdkBindEmailStatus|1|0", ShadowGameHelper.last("sdkBindEmailStatus"));
        Ui.settle();
        GameHelper.callFunc("claimReward", "903", 0, 0, "");
        Ui.click("OK");
        Ui.click("Claim");
        assertTrue(Ui.waitUntil(() -> game.contains("onclaimRewardSuccess")));
        Ui.settle();
        GameHelper.callFunc("claimReward", "903", 0, 0, "");
        Ui.click("OK");
        Ui.click("Claim");
        // A second claim of the same reward is refused, and the server's message appears as a
        // toast.
        assertTrue(Ui.waitUntil(() -> "reward already claimed".equals(toast())));
        ShadowGameHelper.calls.clear();
        GameHelper.callFunc("getBindEmailStatus", "903", 0, 0, "");
        assertTrue(Start.waitForLua("sdkBindEmailStatus"));
        assertEquals("sdkBindEmailStatus|1|1", ShadowGameHelper.last("sdkBindEmailStatus"));
    }

    @Test
    public void giftCodeReachesTheGameOrShowsTheServersMessage() throws Exception {
        guest();
        enterServer();
        java.util.List<String> game = Start.recordCallbacks();
        Ui.settle();
        NeoSDK.getInstance().checkGiftCode("NOPE");
        // A wrong code shows the server's code and message together in one toast.
        assertTrue(Ui.waitUntil(() -> "code:2 , msg:gift code is wrong".equals(toast())));
        Ui.settle();
        NeoSDK.getInstance().checkGiftCode("WELCOME2026");
        assertTrue(Ui.waitUntil(() -> game.contains("onGiftSuccess")));
    }

    @Test
    public void userCenterOffersWhatTheSavedUserLacksAndItsButtonsWork() throws Exception {
        guest();
        enterServer();
        GameHelper.callFunc("userCenter", "", 0, 0, "");
        assertNotNull(Ui.find("Upgrade account"));
        assertNotNull(Ui.find("Customer service"));
        Ui.click("Bind e-mail");
        bindThroughTheDialog("dan@mail.test");
        Ui.closeAll();
        GameHelper.callFunc("userCenter", "", 0, 0, "");
        // Once the e-mail is bound, the user center no longer offers Bind e-mail but still offers
        // the upgrade.
        assertNull(Ui.find("Bind e-mail"));
        Ui.click("Upgrade account");
        assertNotNull(Ui.find("Upgrade your guest account to an e-mail account"));
    }
}
