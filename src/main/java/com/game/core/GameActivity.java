/*
 * Hosts the Cocos2d-x game. On creation it sets up crash reporting, the GameHelper bridge, the
 * audio recorder and WeChat sharing. It then keeps battery level and signal strength in static
 * fields, fed by a broadcast receiver and a phone-state listener. GameHelper reads those fields
 * and calls the public account, payment and channel methods, which here return fixed defaults.
 * onDestroy undoes both registrations made in onCreate.
 */
package com.game.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GameActivity extends Cocos2dxActivity {
	protected static final String TAG = "GameActivity";
	/**
	 * Both statics are written by system callbacks and read through static getters, so they read 0
	 * until the first callback arrives.
	 */
	private static int m_battery_level;
	private static int m_signal_strength;
	private MyPhoneStateListener m_myListener;
	private TelephonyManager m_tel_mgr;
	private WifiManager  m_wifiManager;
	private BatteryBroadcastReceiver m_batteryReceiver;
	class BatteryBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				int rawlevel = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				// Converts to a percentage with integer division, e.g. level 45 of scale 50 gives
				// 90 and 2 of 3 gives 66; a missing scale extra counts as 100.
				m_battery_level = rawlevel * 100 / scale;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "===================onCreate(1)=======start====lwc2");
		CrashReport.initCrashReport( getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		// Runs before super.onCreate, so GameHelper already holds this activity and WX_APPID when
		// the base class starts.
		GameHelper.init(this);
		super.onCreate(savedInstanceState);
		AudioRecorder.getInstance().setCurrentActivity(this);
		m_batteryReceiver = new BatteryBroadcastReceiver();
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
		// right away.
		registerReceiver(m_batteryReceiver,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		m_myListener = new MyPhoneStateListener();
		//获得TelephonyManager
		m_tel_mgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		m_tel_mgr.listen(m_myListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		m_wifiManager = (WifiManager) getApplicationContext() 
		        .getSystemService(WIFI_SERVICE); 
		WxShare.getInstance().init(this);
		Log.d(TAG, "===================onCreate(1)=======end====");
	}

	@Override
	protected void onDestroy() {
		// Removes the receiver, and removes the listener by re-listening with LISTEN_NONE, so
		// neither keeps reporting into this activity after it is destroyed.
		unregisterReceiver(m_batteryReceiver);
		m_tel_mgr.listen(m_myListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	protected void onLoadNativeLibraries() {
		try {
			// Bugly's native library is loaded before the base class loads the game's libraries; a
			// failure is only printed, so startup continues without it.
			System.loadLibrary("Bugly");
		} catch (UnsatisfiedLinkError | Exception error) {
			error.printStackTrace();
		}

		super.onLoadNativeLibraries();
	}

	public Bundle getBundle(){
		try {
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			return appInfo.metaData;
		} catch (Exception e) {
			
		}
		return null;
	}
	public static int getSignalStrength(){
		return m_signal_strength;
	}
	public  WifiManager getWifiManager(){
		return m_wifiManager;
	}
	public static int getBatteryLevel(){
		return m_battery_level;
	}
	public String getApplicationName(){
		// Stays "" if the package lookup or label read throws.
		String applicationName = "";
        PackageManager pm  = getApplicationContext().getPackageManager();
        ApplicationInfo ai = null;
        String packageName = this.getPackageName();
        try{
            ai = pm.getApplicationInfo(packageName, 0);
            applicationName = (String)pm.getApplicationLabel(ai);
        } catch(Exception e){
            
        }
        return applicationName;
	}
	public String getMetaVal(String key){
		try{
			// With no meta-data bundle, getBundle yields null, the dereference throws and "" is
			// returned; a key that is absent from an existing bundle instead yields null from
			// getString.
			return getBundle().getString(key);
		}catch (Exception e){

		}
		return "";
	}
	/**
	 * These account, payment and channel hooks do nothing or return fixed defaults (false, "", 0);
	 * GameHelper dispatches to them by name after casting its stored activity.
	 */
	public void sdkInit(){

	}

	public void pay(final String json) {

	}

	public void login() {
	}
	public void switchAccount() {

	}
	public boolean isSwitchAccount(){
		return false;
	}
	public boolean isShowAccountCenter(){
		return false;
	}
	public void showAccountCenter(){

	}
	public void exit() {
	}
	public void sdkexit() {

	}

	public void submitExtraData(String json) {

	}

	public String getChannel(){
		return "";
	}
	public void bindPhone(String userid,String phone){

	}
	public String getBindPhone(){
		return "";
	}
	public String getSubChannel(){
		return "";
	}
	public void trackingIOEvent(String appKey,String eventName){

	}
	public int getNotchHeight(Activity activity){
		return 0;
	}
	public String callFunc(String funcName,String arg1,int arg2,float arg3,String arg4){


		return "";
	}
	//手机状态监听类
	private class MyPhoneStateListener extends PhoneStateListener {
		//监听到信号强度变化时回调
		@Override
		public void onSignalStrengthsChanged(SignalStrength signal){
			super.onSignalStrengthsChanged(signal);
			// Only the GSM reading is kept; GameHelper hands it out for the signalStrength
			// command.
			m_signal_strength = signal.getGsmSignalStrength();
		}
	}	
}
