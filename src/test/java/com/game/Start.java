package com.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.fenlevo.neosdk.base.NeoUrl;
import com.game.core.GameHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The program's start: Android (here Robolectric) creates the manifest's launcher activity and resumes it;
 * then the Lua side calls in. Calls come from -Dlua="kind,funcName,arg1,arg2,arg3,arg4;..." (kind is sdkCallFunc
 * or callFunc) or from the file named by -Dlua.file, one call a line. Every call back into Lua is printed: after each
 * call the program runs until Lua is called back (3 s at most), and what came back is printed under that call.
 * Before the Application is created, the backend stand-in starts and the NeoUrl setters point at it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameHelper.class)
public class Start {
    /**
     * One backend per JVM, shared by every test class; its data keeps changes between tests.
     */
    public static standin.BackendServer server;

    /**
     * Runs the backend stand-in (once) and points the SDK at it; JUnit runs this before Android creates the Application.
     * The device's Android Keystore, which Robolectric lacks, is the stand-in standin.KeystoreProvider.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        // The provider is registered only once per JVM.
        if (java.security.Security.getProvider("AndroidKeyStore") == null) java.security.Security.addProvider(new standin.KeystoreProvider());
        // Later test classes reuse the existing server and its data.
        if (server == null) server = new standin.BackendServer(0, new java.io.File("stubs/backend.json"));
        // All four base URLs point at the backend, so no request leaves the machine.
        NeoUrl.setServerUrl(server.url());
        NeoUrl.setApiUrl(server.url());
        NeoUrl.setMslUrl(server.url());
        NeoUrl.setSupportUrl(server.url());
    }

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("start: " + cls.getName());
        Robolectric.buildActivity(cls, launch).setup();
        waitForLua("sdkBackInit");
        printLua();
        // lua.file takes precedence over lua; without either, three default calls run.
        String script = System.getProperty("lua.file") != null
                ? new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(System.getProperty("lua.file"))))
                : System.getProperty("lua", "callFunc,getDeviceName;callFunc,package_name;sdkCallFunc,freeSpace");
        for (String call : script.split("[;\n]")) {
            if (call.trim().isEmpty()) continue;
            // The padding plus the -1 limit always give at least six fields:
            // "callFunc,getDeviceName" becomes 7 fields, with f[2] to f[5] empty.
            String[] f = (call.trim() + ",,,,,").split(",", -1);
            // An empty argument counts as 0.
            int arg2 = f[3].isEmpty() ? 0 : Integer.parseInt(f[3]);
            float arg3 = f[4].isEmpty() ? 0 : Float.parseFloat(f[4]);
            Object result = f[0].equals("sdkCallFunc") ? GameHelper.sdkCallFunc(f[1], f[2], arg2, arg3, f[5])
                    : GameHelper.callFunc(f[1], f[2], arg2, arg3, f[5]);
            System.out.println(f[0] + "(" + f[1] + ") = " + result);
            // A call with no reply just waits 3 s and prints nothing under it.
            Ui.waitUntil(() -> !ShadowGameHelper.calls.isEmpty(), 3);
            printLua();
        }
    }

    /**
     * Between tests: a new device and a fresh process. Robolectric gives each test new storage, but the SDK's singletons
     * and statics live on in the JVM: forget the cached device id and the signed-in user.
     */
    public static void newDevice() throws Exception {
        java.lang.reflect.Field id = com.fenlevo.neosdk.base.NeoUtils.class.getDeclaredField("advertisingId");
        id.setAccessible(true);
        // Without this, the id cached by an earlier test would be reused.
        id.set(null, "0");
        com.fenlevo.neosdk.module.login.LoginManager.getInstance().setIsLogin(false);
        com.fenlevo.neosdk.module.login.LoginManager.getInstance().clearLoginInfo(RuntimeEnvironment.getApplication());
    }

    /** A fresh process on a new device: Android starts the launcher activity; returns once the SDK's init reached Lua. */
    public static org.robolectric.android.controller.ActivityController<com.game.sdk.GameSdkActivity> launchGame() throws Exception {
        Ui.settle();
        newDevice();
        // Cleared so that waitForLua sees only this launch's sdkBackInit.
        ShadowGameHelper.calls.clear();
        org.robolectric.android.controller.ActivityController<com.game.sdk.GameSdkActivity> game = Robolectric.buildActivity(com.game.sdk.GameSdkActivity.class).setup();
        org.junit.Assert.assertTrue(waitForLua("sdkBackInit"));
        return game;
    }

    /** Every SDK callback the game (GameSdkActivity) receives from now on, by method name; they still reach the game. */
    public static java.util.List<String> recordCallbacks() throws Exception {
        java.lang.reflect.Field f = com.fenlevo.neosdk.module.NeoManager.class.getDeclaredField("callBack");
        f.setAccessible(true);
        Object game = f.get(com.fenlevo.neosdk.module.NeoManager.getInstance());
        java.util.List<String> seen = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());
        // The proxy replaces the field and implements only InitCallBack; each call is recorded and
        // then passed to the game's callback, whose result it returns.
        f.set(com.fenlevo.neosdk.module.NeoManager.getInstance(), java.lang.reflect.Proxy.newProxyInstance(Start.class.getClassLoader(),
                new Class<?>[]{com.fenlevo.neosdk.callback.InitCallBack.class}, (proxy, m, args) -> {
                    seen.add(m.getName());
                    return m.invoke(game, args);
                }));
        return seen;
    }

    /** Lets the main looper and the SDK's worker threads run until Lua has been called with this name (10 s at most). */
    public static boolean waitForLua(String funcName) throws InterruptedException {
        return Ui.waitUntil(() -> ShadowGameHelper.last(funcName) != null);
    }

    private static void printLua() {
        // Printing and clearing under the lock means a call added meanwhile is not lost; it waits
        // for the next print.
        synchronized (ShadowGameHelper.calls) {
            for (String c : ShadowGameHelper.calls) System.out.println("lua <- " + c);
            ShadowGameHelper.calls.clear();
        }
    }
}
