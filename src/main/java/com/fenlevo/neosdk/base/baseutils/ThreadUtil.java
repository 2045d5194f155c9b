/*
 * Static helpers that hand Runnables either to ThreadPoolManager's pool or to the main thread
 * through one Handler bound to the main looper. The same Handler logs messages whose what is 1 and
 * ignores all others.
 */
package com.fenlevo.neosdk.base.baseutils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ThreadUtil {

	@SuppressLint("HandlerLeak")
	public static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
                NeoLog
                        .i("what=1" + msg.obj);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 放到线程池中执行r的run
	 * 
	 * @param r
	 */
	public static void runInSubThread(Runnable r) {
		ThreadPoolManager.getInstance().addTask(r);
	}

	/**
	 * 在主线程中执行（主线程看的handler）
	 * 
	 * @param r
	 */
	public static void runInUiThread(Runnable r) {
		// Posted to the queue even when called on the main thread, so the Runnable runs after the
		// current work returns.
		handler.post(r);
	}

	/**
	 * 延迟执行
	 * 
	 * @param r
	 * @param delayMillis
	 */
	public static void runPostDelayed(Runnable r, long delayMillis) {
		handler.postDelayed(r, delayMillis);
	}
}
