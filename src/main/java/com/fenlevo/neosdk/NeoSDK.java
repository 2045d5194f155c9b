/*
 * Public entry point that a host game calls for login, payment, servers, push, sharing, device
 * info and lifecycle hooks; it keeps no state of its own apart from its single instance. Each call
 * forwards its arguments unchanged to the NeoManager singleton, to the OpenAdSdk singleton, or to
 * both, and passes back their return values. Lifecycle hooks call the ad SDK first and NeoManager
 * second, so the two singletons see host events in a fixed order.
 */
package com.fenlevo.neosdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.fenlevo.neosdk.callback.BindCallBack;
import com.fenlevo.neosdk.callback.GoodsListCallBack;
import com.fenlevo.neosdk.callback.InfoCallBack;
import com.fenlevo.neosdk.callback.InitCallBack;
import com.fenlevo.neosdk.callback.NeoShareCallBack;
import com.fenlevo.neosdk.callback.OperateCallBack;
import com.fenlevo.neosdk.callback.ServersCallBack;
import com.fenlevo.neosdk.callback.TranslationCallBack;
import com.fenlevo.neosdk.callback.VIPLevelCallBack;
import com.fenlevo.neosdk.module.NeoManager;
import com.fenlevo.neosdk.openadsdk.OpenAdSdk;

import java.util.Map;

import org.json.JSONObject;

public class NeoSDK {

    /**
     * Holds the one facade instance; stays null until the first getInstance call creates it.
     */
    private static NeoSDK neoSDK;

    /**
     * Private so that getInstance is the only way to obtain the facade.
     */
    private NeoSDK(){}

    /**
     * Creates the instance on the first call, and every later call returns that same object.
     */
    public static NeoSDK getInstance(){
        if(neoSDK == null){
            neoSDK = new NeoSDK();
        }
        return neoSDK;
    }

    /**
     * 初始化
     * @param activity 上下文
     * @param gameid 游戏id
     * @param channelid 渠道id
     * @param initCallBack 回调
     */
    public void initSDK(Activity activity, String gameid, String channelid, InitCallBack initCallBack){
        // The callback is handed to NeoManager as is, so any init result is reported by NeoManager
        // rather than by this class.
        NeoManager.getInstance().initSDK(activity, gameid, channelid, initCallBack);
    }

    /**
     * 登录
     */
    public void login(){
        NeoManager.getInstance().login();
    }

    /**
     * 登出
     */
    public void logout(){
        NeoManager.getInstance().logout();
    }

    /**
     * 切换账号
     */
    public void switchAccout(){
        NeoManager.getInstance().switchAccout();
    }

    /**
     * 升级
     */
    public void upgrade(){
        NeoManager.getInstance().upgrade();
    }

    /**
     * 绑定邮箱
     */
    public void bindEmail(){
        NeoManager.getInstance().bindEmail();
    }

    /**
     * 领取gift
     */
    public void claimReward(String giftCode){
        NeoManager.getInstance().claimReward(giftCode);
    }

    /**
     * 打开客服系统
     */
    public void openSupport(){
        NeoManager.getInstance().openSupport();
    }

    /**
     * 用户中心
     */
    public void userCenter(){
        NeoManager.getInstance().userCenter();
    }

    /**
     * 同步游戏信息
     */
    public void refreshGameInfo(){
        NeoManager.getInstance().refreshGameInfo();
    }

    /**
     * 获取绑定信息
     */
    public void getBindInfo(String type, BindCallBack bindCallBack){
        NeoManager.getInstance().getBindInfo(type, bindCallBack);
    }

    /**
     * 获取VIP权益信息
     */
    public void getVIPLevel(VIPLevelCallBack vipLevelCallBack){
        NeoManager.getInstance().getVIPLevel(vipLevelCallBack);
    }

    /**
     * 联系我们
     */
    public boolean contactUs() {
        // Returns NeoManager's boolean unchanged; no result is computed here.
        return NeoManager.getInstance().contactUs();
    }

    /**
     * 调问卷
     */
    public void  callQuestionnaire() {
        NeoManager.getInstance().callQuestionnaire();
    }

    /**
     * Forwards with no arguments.
     */
    public void logOnClick() {
        NeoManager.getInstance().logOnClick();
    }

