/*
 * Keeps one shared loading dialog that is only created, shown and dismissed inside runnables
 * posted to a main-looper Handler, so callers on any thread can open or close it. Opening for the
 * activity whose dialog is already showing does nothing; opening for another activity first
 * dismisses the old dialog.
 */
package com.fenlevo.neosdk.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * 全局加载框：重复打开只显示一个，可在任意线程关闭
 */
public class ProgressUtil {
    private static final ProgressUtil instance = new ProgressUtil();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressDialog dialog;

    public static ProgressUtil getInstance() {
        return instance;
    }

    public void openProgressDialog(final Activity activity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Skips an activity that is finishing, and skips a repeat open for the same
                // activity while its dialog is still showing.
                if (activity.isFinishing() || (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity)) {
                    return;
                }
                dismiss();
                dialog = new ProgressDialog(activity);
                dialog.setOwnerActivity(activity);
                // Back presses do not dismiss it, so it stays until closeProgressDialog runs or a
                // later open replaces it.
                dialog.setCancelable(false);
                dialog.setMessage("Loading...");
                dialog.show();
            }
        });
    }

    public void closeProgressDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    /**
     * Called only from posted runnables, so dialog is read and written only on the main thread. An
     * exception from dismiss is ignored and the field is cleared anyway.
     */
    private void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
        dialog = null;
    }
}
