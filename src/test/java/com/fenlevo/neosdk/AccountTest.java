package com.fenlevo.neosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenlevo.neosdk.module.login.LoginManager;
import com.game.ShadowGameHelper;
import com.game.Start;
import com.game.Ui;
import com.game.core.GameHelper;
import com.game.sdk.GameSdkActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Account jobs as the game and the player start them: Lua calls, then the SDK's own dialogs, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameHelper.class)
public class AccountTest {
    private static standin.BackendServer server;
    private Activity game;

    @BeforeClass
    public static void backend() throws Exception {
        Start.startBackend();
        server = Start.server;
    }

    @Before
    public void launch() throws Exception {
        Ui.settle();
        LoginManager.getInstance().setIsLogin(false); // a fresh process: the singleton forgets the last test's user
        LoginManager.getInstance().clearLoginInfo(org.robolectric.RuntimeEnvironment.getApplication());
        com.fenlevo.neosdk.module.loginview.NeoLoginDialog.getInstance().dismiss();
        ShadowGameHelper.calls.clear();
        game = Robolectric.buildActivity(GameSdkActivity.class).setup().get();
        assertTrue(Start.waitForLua("sdkBackInit"));
    }

    private int count(String path) {
        return (int) server.requests.stream().filter(r -> r.startsWith(path + " ")).count();
    }

    /** Lua asks for login; the login page opens (no saved user). */
    private Activity openLogin() throws Exception {
        Ui.settle();
        GameHelper.sdkCallFunc("login", "", 0, 0, "");
        return Ui.openStarted();
    }

    private String loggedIn() throws Exception {
        assertTrue(Start.waitForLua("sdkBackLogin"));
        return ShadowGameHelper.last("sdkBackLogin");
    }

    @Test
    public void guestLoginFromTheDialogReachesLuaSavesTheUserAndAsksForProducts() throws Exception {
        openLogin();
        Ui.click("Guest");
        String[] info = loggedIn().split("\\|", 3)[2].split("#");
        assertEquals(6, info.length);
        assertEquals(NeoSDK.getInstance().getDeviceId(game), info[1]);
        assertEquals("0", info[3]);
        assertEquals("2106", info[5]);
        assertEquals(info[0], NeoSDK.getInstance().getUserInfo().getString("account"));
        assertTrue(Ui.waitUntil(() -> count("/v3/product/get-products") > 0));
    }

    @Test
    public void savedUserSignsInFastWithoutTheDialog() throws Exception {
        openLogin();
        Ui.click("Guest");
        String first = loggedIn();
        ShadowGameHelper.calls.clear();
        Ui.settle();
        GameHelper.sdkCallFunc("login", "", 0, 0, "");
        String again = loggedIn();
        assertEquals(first, again);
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
        assertEquals("The e-mail format is wrong", toast());
        Ui.type("E-mail", "new.player@mail.test");
        Ui.type("Password", "aaaa1234");
        Ui.settle();
        Ui.click("Sign up");
        assertTrue(Ui.waitUntil(() -> toast() != null && toast().startsWith("Password needs 8")));
        assertEquals(before, count("/v3/sdk/sign-up"));
        Ui.type("Password", "abcdefgh1");
        Ui.settle();
        Ui.click("Sign up");
        String[] info = loggedIn().split("\\|", 3)[2].split("#");
        assertEquals("new.player@mail.test", info[1]);
        assertEquals("1", info[3]);
    }

    @Test
    public void emailLoginRemembersThePasswordAndShowsServerErrorsAndCaptcha() throws Exception {
        signUp("ann@mail.test", "secret123");
        loggedIn();
        Ui.settle();
        NeoSDK.getInstance().logout();
        assertTrue(Start.waitForLua("sdkBackSwitchAccount"));
        ShadowGameHelper.calls.clear();
        openLogin();
        Ui.click("NEO account");
        assertEquals("ann@mail.test", ((android.widget.EditText) Ui.find("E-mail")).getText().toString());
        assertEquals("secret123", ((android.widget.EditText) Ui.find("Password")).getText().toString());
        for (int i = 0; i < 3; i++) {
            Ui.type("Password", "wrong" + i);
            Ui.click("Log in");
            assertTrue(Ui.waitUntil(() -> "wrong account or password".equals(toast())));
            Ui.settle();
        }
        assertTrue(Ui.waitUntil(() -> Ui.find("Verification code") != null));
        int refreshes = count("/v3/sdk/get-refreshcode");
        String old = server.captcha();
        Ui.views(Ui.find("Verification code").getRootView()).stream().filter(v -> v instanceof android.widget.ImageView && v.isShown() && v.hasOnClickListeners())
                .reduce((a, b) -> b).get().performClick();
        assertTrue(Ui.waitUntil(() -> count("/v3/sdk/get-refreshcode") > refreshes && !old.equals(server.captcha())));
        Ui.type("Verification code", server.captcha());
        Ui.type("Password", "secret123");
        Ui.settle();
        Ui.click("Log in");
        assertEquals("ann@mail.test", loggedIn().split("#")[1]);
    }

    @Test
    public void forgotPasswordShowsTheServersAnswerAndGoesBack() throws Exception {
        signUp("bob@mail.test", "secret123");
        loggedIn();
        Ui.settle();
        NeoSDK.getInstance().logout();
        openLogin();
        Ui.click("NEO account");
        Ui.click("Forgot password");
        Ui.type("E-mail", "nobody@mail.test");
        Ui.click("Confirm");
        assertTrue(Ui.waitUntil(() -> "account not found".equals(toast())));
        Ui.type("E-mail", "bob@mail.test");
        Ui.settle();
        Ui.click("Confirm");
        assertTrue(Ui.waitUntil(() -> "A new password was sent to b***@mail.test".equals(toast())));
        assertTrue(Ui.waitUntil(() -> Ui.find("Log in") != null));
    }
}
