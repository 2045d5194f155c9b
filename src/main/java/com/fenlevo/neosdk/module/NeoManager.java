/*
 * Acts as the single entry point that a game calls to use the SDK: it sets up configuration when
 * the application is created, starts initialization, and then forwards login, account, payment,
 * server, sharing and utility requests to the matching manager classes. Application start-up
 * (applicitiononCreate) decodes the bundled config and decides whether the NeoPlatform delegate is
 * enabled, and initSDK stores the Activity and InitCallBack that most later calls reuse. Most
 * user-facing requests first pass a repeat-call check, then an init or login check, and many also
 * need role and server data in mGameData. Lifecycle calls from the host are passed on to the
 * platform delegate when it is enabled, otherwise to the SDK's own managers.
 */
package com.fenlevo.neosdk.module;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.fenlevo.neosdk.base.ActivationManager;
import com.fenlevo.neosdk.base.NEOChangeLanguage;
import com.fenlevo.neosdk.base.NeoUtils;
import com.fenlevo.neosdk.base.ProgressUtil;
import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.base.baseutils.ThreadUtil;
import com.fenlevo.neosdk.base.baseutils.ToastHelper;
import com.fenlevo.neosdk.base.baseutils.ZipExtractorTask;
import com.fenlevo.neosdk.base.push.NotificationUtil;
import com.fenlevo.neosdk.base.push.PollingService;
import com.fenlevo.neosdk.base.push.SPHelper;
import com.fenlevo.neosdk.callback.BindCallBack;
import com.fenlevo.neosdk.callback.GoodsListCallBack;
import com.fenlevo.neosdk.callback.InfoCallBack;
import com.fenlevo.neosdk.callback.InitCallBack;
import com.fenlevo.neosdk.callback.NeoShareCallBack;
import com.fenlevo.neosdk.callback.OperateCallBack;
import com.fenlevo.neosdk.callback.ServersCallBack;
import com.fenlevo.neosdk.callback.TranslationCallBack;
import com.fenlevo.neosdk.callback.VIPLevelCallBack;
import com.fenlevo.neosdk.config.AdData;
import com.fenlevo.neosdk.config.NeoData;
import com.fenlevo.neosdk.config.SDKData;
import com.fenlevo.neosdk.data.GameData;
import com.fenlevo.neosdk.log.LogSerializer;
import com.fenlevo.neosdk.module.bind.BindClaimgView;
import com.fenlevo.neosdk.module.bind.BindEmailView;
import com.fenlevo.neosdk.module.center.UserCenterManager;
import com.fenlevo.neosdk.module.init.GameInfoManager;
import com.fenlevo.neosdk.module.init.InitManager;
import com.fenlevo.neosdk.module.login.LoginManager;
import com.fenlevo.neosdk.module.login.SaveUserInfo;
import com.fenlevo.neosdk.module.login.UpgradeManager;
import com.fenlevo.neosdk.module.login.VipManager;
import com.fenlevo.neosdk.module.pay.NeoPayView;
import com.fenlevo.neosdk.module.pay.PayMPay;
import com.fenlevo.neosdk.module.pay.PayManager;
import com.fenlevo.neosdk.module.server.ServersManager;
import com.fenlevo.neosdk.module.share.NeoShareManager;
import com.fenlevo.neosdk.platform.NeoPlatform;

import java.util.Map;

import org.json.JSONObject;

/**
 * NEO的入口类
 */
public class NeoManager {
	/**
	 * Directory for extracted SDK files, set by init() to the app's external files dir plus a
	 * trailing slash; stays null if that lookup failed.
	 */
	public static String SD_CARD_PATH;
	private static NeoManager neoManager = null;
	/**
	 * Activity saved by initSDK or setContext; most managers and toasts below are given this one,
	 * so calls made before it is set pass null.
	 */
	private Activity act;
	/**
	 * Static, so the Application saved in applicitiononCreate is reachable before any Activity
	 * exists, for example by getPackageNameImpl.
	 */
	private static Application app;

	/**
	 * Name of the last entry point that got past its checks; other classes can read it through
	 * getFunName.
	 */
	private String funName;

	/**
	 * Callback given to initSDK; login, upgrade, pay and other flows report results through this
	 * same object instead of taking their own.
	 */
	private static InitCallBack callBack;
	/**
	 * Role and server details for the current player, filled by setRoleData, setServerData or
	 * callers of getGameData, and needed by every method that calls checkGameData.
	 */
	private GameData mGameData;

	/**
	 * Lazily creates the one instance; synchronized so two threads calling at once cannot create
	 * two instances.
	 */
	public static synchronized NeoManager getInstance() {
		if (neoManager == null) {
			neoManager = new NeoManager();
		}
		return neoManager;
	}

	private NeoManager() {
	}

