/*
 * Hosts the SDK login screen as a full-screen Activity with no title and hidden system bars. In
 * onCreate it opens either NeoLoginDialog or the NeoPlatform login view, depending on
 * NeoUtils.isTransfer("login"). onActivityResult follows the same test: it always forwards results
 * to ThirdLoginManager, and only forwards to NeoPlatform on the non-transfer path. The progress
 * dialog is closed on back, on destroy and two seconds after each resume.
 */
package com.fenlevo.neosdk.module.loginview;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenlevo.neosdk.base.NeoUtils;
import com.fenlevo.neosdk.base.ProgressUtil;
import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.module.login.thirdLogin.ThirdLoginManager;
import com.fenlevo.neosdk.platform.NeoPlatform;

public class NeoLoginActivity extends Activity implements View.OnTouchListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature only takes effect before content is added to the window, so it
        // stays ahead of the login calls below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (NeoUtils.isTransfer("login")) {
            NeoLoginDialog.getInstance().login(this);
        }else{
            NeoPlatform.getInstance().openLoginView(this);
        }


        final Window window = this.getWindow();
        setHideVirtualKey(window);
        // Whenever the system bars come back, for example after a swipe, this listener hides them
        // again.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // 重新隐藏虚拟导航键
                setHideVirtualKey(window);
            }
        });
    }

    public void setHideVirtualKey(Window window) {
        //获取SDK版本
        int sdkInt = Build.VERSION.SDK_INT;
        // IMMERSIVE_STICKY exists from API 19; older versions fall back to LOW_PROFILE with the
        // same hide flags.
        window.getDecorView().setSystemUiVisibility(sdkInt >= 19
                ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                : View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void onBackPressed(){
        NeoLog.i("call onBackPressed!");
        if (ProgressUtil.getInstance() != null) {
            ProgressUtil.getInstance().closeProgressDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Exceptions are caught so that super.onDestroy always runs, even if closing the dialogs
        // fails.
        try {
            if (ProgressUtil.getInstance() != null) {
                ProgressUtil.getInstance().closeProgressDialog();
            }
            if(NeoLoginDialog.getInstance().getDialog()!=null){
                NeoLoginDialog.getInstance().dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public boolean onTouch(View view, MotionEvent event) {
        // Returning false means touches are never consumed here and pass on to other handlers.
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies immersive mode whenever the window regains focus on API 19 or later.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();

            decorView.setSystemUiVisibility(
                    //布局嵌入到状态栏和导航栏中（相当于有两个黑色半透明矩形）
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  // 隐藏导航栏
                            //隐藏状态栏
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            //以下参数是让隐藏掉的导航栏和状态栏固定住（不会出现显示再隐藏的情况）
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        NeoLog.i("NeoLoginActivity onActivityResult!");
        try {
            // Exceptions are caught as Throwable, so a failing handler cannot stop
            // super.onActivityResult from running.
            ThirdLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
            if(!NeoUtils.isTransfer("login")) {
                NeoPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        NeoLog.i("NeoLoginActivity onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        NeoLog.i(" NeoLoginActivity onResume");
        super.onResume();
        // Created in onResume on the main thread, so the delayed close also runs on the main
        // thread, 2000 ms later.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ProgressUtil.getInstance().closeProgressDialog();
            }
        }, 2000);
    }

    @Override
    protected void onStart() {
        NeoLog.i(" NeoLoginActivity onStart");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        NeoLog.i(" NeoLoginActivity onRestart");
        super.onRestart();
    }

}
