/*
 * Robolectric tests drive the game bridge through its two string-dispatched entry points:
 * callFunc, which answers with strings, and sdkCallFunc, which answers with ints. They cover
 * device facts, voice recording, picking or shooting a photo and saving it, opening a URL, a
 * WeChat share and permission checks. Each test starts from a freshly set-up GameSdkNotchActivity
 * and an emptied ShadowGameHelper record. Intents the bridge starts are read from that activity's
 * shadow. Callbacks to the game are read back by callback name through ShadowGameHelper.last.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.TelephonyManager;

import com.game.ShadowGameHelper;
import com.game.sdk.GameSdkNotchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/**
 * ShadowGameHelper is installed for every test here, so callbacks can be checked through
 * ShadowGameHelper.last.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameHelper.class)
public class GameShellTest {
    private Activity activity;
    private Application app;

    @Before
    public void startGame() {
        // calls is reached through the class, so it is static; without clearing it, last() could
        // return an entry left by an earlier test.
        ShadowGameHelper.calls.clear();
        app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume; later checks expect intents
        // started by the bridge on this activity's shadow.
        activity = Robolectric.buildActivity(GameSdkNotchActivity.class).setup().get();
    }

    /**
     * Mirrors callFunc's argument order so each test line shows the name and its four arguments.
     */
    private static String call(String f, String a1, int a2, float a3, String a4) {
        return GameHelper.callFunc(f, a1, a2, a3, a4);
    }

    /**
     * Passes 0 as the fourth argument, which no test here varies; the int result is the value the
     * tests assert on.
     */
    private static int sdk(String f, String a1, int a2, String a4) {
        return GameHelper.sdkCallFunc(f, a1, a2, 0, a4);
    }

    @Test
    public void deviceFacts() throws Exception {
        assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), call("idfa", "", 0, 0, ""));
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false); // Android 10 and later refuse the device id
        // With the phone-state permission withdrawn, idfa must still equal ANDROID_ID.
        assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), call("idfa", "", 0, 0, ""));
        // Granted again so the remaining calls in this test run with the permission.
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(true);
        assertEquals("com.game.sdk", call("package_name", "", 0, 0, ""));
        assertEquals("Neo Game", call("app_name", "", 0, 0, ""));
        assertEquals("1.0", call("package_version", "", 0, 0, ""));
        assertEquals("android_" + android.os.Build.VERSION.RELEASE, call("system_version", "", 0, 0, ""));
        assertEquals("无卡", call("carrier_name", "", 0, 0, ""));
        assertEquals("no", call("hasNotchInScreen", "", 0, 0, ""));
        assertTrue(Long.parseLong(call("sysTotalSize", "", 0, 0, "")) > 0);
        // With the default Build values, the device is not reported as an emulator.
        assertEquals("false", call("inEmulator", "", 0, 0, ""));
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        // Only the fingerprint changed since the last check, so this fingerprint alone turns
        // inEmulator to "true".
        assertEquals("true", call("inEmulator", "", 0, 0, ""));
        ShadowBuild.setManufacturer("OnePlus");
        ShadowBuild.setModel("ONEPLUS A6000");
        // Manufacturer and model are both changed before this check, so it does not show which of
        // the two turns the answer from "no" to "yes".
        assertEquals("yes", call("hasNotchInScreen", "", 0, 0, ""));
        ShadowBuild.setBrand("OnePlus");
        assertEquals("OnePlus", call("getDeviceBrand", "", 0, 0, ""));

        // The sticky battery intent carries level 57 on scale 100, and batteryLevel must report
        // 57.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("scale", 100));
        // Runs queued main-looper work so anything triggered by the broadcast is done before the
        // level is read.
        ShadowLooper.idleMainLooper();
        assertEquals(57, sdk("batteryLevel", "", 0, ""));

        CellSignalStrengthGsm gsm = CellSignalStrengthGsmBuilder.newBuilder().setRssi(-83).build();
        shadowOf(app.getSystemService(TelephonyManager.class)).setSignalStrength(
                SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(gsm)).build());
        ShadowLooper.idleMainLooper();
        // 15 matches the GSM ASU value for the -83 dBm RSSI set above: (-83 + 113) / 2 = 15.
        assertEquals(15, sdk("signalStrength", "", 0, ""));
        // Only a non-negative answer is required, since the Wi-Fi state is not set up here.
        assertTrue(sdk("wifiState", "", 0, "") >= 0);
    }

    @Test
    public void voiceRecording() throws Exception {
        File out = new File(app.getCacheDir(), "voice.pcm");
        // audioInit takes the output file path and 8000 as its int argument, and returns 1.
        assertEquals(1, sdk("audioInit", out.getPath(), 8000, ""));
        assertEquals("no permission, no recording", 0, sdk("audioStart", "", 0, ""));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every read is filled with alternating +16384 and -16384 samples, half of 16-bit full
        // scale, so the volume reading has a fixed input.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) data[offset + i] = (short) (i % 2 == 0 ? 16384 : -16384);
                return size;
            }
        });
        // The volume is set to 50 before recording starts; with the square wave above,
        // audioGetVolume must then read 25.
        sdk("audioSetVolume", "", 50, "");
        assertEquals(1, sdk("audioStart", "", 0, ""));
        assertEquals(1, sdk("audioIsRecording", "", 0, ""));
        assertEquals("a second start is refused", 0, sdk("audioStart", "", 0, ""));
        // Waits 100 ms so samples have been read before the volume is checked.
        Thread.sleep(100);
        assertEquals(25, sdk("audioGetVolume", "", 0, ""));
        sdk("audioStop", "", 0, "");
        assertEquals(0, sdk("audioIsRecording", "", 0, ""));
        // Stopping must leave samples in the file.
        assertTrue(out.length() > 0);
        // An even byte count keeps whole 16-bit samples, at two bytes each.
        assertEquals(0, out.length() % 2);
    }

    @Test
    public void photoFromGalleryAndCameraThenSavedToGallery() throws Exception {
        File picked = new File(app.getCacheDir(), "picked.png");
        // A 4×4 PNG serves as the image the picker hands back.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picked));
        File saved = new File(app.getCacheDir(), "head.jpg");
        // Mode 4 with callback "onPhoto" must lead to ACTION_PICK; below, mode 1 leads to
        // ACTION_IMAGE_CAPTURE.
        sdk("webcam", saved.getPath(), 4, "onPhoto");
        Intent start = shadowOf(activity).getNextStartedActivity();
        // WebcamActivity is built from the exact intent the bridge started, so it gets everything
        // that intent carries.
        WebcamActivity webcam = Robolectric.buildActivity(WebcamActivity.class, start).setup().get();
        Intent pick = shadowOf(webcam).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A RESULT_OK result with a file Uri must produce callback "onPhoto|1|<target path>", a
        // non-empty target file and a finishing activity.
        shadowOf(webcam).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals("onPhoto|1|" + saved.getPath(), ShadowGameHelper.last("onPhoto"));
        assertTrue(saved.length() > 0);
        assertTrue(webcam.isFinishing());

        File shot = new File(app.getCacheDir(), "shot.png");
        sdk("webcam", shot.getPath(), 1, "onShot");
        webcam = Robolectric.buildActivity(WebcamActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Intent capture = shadowOf(webcam).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A cancelled capture must report status 0 with the target path and leave no file behind.
        shadowOf(webcam).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertEquals("onShot|0|" + shot.getPath(), ShadowGameHelper.last("onShot"));
        assertFalse(shot.exists());

        // savePhoto must copy the file into the public Pictures directory under the same name.
        sdk("savePhoto", saved.getPath(), 0, "");
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "head.jpg").exists());
        // Only the newest broadcast is checked, and it must be the media-scan request.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }

    @Test
    public void openUrl() {
        // The URL passed as the first string argument must come back as the data of an ACTION_VIEW
        // intent.
        sdk("openUrl", "https://example.com/news", 0, "");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());
    }

    @Test
    public void wechatShareIsHandedToWechat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering a package with this name in the shadow package manager is what this test
        // sets up before sharing; the share intent must target that package.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        call("wx_share_text", "hello from the game", 0, 0, "");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
    }

    @Test
    public void permissionChecksAndFallThrough() {
        assertEquals("false", call("checkVoice", "", 0, 0, ""));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals("true", call("checkVoice", "", 0, 0, ""));
        // Registers the app's external files directory with ShadowEnvironment before checkWrite is
        // asked.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(app.getExternalFilesDir(null).getPath());
        assertEquals("true", call("checkWrite", "", 0, 0, ""));
        // An unknown name gives "" from callFunc and -1 from sdkCallFunc.
        assertEquals("", call("someGameOnlyFunc", "", 0, 0, ""));
        assertEquals(-1, sdk("someGameOnlyFunc", "", 0, ""));
    }
}
