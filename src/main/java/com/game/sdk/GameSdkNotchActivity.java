/*
 * Runs the activity full screen, lets content extend into the display cutout on Android 9 and
 * later, and reports whether a notch exists and how tall it is. Notch height comes from the system
 * cutout insets on Android 9 and later, and from NotchUtil's yes-or-no check on older versions.
 */
package com.game.sdk;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.WindowManager;

import com.game.core.GameActivity;
import com.game.core.NotchUtil;


public class GameSdkNotchActivity extends GameActivity {
    private static final String appid = "YOUR_APP_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //android 9.0设置控制刘海模式
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager
                    .LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // Writing the attributes back is what applies the cutout mode set above.
        getWindow().setAttributes(lp);
    }

    /**
     * 判断是否 有刘海屏
     */
    public boolean isNotchScreen(Activity activity)
    {
        return NotchUtil.hasNotchInScreen(activity);
    }

    public static String getTotalInternalMemorySize() {
        return NotchUtil.getTotalInternalMemorySize();
    }

    @Override
    public int getNotchHeight(Activity activity) {
        int notchHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            // Root window insets are only available once the decor view is attached, so call this
            // after the window is shown.
            DisplayCutout cutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (cutout == null || cutout.getBoundingRects() == null || cutout.getBoundingRects().size() == 0) {
                notchHeight = 0;
            }else {
                // Only the top safe inset counts, so a cutout on the side edge yields 0.
                notchHeight = cutout.getSafeInsetTop();
            }
        }else {
            // Returns 1 as a presence flag, not a pixel height, so callers cannot use it as an
            // offset.
            notchHeight = isNotchScreen(activity) ? 1 : 0;
        }
        return notchHeight;
    }

}