    /**
     * 支付
     */
    public void pay(Map<String, String> params){
        // The parameter map is passed through by reference, and nothing is checked or copied at
        // this layer.
        NeoManager.getInstance().pay(params);
    }

    /**
     * 获取商品信息
     */
    public void getProductList(){
        NeoManager.getInstance().getProductList();
    }

    /**
     * Unlike getProductList, this variant takes a callback, so results come back through
     * GoodsListCallBack.
     */
    public void getGoodsList(GoodsListCallBack goodsListCallBack) {
        NeoManager.getInstance().getGoodsList(goodsListCallBack);
    }

    /**
     * 商品通知
     */
    public void goodsNotify(Map<String, String> goodsInfo){
        NeoManager.getInstance().goodsNotify(goodsInfo);
    }

    /**
     *
     * @param roleId 角色id
     * @param roleName 角色名
     * @param roleLevel 等级
     * @param serverId 区服id
     * @param serverName 区服名
     */
    public void setRoleData(String roleId, String roleName, String roleLevel, String serverId, String serverName){
        // All five values, including the level, are strings and are forwarded in the same order.
        NeoManager.getInstance().setRoleData(roleId, roleName, roleLevel, serverId, serverName);
    }

    /**
     * 角色区服选择页 设置
     */
    public void setServerData(String serverId, String serverName){
        NeoManager.getInstance().setServerData(serverId, serverName);
    }

    /**
     * Hands NeoManager the Activity to use as its context; this method only forwards it.
     */
    public void setContext(Activity context) {
        NeoManager.getInstance().setContext(context);
    }

    /**
     * Application的onCreate方法中调用
     */
    public void applicitiononCreate(Application application){
        // The ad SDK is activated with the application before NeoManager receives it, so it is
        // already active when NeoManager's own setup runs.
        OpenAdSdk.getInstance().activateApplication(application);
        NeoManager.getInstance().applicitiononCreate(application);
    }

    /**
     * applicition 的 attachBaseContext  中调用
     */
    public void attachBaseContext(Context context){
        // Only NeoManager receives the base context; the ad SDK is not involved here.
        NeoManager.getInstance().attachBaseContext(context);
    }

    /**
     * applicition 的 onConfigurationChanged  中调用
     */
    public void onConfigurationChanged(Application application, Configuration config){
        NeoManager.getInstance().onConfigurationChanged(application, config);
    }

    /**
     * Activity的onResume方法中调用
     */
    public void onResume(){
        // The ad SDK is started before NeoManager resumes; onPause mirrors this by stopping the ad
        // SDK before NeoManager pauses.
        OpenAdSdk.getInstance().onStart();
        NeoManager.getInstance().onResume();
    }

    /**
     * Activity的onPause方法中调用
     */
    public void onPause(){
        OpenAdSdk.getInstance().onStop();
        NeoManager.getInstance().onPause();
    }

    /**
     * Activity的onDestroy方法中调用
     */
    public void onDestroy(){
        // Only NeoManager is notified; the ad SDK receives no destroy call from this facade.
        NeoManager.getInstance().onDestroy();
    }

    /**
     * Activity的onActivityResult(int requestCode, int resultCode, Intent data)方法中调用
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        NeoManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Activity的onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)方法中调用
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,  int[] grantResults){
        NeoManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * getServersList 获取服务器列表
     */
    public void getServersList(String productId, String languageType, String enterSvrId, String roleId, String serverTime,
                               String userKey, ServersCallBack callBack) {
        // The seven arguments go to NeoManager in the same order, and the server list is delivered
        // through the callback.
        NeoManager.getInstance().getServersList(productId, languageType, enterSvrId, roleId, serverTime, userKey, callBack);
    }

    /**
     * 游戏角色等级上报
     */
    public void levelUp(String levelUpTime, String lv, String serverCode,String roleId, ServersCallBack callBack) {
        // Level reporting reuses ServersCallBack, so its result arrives on the same callback type
        // as the server list calls.
        NeoManager.getInstance().levelUp(levelUpTime, lv, serverCode,roleId, callBack);
    }

    public void getMyServerList(String languageType, ServersCallBack callBack) {
        NeoManager.getInstance().getMyServerList(languageType, callBack);
    }

    public void operateServerData(String svrId,String svrName, String roleId, OperateCallBack callBack) {
        // Server id, server name and role id are passed in the order received, and the outcome is
        // reported through OperateCallBack.
        NeoManager.getInstance().operateServerData(svrId,svrName,roleId, callBack);
    }