	/**
	 * True only when applicitiononCreate found platform support and a platform asset; decides
	 * whether lifecycle and login calls go to NeoPlatform.
	 */
	private boolean isOpenPlatform = false;
	/**
	 * Parsed platform asset; openSupport reads its "support" key.
	 */
	private JSONObject platJson = null;

	/**
	 * SDK初始化接口
	 * 
	 * @param context  Activity(必传)
	 * @param opId  运营商ID
	 * @param gameId  游戏ID
	 * @param initCallBack  初始化回调函数
	 */
	public synchronized void initSDK(Activity context, String opId, String gameId, InitCallBack initCallBack) {
		// Returns without doing anything when NeoUtils.onCheck reports true for the "init" entry.
		if (NeoUtils.onCheck("init", act, false)) {
			return;
		}
		NeoLog.i("initSDK");
		// Both values must be stored before the managers below run, since they read act and
		// callBack later.
		act = context;
		callBack = initCallBack;
		// The platform delegate is initialized first and with the same callback, so both sides can
		// report to the game.
		if (isOpenPlatform) {
			NeoPlatform.getInstance().initSDK(act, initCallBack);
		}
		NeoUtils.logOnClick("dc_neo_sdk_init_call", 0);
		// Reads the saved or device language, records it in SDKData for requests, and applies it
		// to the Activity before any SDK view is shown.
		String language = NEOChangeLanguage.getLanguage(act);
		SDKData.getInstance().setMapValue("language", language);
		NEOChangeLanguage.setLanguage(act, language);
		setFunName("init");
		InitManager.getInstance().initSDK(act, opId, gameId, initCallBack);
	}

	/**
	 * 获取初始化信息接口
	 */
	public JSONObject getInitData() {
		NeoLog.i("getInitData");
		// Returns null rather than an empty object when init has not finished, so callers must
		// check for null.
		if (!isInit()) {
			NeoLog.e("Not initialized yet, please initialize first！！！");
			return null;
		} else {
			return NeoUtils.mapToJSON(InitManager.getInstance().getSdkInitMap());
		}
	}

	public void logOnClick(){
		NeoLog.i("unity logOnClick!");
	}

	/**
	 * Shows toast code 1900002 when an Activity is known but init is not done; with no Activity it
	 * only returns false.
	 */
	private boolean isInit() {
		if ((act != null) && (!InitManager.getInstance().isInit())) {
			ToastHelper.toast(act, "1900002");
		}
		return InitManager.getInstance().isInit();
	}

	private boolean isLogin() {
		return LoginManager.getInstance().isLogin();
	}

	/**
	 * Returns true when the call must stop: no GameData, or an empty server id or role id; a role
	 * set without a server still fails.
	 */
	private boolean checkGameData(){
		if(mGameData == null || TextUtils.isEmpty(mGameData.getServerId()) || TextUtils.isEmpty(mGameData.getRoleId())){
			NeoLog.e("GameData The data is not set, please set first");
			ToastHelper.toast(act,"Code:1902009\nGameData The data is not set, please set first！");
			return true;
		}
		return false;
	}

	/**
	 * Time of the last onCheck call in milliseconds; static and shared, so login and logout
	 * throttle each other.
	 */
	private static long firstTime = 0;
	/**
	 * Reports true when called within 1000 ms of the previous call, and every call resets the
	 * timestamp. Example: calls at 0, 500 and 1700 ms give false, true, false, since 1700 minus
	 * 500 is 1200, which is over 1000; a gap of exactly 1000 still gives true.
	 */
	public static boolean onCheck(){
		boolean isCheck = false;
		long currentTime = System.currentTimeMillis();
		if(firstTime == 0){
			firstTime = currentTime;
			isCheck = false;
		}else{
			if(firstTime!=0 && (currentTime - firstTime) > 1000){
				firstTime = currentTime;
				isCheck = false;
			}else{
				firstTime = currentTime;
				isCheck = true;
				NeoLog.e(" onCheck: Do not click more than 1 seconds!:");
				return isCheck;
			}
		}
		return isCheck;
	}
	
	/**
	 * 登录接口
	 */
	public synchronized void login() {
		NeoLog.i("login");
		if (NeoUtils.onCheck("login", act, false)) {
			return;
		}
		if (isInit()) {
			setFunName("login");
			NeoUtils.logOnClick("dc_neo_sdk_login_click", 0);
			// A quick repeat call is put off by 1000 ms instead of being dropped, so the user
			// still gets a login.
			if(onCheck()){
				ThreadUtil.runPostDelayed(new Runnable() {
					@Override
					public void run() {
						NeoLog.i(" onCheck: Delayed execution login");
						// isTransfer picks the SDK's own login flow; otherwise the platform
						// delegate handles login.
						if (NeoUtils.isTransfer("login")){
							LoginManager.getInstance().login(act, callBack);
						}else{
							NeoPlatform.getInstance().login();
						}
					}
				},1000);
			}else {
				if (NeoUtils.isTransfer("login")){
					LoginManager.getInstance().login(act, callBack);
				}else{
					NeoPlatform.getInstance().login();
				}
			}
		} else {
			NeoLog.e("Not initialized yet, please initialize first！！！");
		}
	}

