/*
 * Shows short toasts on the main thread, posting there through a main-looper Handler when called
 * from another thread. One Toast is reused, so a new message replaces the current text instead of
 * queuing another toast.
 */
package com.fenlevo.neosdk.base.baseutils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastHelper
{

    /**
     * Created once from the application context and touched only in doShowToast, which always runs
     * on the main thread.
     */
    private static Toast toast;

    /**
     * @param _context
     * @param _toast
     */
    public static void toast(final Activity _context, final String _toast)
    {
        if (Looper.getMainLooper() == Looper.myLooper())
        {
            doShowToast(_context, _toast);
        } else
        {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    doShowToast(_context, _toast);
                }
            });
        }
    }

    static private void doShowToast(Activity activity, String text)
    {
        try
        {
            if (null == toast)
            {
                toast = Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT);
            } else
            {
                toast.setText(text);
            }
            // Any failure, such as a null activity on the first call, is logged and no toast
            // appears.
            toast.show();
        } catch (Exception e)
        {
            NeoLog
                    .e("doShowToast Exception:" + e.getLocalizedMessage());
        }
    }
}
