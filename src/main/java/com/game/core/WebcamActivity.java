/*
 * Activity started by startService with an action, a target path, a Lua function name and a
 * format. onCreate opens the camera for "TakePhoto" and the image picker for any other action.
 * onActivityResult decodes the returned image and writes it to the path, as JPEG for "jpg" and PNG
 * otherwise. It then reports 1 or 0 with the path to the Lua function and finishes. saveToPhoto
 * separately copies a file into the public Pictures folder and asks the media scanner to index it.
 */
package com.game.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

//拍照 / 从相册选图，保存为 png 或 jpg 后回调 Lua
public class WebcamActivity extends Activity {
	private static final String TAG = "WebcamActivity";
	private static final int REQUEST_PHOTO = 301;

	private String mAction;
	private String mPath;
	private String mLuaFunc;
	private String mFormat;

	public static void startService(Activity activity, String action, String path, String luaFunc, String format) {
		Intent intent = new Intent(activity, WebcamActivity.class);
		intent.putExtra("action", action);
		intent.putExtra("path", path);
		intent.putExtra("luaFunc", luaFunc);
		intent.putExtra("format", format);
		activity.startActivity(intent);
	}

	//把图片文件存入系统相册（Pictures 目录）并通知媒体库
	public static void saveToPhoto(Activity activity, String path, int flag) {
		File src = new File(path);
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The copy keeps the source file name, so a picture already there under that name is
		// overwritten.
		File dst = new File(dir, src.getName());
		try {
			dir.mkdirs();
			try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
				copy(in, out);
			}
			// The scan broadcast makes the copy visible to gallery apps.
			activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dst)));
		} catch (Exception e) {
			Log.e(TAG, "saveToPhoto failed: " + e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mAction = intent.getStringExtra("action");
		mPath = intent.getStringExtra("path");
		mLuaFunc = intent.getStringExtra("luaFunc");
		mFormat = intent.getStringExtra("format");
		Intent request;
		if ("TakePhoto".equals(mAction)) {
			request = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		} else {
			request = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		if (savedInstanceState == null) {//重建时相机或相册已经打开
			startActivityForResult(request, REQUEST_PHOTO);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean saved = false;
		if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && data != null) {
			try {
				Bitmap bmp;
				// The picker returns a content URI; the camera intent, given no output URI,
				// returns only a small Bitmap in the "data" extra.
				if (data.getData() != null) {
					InputStream in = getContentResolver().openInputStream(data.getData());
					bmp = BitmapFactory.decodeStream(in);
					in.close();
				} else {
					bmp = (Bitmap) data.getExtras().get("data");
				}
				try (OutputStream out = new FileOutputStream(mPath)) {
					// Quality 90 affects only JPEG; PNG is lossless and ignores it.
					saved = bmp.compress("jpg".equals(mFormat) ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
				}
			} catch (Exception e) {
				Log.e(TAG, mAction + " failed: " + e);
			}
		}
		// Lua is called on every outcome, including cancel, and gets 0 unless compress reported
		// success.
		GameHelper.callLuaFunction(mLuaFunc, saved ? 1 : 0, mPath);
		finish();
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buf = new byte[8192];
		int n;
		// Copies until read returns -1 at the end of the stream.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