	/**
	 * 注销接口
	 */
	public synchronized void logout(){
		NeoLog.i("logout");
		// Unlike login, a logout within 1000 ms of the last checked call is dropped, not delayed.
		if(onCheck()){
			return;
		}
		if (isInit()) {
			setFunName("logout");
			if (NeoUtils.isTransfer("login")){
				LoginManager.getInstance().logout(act, callBack);
			}else{
				NeoPlatform.getInstance().logout();
			}
		}
	}

	/**
	 * 切换账号接口
	 */
	public synchronized void switchAccout() {
		NeoLog.i("switchAccout");
		if (isInit()) {
			setFunName("switchAccout");
			NeoUtils.logOnClick("dc_neo_sdk_switch_call", 0);
			if (NeoUtils.isTransfer("login")){
				// Switching signs out the current account with the same logout used by logout().
				LoginManager.getInstance().logout(act, callBack);
			}else{
				NeoPlatform.getInstance().logout();
			}
			// new Handler() binds to the calling thread's Looper, so this must run on a thread
			// that has one, normally the main thread; the 1000 ms delay lets the logout start
			// before the login view opens.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (NeoUtils.isTransfer("login")){
                LoginManager.getInstance().openLoginView(act);
					}else{
               NeoPlatform.getInstance().login();
					}
				}
			},1000);

		}
	}

	/**
	 * 获取用户信息
	 */
	public JSONObject getUserInfo() {
		NeoLog.i("getUserInfo");
		// Returns null when no user is logged in; otherwise converts the stored user map to JSON.
		if (!isLogin()) {
			NeoLog.e("Not logged in yet, please log in first！！！");
			return null;
		} else {
			return NeoUtils.mapToJSON(SaveUserInfo.getInstance().getUserInfo(act));
		}
	}

	/**
	 * 升级接口
	 */
	public synchronized void upgrade() {
		NeoLog.i("upgrade");
		if (NeoUtils.onCheck("upgrade", act, false)) {
			return;
		}
		if (!isLogin()) {
			NeoLog.e("Not logged in yet, please log in first！！！");
			return;
		}else{
			// Login alone is not enough: upgrade also needs role and server set, and a toast tells
			// the player when they are not.
			if(checkGameData()){
				return;
			}
		}
		setFunName("upgrade");
		NeoUtils.logOnClick("dc_neo_sdk_upgrade_click", 0);
		if (NeoUtils.isTransfer("upgrade")){
			UpgradeManager.getInstance().upgrade(act, mGameData, callBack);
		}
	}

	/**
	 * 绑定邮箱接口
	 */
	public synchronized void bindEmail() {
		NeoLog.i("bindEmail");
		if (NeoUtils.onCheck("bindEmail", act, false)) {
			return;
		}
		if (!isLogin()) {
			NeoLog.e("Not logged in yet, please log in first！！！");
			return;
		}else{
			if(checkGameData()){
				return;
			}
		}
		setFunName("bindEmail");
		NeoUtils.logOnClick("dc_neo_sdk_bind_click", 0);
		if (NeoUtils.isTransfer("bindEmail")){
			BindEmailView.getInstance().showBindView(act, mGameData, callBack);
		}
	}

	/**
	 * 领取奖励接口
	 */
	public void claimReward(String code) {
		NeoLog.i("bindEmail claimReward");
		if (NeoUtils.onCheck("claimReward", act, false)) {
			return;
		}
		if (!isLogin()) {
			NeoLog.e("Not logged in yet, please log in first！！！");
			return;
		}else{
			if(checkGameData()){
				return;
			}
		}
		setFunName("claimReward");
		BindClaimgView.getInstance().bindClaim(act, mGameData, code, callBack);
	}

	/**
	 * 打开客服接口
	 */
	public synchronized void openSupport() {
		NeoLog.i("openSupport：");
		if (NeoUtils.onCheck("openSupport", act, false)) {
			return;
		}
		if(!isLogin()){
			NeoLog.e("Not logged in yet, please log in first！！！！");
			return;
		}else{
			if(checkGameData()){
				return;
			}
		}
		setFunName("openSupport");
		if(isOpenPlatform) {
			try {
				// The delegate handles support only when the platform JSON has "support" equal to
				// "true"; a missing key, a null platJson or any other value falls back to the
				// SDK's own support page.
				if (getPlatJson().getString("support").equals("true")) {
					NeoPlatform.getInstance().openSupport();
				}else{
					LoginManager.getInstance().openSupport(act, mGameData);
				}
			} catch (Exception e) {
				// Any failure reading the platform JSON still opens the SDK's own support page, so
				// the call never ends with nothing shown.
				NeoLog.e("openSupport Exception:" + e.getLocalizedMessage());
				LoginManager.getInstance().openSupport(act, mGameData);
			}
		}else{
			LoginManager.getInstance().openSupport(act, mGameData);
		}
	}

	/**
	 * 打开用户中心接口
	 */
	public synchronized void userCenter() {
		NeoLog.i("userCenter：");
		if (NeoUtils.onCheck("userCenter", act, false)) {
			return;
		}
		if(!isLogin()){
			NeoLog.e("Not logged in yet, please log in first！！！");
			return;
		}else{
			if(checkGameData()){
				return;
			}
		}
		setFunName("userCenter");
		if (NeoUtils.isTransfer("userCenter")){
			UserCenterManager.getInstance().userCenter(act , mGameData , callBack);
		}
	}

	public void refreshGameInfo(){
		GameInfoManager.getInstance().refreshGameInfo(act, callBack);
	}

	public void getBindInfo(String isFb, BindCallBack bindCallBack) {
		NeoLog.i("getBindInfo：");
		if (NeoUtils.onCheck("getBindInfo", act, false)) {
			return;
		}
		if(!isLogin()){
			NeoLog.e("Not logged in yet, please log in first！！！");
			return;
		}
		setFunName("getBindInfo");
		BindEmailView.getInstance().getbindInfo(act, isFb, bindCallBack);
	}

	public void getVIPLevel(VIPLevelCallBack vipLevelCallBack) {
		NeoLog.i("getVIPLevel：");
		if (NeoUtils.onCheck("getVIPLevel", act, false)) {
			return;
		}
		if(!isLogin()){
			NeoLog.e("Not logged in yet, please log in first！！！");
			return;
		}else{
			if(checkGameData()){
				return;
			}
		}
		setFunName("getVIPLevel");
		VipManager.getInstance().getVIPLevel(act, mGameData, vipLevelCallBack);
	}

	public boolean contactUs(){
		NeoLog.i("contactUs：");
		return VipManager.getInstance().contactUs();
	}

	public void callQuestionnaire(){
	  NeoLog.i("callQuestionnaire：");
		if (NeoUtils.onCheck("callQuestionnaire", act, false)) {
			return;
		}
		if(!isLogin()){
			NeoLog.e("Not logged in yet, please log in first！！！");
			return;
		}else{
			if(checkGameData()){
				return;
			}
		}
		VipManager.getInstance().callQuestionnaire(act, mGameData);
  }

	/**
	 * 支付接口
	 */
	public synchronized void pay(Map<String, String> map) {
		NeoLog.i("pay：");
		if (NeoUtils.onCheck("pay", act, false)) {
			return;
		}
		if (!isLogin()) {
			NeoLog.e("Not logged in yet, please log in first！！！");
			return;
		}else{
			if(checkGameData()){
				return;
			}
		}
		NeoLog.i("pay google："+ InitManager.getInstance().isOpengoogle()+" , PayMent:"+ InitManager.getInstance().isOpenPayMent());
		setFunName("pay");
		// The pay view is used only when both the Google flag and the payment flag from init are
		// on; in all other cases the order id is requested straight from PayManager.
		if(InitManager.getInstance().isOpengoogle() && InitManager.getInstance().isOpenPayMent()) {
			NeoPayView.getInstance().showPayView(act, map, callBack);
		}else{
			PayManager.getInstance().getOrderId(act, map, mGameData, callBack);
		}
	}

	public synchronized void getProductList(){
		NeoLog.i("getProductList：");
		if (NeoUtils.onCheck("getProductList", act, false)) {
			return;
		}
		if (!isLogin()) {
			NeoLog.e("Not logged in yet, please log in first！！！");
			return;
		}
		setFunName("getProductList");
		// Three routes: both flags on or both off use PayManager, and payment alone without Google
		// uses PayMPay.
		if(InitManager.getInstance().isOpengoogle() && InitManager.getInstance().isOpenPayMent()){
			PayManager.getInstance().getProductList(callBack);
		}else if(InitManager.getInstance().isOpenPayMent()){
			PayMPay.getInstance().getProductList(act,callBack);
		}else {
			PayManager.getInstance().getProductList(callBack);
		}
	}

	public void getGoodsList(GoodsListCallBack mGoodsListCallBack){
		NeoLog.i("getGoodsList：");
		PayManager.getInstance().getGoodsList(mGoodsListCallBack);
	}

	public void goodsNotify( Map<String, String> map){
		NeoLog.i("GoodsNotify：");
		if (!isLogin()) {
			NeoLog.e("Not logged in yet, please log in first！！！");
			return;
		}else{
			if(checkGameData()){
				return;
			}
		}
		if (NeoUtils.onCheck("pay", act, false)) {
			return;
		}
		PayManager.getInstance().goodsNotify(act,map,mGameData, callBack);
	}

	public synchronized void checkGiftCode(String giftCode) {
		NeoLog.i("checkGiftCode");
		if (NeoUtils.onCheck("checkGiftCode", act, false)) {
			return;
		}
		if (!isLogin()) {
			NeoLog.e("Not logged in yet, please log in first！！！");
			return;
		}else{
			if(checkGameData()){
				return;
			}
		}
		setFunName("giftCode");
		ActivationManager.getInstance().giftCode(act, giftCode, mGameData, callBack);
	}

	public synchronized void setRoleData(String roleId, String roleName, String roleLevel,String targetServer, String targetServerId)
	{
		NeoLog.i("########################## setRoleData"+ roleId +" , "+roleName +" , "+roleLevel);
		// Login is checked before the repeat-call check, so a logged-out call does not update the
		// repeat-call state.
		if (!isLogin()) {
			NeoLog.e("Not logged in yet, please log in first！！！");
			return;
		}
		if (NeoUtils.onCheck("setRoleData", act, false)) {
			return;
		}
		// VIP data cached for the previous role is cleared before the new role is stored.
		VipManager.getInstance().clearVip();
		NeoUtils.logOnClick("dc_neo_sdk_gamedata_role" , 0);
		// Keeps any server data already in mGameData and only replaces the role fields.
		if(mGameData != null) {
			mGameData.setRoleId(roleId);
			mGameData.setRoleName(roleName);
			mGameData.setRoleLevel(roleLevel);
		}else{
			mGameData = new GameData();
			mGameData.setRoleId(roleId);
			mGameData.setRoleName(roleName);
			mGameData.setRoleLevel(roleLevel);
		}
		setFunName("setRoleData");
		// The result of levelUp is ignored through empty callbacks; levelUp itself still needs a
		// server id in mGameData, or checkGameData stops it with a toast.
		levelUp(roleId,roleLevel,targetServer,targetServerId,new ServersCallBack() {
			@Override
			public void onConnectServerSucess() {
			}

			@Override
			public void onConnectServerFail(int code, String msg) {
			}

			@Override
			public void onMyServersListSucess(String serverList) {

			}
			@Override
			public void onMyServersListFail(int code, String msg) {

			}
			@Override
			public void onServersListSuccess(String serverList) {

			}

			@Override
			public void onServersListFail(int code, String msg) {

			}
		});
	}

	public synchronized void setServerData(String serverId, String serverName)
	{
		NeoLog.i("########################## setServerData"+ serverId +" , "+ serverName);
		if (!isLogin()) {
			NeoLog.e("Not logged in yet, please log in first！！！");
			return;
		}
		NeoUtils.logOnClick("dc_neo_sdk_gamedata_service" , 0);
		// Server data is stored only when the configured game id is "181"; for other game ids this
		// call only logs.
		if(NeoData.getInstance().getGameId().equals("181")){
			if(mGameData != null){
				mGameData.setServerId(serverId);
				mGameData.setServerName(serverName);
			}else{
				mGameData = new GameData();
				mGameData.setServerId(serverId);
				mGameData.setServerName(serverName);
			}
		}else{
			NeoLog.i("No need to setServerData ！");
		}
	}

	/**
	 * Never returns null: creates an empty GameData on first use so callers can fill it in
	 * directly.
	 */
	public GameData getGameData(){
		if(mGameData == null){
			mGameData = new GameData();
		}
		return mGameData;
	}

	/**
	 * After this, checkGameData fails until role and server data are set again.
	 */
	public void deletGameData(){
		mGameData = null;
	}

	/**
	 * 打点接口
	 */
	public void baLogEvent(Activity act , String eventName , String logName , int time){
		NeoLog.i("#####Neo baLogEvent");
		NeoUtils.baLogEvent(act, eventName, logName, time);
	}

	public Activity getContext() {
		return act;
	}

    public void setContext(Activity act)
    {
        this.act = act;
    }

	public void applicitiononCreate(final Application context){
	  NeoLog.i("#####Neo applicitiononCreate");
	  // Saved first so later steps and getApp can use it even if config parsing fails.
	  app = context;
	  gameData(context);
		try{
			// Any exception here, including a platform asset that is empty or not valid JSON,
			// leaves the platform delegate off.
			if(NeoUtils.checkPlatform(context)){
				NeoLog.i("#####checkPlatform true");
				String platStr = NeoUtils.getAssetString(context,"NeoPlatform/NeoPlatform");
				isOpenPlatform = true;
				// An empty asset turns the flag back off before the JSON parse below runs.
				if(TextUtils.isEmpty(platStr)){
					isOpenPlatform = false;
				}
				NeoLog.i("#####checkPlatform :"+platStr);
				setPlatJson(new JSONObject(platStr));
			}else{
				NeoLog.i("#####checkPlatform false");
				isOpenPlatform = false;
			}
		}catch (Exception e){
			isOpenPlatform = false;
			NeoLog.e("#####Neo checkPlatform Exception:"+e.getLocalizedMessage());
		}
		// The delegate gets onCreate only after the flag is final, so it is never called when the
		// asset failed.
		if(isOpenPlatform){
			NeoPlatform.getInstance().applicitiononCreate(context);
		}
		try{
			setFunName("applicitiononCreate");
			// init must run before the unzip step below, which writes to SD_CARD_PATH.
			init(context);
			// Reading the device id is done off the main thread; its value is only logged here.
			ThreadUtil.runInSubThread(new Runnable() {
				@Override
				public void run() {
					NeoLog.i("dev:"+NeoUtils.getDEVICE_ID(context));
				}
			});
		}catch (Exception e){
			NeoLog.e("applicitiononCreate Exception"+e.getLocalizedMessage());
		}
		try {
			// Extraction is skipped when checkFile finds the named file; otherwise the
			// "fenlevo.neo" asset is unpacked into SD_CARD_PATH, and a failure is only logged.
			if(NeoUtils.checkFile("121_20220105")){
				NeoLog.i("#####Neo not to  UnZipAssetsFolder is over");
			}else{
				NeoLog.i("#####Neo UnZipAssetsFolder in");
				ZipExtractorTask.UnZipAssetsFolder(context, "fenlevo.neo", NeoManager.SD_CARD_PATH);
				NeoLog.i("#####Neo UnZipAssetsFolder end");
			}
		}catch (Exception e){
			NeoLog.e("#####Neo UnZipAssetsFolder Exception:"+e.getLocalizedMessage());
		}
		NeoLog.i("#####Neo applicition onCreate end");
	}

	private void gameData(Context context){
		try {
			NeoLog.i("##### Data init");
			// The config asset is passed through NeoUtils.base64solu, Base64 decoded and read as
			// UTF-8 JSON.
			String result = NeoUtils.getAssetString(context,"neoConfig");
			result = NeoUtils.base64solu(result);
			String configData = new String(Base64.decode(result,Base64.DEFAULT),"UTF-8");
			JSONObject jsonObject = new JSONObject(configData);
			NeoData.getInstance().setNeoData(jsonObject);
			// getString throws when a key is missing, and the catch below then skips every later
			// step, so a config without "opId" also leaves the language unset.
			String opId = jsonObject.getString("opId");
			String gameId = jsonObject.getString("gameId");
			NeoData.getInstance().setGameId(gameId);
			NeoData.getInstance().setOpId(opId);
			String sdkVersion = jsonObject.getString("neoSdkVersion");
			String sdkResourceVersion = jsonObject.getString("neoSdkResourceVersion");
			String pubkey = jsonObject.getString("pubkey");
			NeoData.getInstance().setSdkVersion(sdkVersion);
			NeoData.getInstance().setSdkResourceVersion(sdkResourceVersion);
			NeoData.getInstance().setPublicKey(pubkey);
			// Only for opId "2106" with a game id other than "181": the config's "packagename"
			// must equal the running package.
			if(opId.equals("2106") && !gameId.equals("181")) {
				String packageName = jsonObject.getString("packagename");
				NeoLog.e("packageName:"+packageName);
				NeoLog.e("context.getPackageName():"+context.getPackageName());
				// On a mismatch, game id and op id are set to empty strings, so later requests
				// carry no ids.
				if(!packageName.equals(context.getPackageName())){
					NeoLog.e("#####Neo  Data is false !");
					NeoData.getInstance().setGameId("");
					NeoData.getInstance().setOpId("");
				}else{
					NeoLog.e("#####Neo  Data is true !");
				}
			}
			// The "dc_sdk_log" value is required; without it the language asset is not read.
			AdData.getInstance().setDcSDKLog(jsonObject.getString("dc_sdk_log"));
			String language = NeoUtils.getAssetString(context,"fenlevo/NeoLanguage");
			NeoData.getInstance().setLanguageType(language);
			NeoLog.i("#####Neo getAssetString:"+language);
		}catch (Exception e){
			NeoLog.e("#####Neo gameData Exception:"+e.getLocalizedMessage());
		}

	}

  public void attachBaseContext(Context base){
		if(isOpenPlatform){
			NeoPlatform.getInstance().attachBaseContext(base);
		}
  }

  public void onConfigurationChanged(Application application, Configuration newConfig){
		if(isOpenPlatform){
			NeoPlatform.getInstance().onConfigurationChanged(application,newConfig);
		}
  }

	public Application getApp(){
		return app;
	}
	
	/**
	 * Cuts the name at its last colon. Example: "com.example.app:remote" gives "com.example.app".
	 * Returns "" before applicitiononCreate has stored app.
	 */
	public String getPackageNameImpl(){
		String neoPackageName = "";
		if(app != null){
			neoPackageName = app.getPackageName();
			if(neoPackageName.contains(":")){
				int packageIndex = neoPackageName.lastIndexOf(":");
				neoPackageName = neoPackageName.substring(0, packageIndex);
			}
		}
		return neoPackageName;
	}
	private void init(Application context) {
		try{
			// getExternalFilesDir can return null when storage is not available; the exception is
			// caught and SD_CARD_PATH stays as it was.
			SD_CARD_PATH = context.getExternalFilesDir(".neosdk").getAbsolutePath();
			// A trailing slash is added so that file names can be appended to the path directly.
			if (!SD_CARD_PATH.endsWith("/")) {
				SD_CARD_PATH = SD_CARD_PATH + "/";
			}
		}catch (Exception e){
			NeoLog.e("#####Neo Application init Exception:"+e.getLocalizedMessage());
		}
	}

	public void onResume() {
		NeoLog.i("onResume：");
		// With the delegate on, PayManager gets no onResume at all; the two branches do not run
		// together.
		if(isOpenPlatform){
			NeoPlatform.getInstance().onResume();
		}else{
			if (NeoUtils.isTransfer("pay")){
				PayManager.getInstance().onResume();
			}
		}
		NeoUtils.onResume();
		// Closes any progress dialog 2000 ms after resume so a dialog left open by a flow that
		// moved to another screen does not stay up; it needs a Looper thread like switchAccout.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ProgressUtil.getInstance().closeProgressDialog();
			}
		},2000);
	}

	public void onDestroy() {
		NeoLog.i("onDestroy：");
		if(isOpenPlatform) {
			NeoPlatform.getInstance().onDestroy();
		}else{
			PayManager.getInstance().onDestroy();
		}
		// Common cleanup runs in both branches, and log serialization ends last.
		NeoUtils.onDestroy();
		LogSerializer.destroy();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		NeoLog.i("onActivityResult：");
		// The delegate, NeoUtils and LoginManager all receive every result, each choosing the
		// request codes it handles.
		if(isOpenPlatform) {
			NeoPlatform.getInstance().onActivityResult(requestCode,resultCode,data);
		}
		NeoUtils.onActivityResult(requestCode, resultCode, data);
		LoginManager.getInstance().onActivityResult(requestCode,resultCode,data);
	}

	public void onPause(){
		NeoLog.i("onPause：");
		if(isOpenPlatform) {
			NeoPlatform.getInstance().onPause();
		}
		NeoUtils.onPause();
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
	}

	public synchronized void getServersList(String originalServer,String originalServerId,String originalServerName
			,String targetServer,String targetServerId,String targetServerName,ServersCallBack back) {
		NeoLog.i("getServersList");
		setFunName("getServersList");
		ServersManager.getInstance().getServersList(act, originalServer,
				originalServerId, originalServerName,targetServer,targetServerId, targetServerName,back);
	}

	public synchronized void levelUp(String serverId ,String roleLevel ,String targetServer,String targetServerId , ServersCallBack back) {
		NeoLog.i("levelUp："+roleLevel);
		if (NeoUtils.onCheck("levelUp", act, false)) {
			return;
		}
		if (!isLogin()) {
			NeoLog.e("Not logged in yet, please log in first！！！");
			return;
		}else{
			if(checkGameData()){
				return;
			}
		}
		setFunName("levelUp");
		ServersManager.getInstance().levelUp(act, mGameData, serverId,roleLevel,targetServer,targetServerId, back);
	}

	public synchronized void getMyServerList(String serverType,ServersCallBack back){
		NeoLog.i("getMyServerList：");
		if (NeoUtils.onCheck("getMyServerList", act, false)) {
			return;
		}
		if (!isLogin()) {
			NeoLog.e("Not logged in yet, please log in first！！！");
			return;
		}
		setFunName("getMyServerList");
		ServersManager.getInstance().getMyServerList(act, serverType, back);
	}

	public synchronized void operateServerData(String operateType,String serverId ,String operateData , OperateCallBack back){
		NeoLog.i("operateServerData：");
		if (NeoUtils.onCheck("operateServerData", act, false)) {
			return;
		}
		if (!isLogin()) {
			NeoLog.e("Not logged in yet, please log in first！！！");
			return;
		}
		setFunName("operateServerData");
		// The account id is read from the saved user info map under "account" and cast to String.
		String neoUID = (String)SaveUserInfo.getInstance().getUserInfo(NeoManager.getInstance().getContext()).get("account");
		ServersManager.getInstance().operateServerData(act, operateType, serverId, operateData , neoUID, back);
	}

	public synchronized void savePushData(int pushType, String title, String content, long time ,
										  int utc ,int dataType ,String className)
	{
		NeoLog.i("savePushData end:"+dataType);
		NotificationUtil.getInstance().savePushData(act, pushType, title, content, time,
				utc, dataType, className);
	}

	public synchronized void startService() {
		//启动服务
		try {
			Intent intent = new Intent(act, PollingService.class);
			intent.setAction(PollingService.ACTION);
			act.startService(intent);
		}catch (Exception e){
			NeoLog.e("startService Exception:"+e.getLocalizedMessage());
		}
	}

	public void closeService() {
		//停止服务
		Intent intent = new Intent(act, PollingService.class);
		intent.setAction(PollingService.ACTION);
		act.stopService(intent);
	}

	public void deletPushData(){
		NeoLog.i("deletPushData：");
		SPHelper.clear();
	}

	// shareType[1,2,3,4]->[facebook,Twitter,Instagram,facebook链接]
	public synchronized void shareForThirdParty(int shareType, String image, String video,
												NeoShareCallBack shareCallBack){
			if (NeoUtils.onCheck("shareForThirdParty", act, false)) {
				return;
			}
		// The callback is set before the switch, so it is replaced even when shareType matches no
		// case.
		NeoShareManager.getInstance().setShareCallBack(shareCallBack);
		NeoLog.i("shareType："    +    shareType );
			// Any shareType other than the four NeoCode constants does nothing.
			switch (shareType){
				case NeoCode.SHARE_FOR_FACEBOOK:
					NeoShareManager.getInstance().shareForFaceBook(image, video);
					break;
				case NeoCode.SHARE_FOR_TWITTER:
					NeoShareManager.getInstance().shareForTwitter(act,image);
					break;
				case NeoCode.SHARE_FOR_INS:
					NeoShareManager.getInstance().shareForIns(act,image);
					break;
				case NeoCode.SHARE_FOR_FBLINK:
					NeoShareManager.getInstance().shareForFBLink(image,video);
					break;
			}
	}

	public String getOpId(){
		return NeoData.getInstance().getOpId();
	}

	public String getGameId(){
		return NeoData.getInstance().getGameId();
	}

	public void getTranslation(String text, String target, TranslationCallBack translationCallBack){
		NeoLog.i("getTranslation："    );
		setFunName("getTranslation");
		NeoUtils.getTranslation(act,text, target,translationCallBack);
	}

	public void userRating(){
		NeoLog.i("userRating");
		NeoUtils.userRating(act);
	}

	public void getTime(InfoCallBack infoCallBack){
		NeoLog.i("getTime："    );
		NeoUtils.getTimestamp(false,infoCallBack);
	}

	public void getClientIp(InfoCallBack infoCallBack){
		NeoLog.i("getClientIp："    );
		NeoUtils.getClientIp(infoCallBack);
	}

	public String getSystemName(){
		NeoLog.i("getSystemName："    );
		return NeoUtils.getOS();
	}

	public String getDeviceName(){
		NeoLog.i("getDeviceName："    );
		return NeoUtils.getDeviceName();
	}

	public String getDeviceId(Activity mAct){
		NeoLog.i("getDeviceId");
		return NeoUtils.getDEVICE_ID(mAct);
	}

	public int getBatteryPct(){
		NeoLog.i("getBatteryPct");
		return NeoUtils.getBatteryPct(act);
	}

	public void setLanguage(String lang){

		NeoLog.i("setLanguage");
		if(TextUtils.isEmpty(lang)){
			return;
		}
		if (NeoUtils.onCheck("setLanguage", act, false)) {
			return;
		}
		setFunName("setLanguage");
		NEOChangeLanguage.setLanguage(act,lang);
	}

	public String getLanguage(){
		NeoLog.i("getLanguage");
		return NEOChangeLanguage.getLanguage(act);
	}

	public void copyString(String copyText){
		NeoLog.i("copyString");
		NeoUtils.copyString(act,copyText);
	}

	public boolean openFBUrl(String url) {
		NeoLog.i("openFBUrl");
		return NeoUtils.openFB(act,url);
	}

	public boolean isDarkMode(Context context) {
		return NeoUtils.getDarkMode(context);
	}

	public String getFunName() {
		return funName;
	}

	public void setFunName(String funName) {
		this.funName = funName;
	}

	public InitCallBack getCallBack() {
		return callBack;
	}

	/**
	 * Overrides the value found in applicitiononCreate; it changes routing for later calls but
	 * does not run the delegate's onCreate.
	 */
	public void setIsOpenPlatform(boolean isOpenPlatform) {
		this.isOpenPlatform = isOpenPlatform;
	}

	public boolean getIsOpenPlatform() {
		return isOpenPlatform;
	}

	public JSONObject getPlatJson() {
		return platJson;
	}

	public void setPlatJson(JSONObject platJson) {
		this.platJson = platJson;
	}
	
}
