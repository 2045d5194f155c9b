package com.game;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.game.core.GameHelper;

/** The player's and the game's usual first steps, as the game makes them through Lua. */
public class Player {
    /** Lua asks for login; the login page opens (no saved user). */
    public static Activity openLogin() throws Exception {
        // The pause keeps the one-second guard from swallowing the login call.
        Ui.settle();
        GameHelper.sdkCallFunc("login", "", 0, 0, "");
        return Ui.openStarted();
    }

    /** Taps the login page's Facebook (0) or Google (1) icon: the buttons that show no text. */
    public static void tapLoginIcon(int icon) {
        java.util.List<android.view.View> icons = new java.util.ArrayList<>();
        // Icons are taken in shown() order, newest dialog first and then tree order, so index 0
        // and 1 depend on the layout.
        for (android.view.View v : Ui.shown()) if (v instanceof android.widget.Button && ((android.widget.Button) v).getText().length() == 0) icons.add(v);
        icons.get(icon).performClick();
    }

    /** Waits for Lua sdkBackLogin and returns it. */
    public static String loggedIn() throws Exception {
        assertTrue(Start.waitForLua("sdkBackLogin"));
        return ShadowGameHelper.last("sdkBackLogin");
    }

    /** Logs in as a guest from the login page; returns the login page. */
    public static Activity guest() throws Exception {
        Activity login = openLogin();
        Ui.click("Guest");
        loggedIn();
        return login;
    }

    /** The game picks server 1 (Lua getServerInfo) and its role (Lua setRoleData): the SDK's GameData. */
    public static void enterServer() throws Exception {
        GameHelper.callFunc("getServerInfo", "0", 0, 0, "1");
        assertTrue(Start.waitForLua("sdkOnServerInfo"));
        // Without the pause the guard would drop setRoleData right after getServerInfo.
        Ui.settle();
        GameHelper.callFunc("setRoleData", "r1", 10, 0, "Hero");
    }
}
