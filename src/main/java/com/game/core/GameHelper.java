/*
 * Bridges script calls from the game engine to Android. sdkCallFunc maps command names to actions
 * that report an int, and callFunc maps names to queries that report a String; both act on the
 * activity stored by init. Commands reach GameActivity's hooks, ApiForCocos2d, AudioRecorder,
 * WebcamActivity, WxShare, NotchUtil and the permission checks. callLuaFunction goes the other
 * way, into native code. init must run first, since the activity branches read sActivity and cast
 * it to GameActivity.
 */
package com.game.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lahm.library.EasyProtectorLib;

public class GameHelper {



	public static GameHelper getInstance() {
		if (instance == null) {
			instance = new GameHelper();
		}
		return instance;
	}

	/**
	 * Set by init; branches that use it fail when called before init and end in their method's
	 * catch block.
	 */
	private static Activity sActivity;

	private static GameHelper instance;
	private static String TAG = "cocos2dx";

	/**
	 * Overwritten by init from the SY_WX_APPID manifest meta-data: it becomes null if that key is
	 * absent, or "" if the app has no meta-data bundle at all.
	 */
	public static String WX_APPID = "YOUR_WX_APPID";


	public static void init(Activity activity) {
		sActivity = activity;
		WX_APPID = ((GameActivity)GameHelper.sActivity).getMetaVal("SY_WX_APPID");
		Log.d(TAG, "wx_appid====" + WX_APPID);
	}
	public static void callLuaFunction(String funcName, int arg1, String arg2) {
		// Forwards to the native method declared below, so the library implementing it must
		// already be loaded.
		nativeCallLuaFunc(funcName, arg1, arg2);
	}
	public static int sdkCallFunc(String funcName,String arg1,int arg2,float arg3,String arg4) {
		Log.d(TAG, "== sdkCallFunc ==" + funcName + ",arg1:" + arg1 + ",arg2:" + String.valueOf(arg2) + ",arg3:"
				+  String.valueOf(arg3) + ",arg4:" + arg4);
		
		try {
			// Boolean queries return 1 or 0 and size, state and level queries return their number.
			// Action commands, unknown names and exceptions all fall through to -1, so for actions
			// the caller gets the same value on success and on failure.
			if (funcName.equals("login")) {
				((GameActivity)GameHelper.sActivity).login();
			} else if (funcName.equals("sdkInit")) {
				((GameActivity)GameHelper.sActivity).sdkInit();
			} else if (funcName.equals("switchAccount")) {
				((GameActivity)GameHelper.sActivity).switchAccount();
			}else if (funcName.equals("isSwitchAccount")) {
				return ((GameActivity)GameHelper.sActivity).isSwitchAccount()?1:0;
			}else if (funcName.equals("isShowAccountCenter")) {
				return ((GameActivity)GameHelper.sActivity).isShowAccountCenter()?1:0;
			}else if (funcName.equals("showAccountCenter")) {
				((GameActivity)GameHelper.sActivity).showAccountCenter();
			} else if (funcName.equals("exit")) {
				((GameActivity)GameHelper.sActivity).exit();
			}else if (funcName.equals("sdkexit")) {
				((GameActivity)GameHelper.sActivity).sdkexit();
			} else if (funcName.equals("submitExtraData")) {
				((GameActivity)GameHelper.sActivity).submitExtraData(arg1);
			}else if (funcName.equals("pay")) {
				((GameActivity)GameHelper.sActivity).pay(arg1);
			} else if (funcName.equals("TrackingIO_event")) {
				((GameActivity)GameHelper.sActivity).trackingIOEvent(arg1,arg4);
			}else if(funcName.equals("freeSpace")){
				// The long KB figure is narrowed to int here.
				return (int) ApiForCocos2d.getInstance().freeSpace();
			}else if(funcName.equals("totalSpace")){
				return (int) ApiForCocos2d.getInstance().totalSpace();
			}else if(funcName.equals("wifiState")){
				return ((GameActivity)GameHelper.sActivity).getWifiManager().getWifiState();
			}else if(funcName.equals("signalStrength")){
				return GameActivity.getSignalStrength();
			}else if(funcName.equals("batteryLevel")){
				return GameActivity.getBatteryLevel();
			}else if(funcName.equals("getNotchHeight")){
				return ((GameActivity)GameHelper.sActivity).getNotchHeight(GameHelper.sActivity);
			}else if (funcName.equals("audioInit")) {
				// arg2 comes before arg1 in AudioRecorder.init's parameters.
				return  AudioRecorder.getInstance().init(arg2,arg1)?1:0;
			} else if (funcName.equals("audioStart")) {
				return  AudioRecorder.getInstance().start()?1:0;
			} else if (funcName.equals("audioStop")) {
				AudioRecorder.getInstance().stop();
			} else if (funcName.equals("audioSetVolume")) {
				AudioRecorder.getInstance().setVolume(arg2);
			} else if (funcName.equals("audioGetVolume")) {
				return AudioRecorder.getInstance().getVolume();
			}else if (funcName.equals("audioIsRecording")) {
				return  AudioRecorder.getInstance().isRecording()?1:0;
			}else if (arg2 == 1 && funcName.equals("webcam")) {
				WebcamActivity.startService(GameHelper.sActivity, "TakePhoto",arg1,arg4,"png");
			}  else if (arg2 == 2 && funcName.equals("webcam")) {
				WebcamActivity.startService(GameHelper.sActivity, "OpenPhotoGallery",arg1,arg4,"png");
			}  else if (arg2 == 3 && funcName.equals("webcam")) {
				WebcamActivity.startService(GameHelper.sActivity, "TakePhoto",arg1,arg4,"jpg");
			} else if (arg2 == 4 && funcName.equals("webcam")) {
				WebcamActivity.startService(GameHelper.sActivity, "OpenPhotoGallery",arg1,arg4,"jpg");
			}
			else if (funcName.equals("savePhoto")) {
				WebcamActivity.saveToPhoto(GameHelper.sActivity,arg1,arg2);
			}else if (funcName.equals("openUrl") || funcName.equals("openSyW")) {
				// Opens arg1 in whichever app handles ACTION_VIEW for that URI; "openSyW" is
				// handled exactly like "openUrl".
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(arg1));
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				GameHelper.sActivity.startActivity(intent);
			}else{
				// Unknown names are only logged and return -1.
				Log.i(TAG, "sdkCallFunc_todo==" + funcName);
			}
		} catch (Exception exc) {
			Log.i(TAG, "Exception===" + funcName);
		}
		return -1;
	}
	//返回的索引值 (1:整数)
	//idfa：返回 idfa
	//getuiId:返回空串
	//getDeviceName:返回设备名字
	//ip：本地IP
	//app_name：例如“深渊战记”
	//package_name: 包名
	//system_version:操作系统版本
	//getSystemModel
	//carrier_name：运营商 ChinaMobile ChinaUnicom ChinaTelecom
	//sysTotalSize : 总运行内存
	//wx_share_text:
	//wx_share_photo:
	//wx_share_url:
	public static String callFunc(String funcName,String arg1,int arg2,float arg3,String arg4) {
		Log.d("gamecore","== callFunc ==" + funcName + ",arg1:" + arg1 + ",arg2:" + String.valueOf(arg2) + ",arg3:"
				+  String.valueOf(arg3) + ",arg4:" + arg4);
		
		// Commands that only act return "", any exception escaping a branch returns "error", and
		// names not listed here are passed on to GameActivity.callFunc.
		try {
			if (funcName.equals("idfa")) {
				String imei = "";
				TelephonyManager tm=(TelephonyManager)sActivity.getSystemService(Context.TELEPHONY_SERVICE);
				try {
					// getDeviceId throws SecurityException without phone-state permission; that
					// case and a null or empty ID both fall back to the ANDROID_ID setting.
					imei = tm.getDeviceId();
				} catch (SecurityException e) {
					Log.i(TAG, "getDeviceId refused: " + e.getMessage());
				}

				if(imei==null || imei.equals("")){
					imei = Settings.Secure.getString(sActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
				}
					
				return imei;
			}else if(funcName.equals("getuiId")){
				return "";
			}else if(funcName.equals("getDeviceName")){
				// Joins the three Build fields, e.g. brand "x", device "y", model "Z" gives
				// "x_y(Z)".
				return android.os.Build.BRAND+"_"+android.os.Build.DEVICE + "(" +android.os.Build.MODEL+ ")";
			}else if(funcName.equals("ip")){
				// Formats the Wi-Fi connection's int address as dotted text; it needs
				// GameActivity.onCreate to have set the WifiManager.
				return Formatter.formatIpAddress(((GameActivity)sActivity).getWifiManager().getConnectionInfo().getIpAddress());
			}else if(funcName.equals("app_name")){
				return ((GameActivity)sActivity).getApplicationName();
			}else if(funcName.equals("package_name")){
				return sActivity.getPackageName();
			}else if(funcName.equals("package_version")){
				return sActivity.getPackageManager().getPackageInfo(sActivity.getPackageName(),0).versionName;
			}else if(funcName.equals("system_version")){
				return "android_"+Build.VERSION.RELEASE;
			}else if(funcName.equals("carrier_name")){
				String carrierNamel;
				TelephonyManager s_mngr;
				s_mngr = (TelephonyManager)sActivity.getSystemService(Context.TELEPHONY_SERVICE);
				// A SecurityException here is caught by the outer handler, which returns "error".
				String IMSI = s_mngr.getSubscriberId();
				// Without a SIM the subscriber ID is null or empty and a fixed no-card label is
				// returned. Otherwise the IMSI prefix picks a carrier label, with 46000 and 46002
				// sharing one label and any other prefix getting a fallback label.
				if (IMSI == null || IMSI.equals("") ) {
					return "无卡";
				} else {
					if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
						carrierNamel = "中国移动";
					} else if (IMSI.startsWith("46001")) {
						carrierNamel = "中国联通";
					} else if (IMSI.startsWith("46003")) {
						carrierNamel = "中国电信";
					}else{
						carrierNamel = "其它";
					}
					
				}
				return carrierNamel;
			} else if (funcName.equals("channel")) {
				return ((GameActivity) sActivity).getChannel();
			} else if (funcName.equals("sub_channel")) {
				return ((GameActivity) sActivity).getSubChannel();
			} else if (funcName.equals("bindPhone")) {
				((GameActivity) sActivity).bindPhone(arg1,arg4);
			} else if (funcName.equals("getBindPhone")) {
				return ((GameActivity) sActivity).getBindPhone();
			} else if (funcName.equals("wx_share_text")) {
				WxShare.getInstance().shareText(arg2,arg1);
			}  else if (funcName.equals("wx_share_photo")) {
				// The float arg3 is rounded to an int before being passed with arg2 and arg1; the
				// text share takes only arg2 and arg1.
				WxShare.getInstance().sharePhoto(arg2,Math.round(arg3),arg1);
			} else if (funcName.equals("wx_share_url")) {
				WxShare.getInstance().shareUrl(arg2,Math.round(arg3),arg1);
			}else if (funcName.equals("hasNotchInScreen")) {
				// Answers "yes" or "no" as text rather than a boolean.
				return NotchUtil.hasNotchInScreen(sActivity.getApplicationContext())?"yes":"no";
			}else if (funcName.equals("sysTotalSize")) {
				return NotchUtil.getTotalInternalMemorySize();
			}else if (funcName.equals("getSystemModel")) {
				return getSystemModel();
			}else if (funcName.equals("getDeviceBrand")) {
				return getDeviceBrand();
			}else if (funcName.equals("inEmulator")) {
				return EasyProtectorLib.checkIsRunningInEmulator(sActivity);
			}else if (funcName.equals("checkVoice")) {
				return checkVoiceStatus();
			}else if (funcName.equals("checkWrite")) {
				return checkWriteStorageStatus();
			} else {
				// The base GameActivity.callFunc returns "" for every name.
				return ((GameActivity)GameHelper.sActivity).callFunc(funcName,arg1,arg2,arg3,arg4);
			}
			// Reached only by the four action branches that return nothing: bindPhone and the
			// three WeChat shares.
			return "";
		} catch (Exception exc) {
			Log.i(TAG, "Exception===" + funcName);
		}
		return "error";
	}

	public static void speechRecognize(String arg1,byte[] arg2,int arg3){
		// Only logs arg1, the byte count and arg3; arg2 must be non-null or the log call throws.
		Log.v(TAG,arg1 + "==" + arg2.length + "===" + arg3);
	}
	private static String checkVoiceStatus() {
		Log.i("checkVoiceStatus",Build.VERSION.SDK_INT + "  _  " + Build.VERSION.SDK_INT);
		// Below Android M permissions are granted at install, so only M and later are checked.
		// When the permission is missing, the request dialog is shown and "false" is returned at
		// once, because the user's answer arrives later and asynchronously.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(sActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(sActivity, new String[] {Manifest.permission.RECORD_AUDIO}, 222);
			return "false";
		}

		return "true";
	}
	private static String checkWriteStorageStatus() {
		Log.i("checkWriteStorageStatus",Build.VERSION.SDK_INT + "  _  " + Build.VERSION.SDK_INT);
		// From Android R, write access is checked as all-files access. If it is not held, the
		// settings page for this package is opened and "false" is returned; the outcome comes back
		// to the activity asynchronously.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			Log.i("checkWriteStorageStatus","version_code:30");
			if (Environment.isExternalStorageManager()){
				return "true";
			} else {
				final Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
				final Uri uri = Uri.parse("package:" + sActivity.getPackageName());
				intent.setData(uri);
				sActivity.startActivityForResult(intent, 223);
				return "false";
			}
		} else
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(sActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(sActivity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 222);
			return "false";
		}

		return "true";
	}
	/**
	 * Implemented in the game's native library; callLuaFunction wraps it.
	 */
	private static native  void nativeCallLuaFunc(String funcName,int arg1,String arg2);

	//DeviceUtil
	public static String getSystemModel() {
		// Also exposed through callFunc's getSystemModel and getDeviceBrand names.
		return Build.MODEL;
	}
	public static String getDeviceBrand() {
		return Build.BRAND;
	}


}