    /**
     * 本地推送 设置
     */
    public void savePushData(int type, String subject, String content, long triggerTime, int intervalUnit, int switchAllow, String resever) {
        // The integer and long arguments are forwarded without interpretation, and NeoManager
        // decides what they mean.
        NeoManager.getInstance().savePushData(type, subject, content, triggerTime, intervalUnit, switchAllow, resever);
    }
    public void deletPushData(){
        // Takes no arguments, so whatever push data NeoManager keeps is cleared as a whole.
        NeoManager.getInstance().deletPushData();
    }
    public String getOpId(){
        // Both id getters return NeoManager's strings directly.
        return NeoManager.getInstance().getOpId();
    }
    public String getGameId(){
        return NeoManager.getInstance().getGameId();
    }

    public JSONObject getUserInfo(){
        // The JSONObject comes straight from NeoManager, so changes a caller makes may affect what
        // NeoManager holds.
        return NeoManager.getInstance().getUserInfo();
    }

    public  JSONObject  getInitData(){
        // Same pass-through as getUserInfo, for the init data.
        return NeoManager.getInstance().getInitData();
    }

    public void checkGiftCode(String code) {
        NeoManager.getInstance().checkGiftCode(code);
    }

    public void shareForThirdParty(int shareMediaType, String title, String content, NeoShareCallBack callBack) {
        // The share media type is an int code that only NeoManager interprets.
        NeoManager.getInstance().shareForThirdParty(shareMediaType, title, content, callBack);
    }

    public void getTranslation(String source, String targetLanguage, TranslationCallBack callback) {
        // The translated text is delivered asynchronously through TranslationCallBack, not
        // returned.
        NeoManager.getInstance().getTranslation(source, targetLanguage, callback);
    }

    public void userRating() {
        NeoManager.getInstance().userRating();
    }

    public int getBatteryPct() {
        // Returns NeoManager's int as is.
        return NeoManager.getInstance().getBatteryPct();
    }

    public String getSystemName() {
        return NeoManager.getInstance().getSystemName();
    }

    public String getDeviceName() {
        return NeoManager.getInstance().getDeviceName();
    }

    public String getDeviceId(Activity act) {
        // Needs an Activity argument, unlike the other device getters, which take none.
        return NeoManager.getInstance().getDeviceId(act);
    }

    public void getTime(InfoCallBack infoCallBack) {
        // Time and client IP are both delivered through InfoCallBack rather than returned.
        NeoManager.getInstance().getTime(infoCallBack);
    }

    public void getClientIp(InfoCallBack infoCallBack) {
        NeoManager.getInstance().getClientIp(infoCallBack);
    }

    public void setLanguage(String language) {
        // The language set here is the one getLanguage later returns from NeoManager.
        NeoManager.getInstance().setLanguage(language);
    }

    public String getLanguage() {
        return NeoManager.getInstance().getLanguage();
    }

    public void copyString(String clipstring) {
        NeoManager.getInstance().copyString(clipstring);
    }

    public boolean openFBUrl(String url) {
       // Returns NeoManager's boolean result for opening the given URL.
       return NeoManager.getInstance().openFBUrl(url);
    }

    public boolean isDarkMode(Context cons) {
       // Reads the mode from the Context the caller passes in, not from a stored one.
       return NeoManager.getInstance().isDarkMode(cons);
    }

    public void adInit(Activity activity) {
        // Only the ad SDK is activated for the Activity; NeoManager is not involved.
        OpenAdSdk.getInstance().activateActivity(activity);
    }

    public void adEvent(Activity activity, Map<String, String> gameinfo, String eventName, Map<String, String> params) {
        // Game info, event name and parameters go to the ad SDK unchanged.
        OpenAdSdk.getInstance().adEvent(activity, gameinfo, eventName, params);
    }

    public void baLogEvent(Activity activity, String objectId,String action,int type) {
        // Although it takes an Activity like adEvent, this log goes to NeoManager, not the ad SDK.
        NeoManager.getInstance().baLogEvent(activity, objectId, action, type);
    }

    public String getAdid() {
        // The advertising id is read from the ad SDK, not from NeoManager.
        return OpenAdSdk.getInstance().getAdid();
    }
}
