/*
 * Bridges the Lua game layer and the NeoSDK library inside the game's activity. Lua requests
 * arrive through login, pay, submitExtraData and the name-dispatched callFunc. SDK results return
 * through GameHelper.callLuaFunction under fixed Lua function names. Initialization runs in
 * onCreate, and the single InitCallBack registered there goes on to receive login, logout, payment
 * and product results as well as the init result. Most SDK calls are posted to the UI thread, and
 * their results come back as '#'- or '&'-joined strings or raw JSON. Fields carry state between
 * calls: the logged-in account, the init status values, the mail-reward flag, and requestType,
 * which tells the shared server-list callback which Lua function to call.
 */
package com.game.sdk;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.LocaleList;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;

import com.game.core.GameHelper;
import com.fenlevo.neosdk.NeoSDK;
import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.callback.BindCallBack;
import com.fenlevo.neosdk.callback.GoodsListCallBack;
import com.fenlevo.neosdk.callback.InitCallBack;
import com.fenlevo.neosdk.callback.NeoShareCallBack;
import com.fenlevo.neosdk.callback.ServersCallBack;
import com.fenlevo.neosdk.callback.TranslationCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class GameSdkActivity extends GameSdkNotchActivity{

    /**
     * SDK singleton captured in onCreate; it is null until then, so every other method relies on
     * onCreate having run first.
     */
    NeoSDK neoSDK;

    /**
     * Account id from the last successful login; it starts empty and goes into every ad event
     * built by submitExtraData, so events sent before login carry an empty account.
     */
    private String account = "";
    private String switchLoginMsg = "";

    private boolean isSwitch = false;
    /**
     * Version string handed to initSDK on every start.
     */
    private String version = "111";

    //以下为邮箱绑订所用的判断数据。
    private boolean isMailFetch = false;

    //以下为sdk返回的要用到的数据
    private String maintainTime = "";
    /**
     * Both status values are filled from the init JSON and read back by callFunc's getGameStatus
     * and getMaintainTime; they stay empty until init succeeds.
     */
    private String gameStatus = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Superclass setup runs before the SDK singleton is fetched and initialized.
        super.onCreate(savedInstanceState);

        neoSDK = NeoSDK.getInstance();
        initSdk();

    }

    /**
     * Calls adInit, initSDK and setLanguage in that order; the callback object registered here
     * receives every later login, logout, payment and product event, not only the init result.
     */
    private void initSdk(){

        neoSDK.adInit(this);
        neoSDK.initSDK(this, "0", version, new InitCallBack() {
            @Override
            public void onInitSuccess(String devInfo) {
                //SDK初始化成功
                try {
                    // Both keys must be present: getString throws on a missing key, the catch
                    // swallows it and sdkBackInit is never sent, though gameStatus is already
                    // updated if only maintain_time was missing.
                    JSONObject json = new JSONObject(devInfo);

                    gameStatus = json.getString("status");
                    maintainTime = json.getString("maintain_time");

                    // Success sends code 1 with the fixed text "0"; the failure path below sends
                    // code 0 with the SDK's error code.
                    GameHelper.callLuaFunction("sdkBackInit", 1, "0");
                } catch (Exception e) {
                    e.printStackTrace();
                }



            }

            @Override
            public void onInitError(String errorCode, String msg) {
                //SDK初始化失败
                Log.e("NeoSDK", "onInitError");
                GameHelper.callLuaFunction("sdkBackInit", 0, errorCode);

            }

            @Override
            public void onLoginSuccess(String loginResult) {
                //SDK登录成功，获取到返回数据
                try {
                    // Every key read here, including the two discarded ones, must exist; a single
                    // missing key throws, which skips both the account update and the sdkBackLogin
                    // call.
                    JSONObject json = new JSONObject(loginResult);
                    String accessToken = json.getString("accessToken");
                    String account = json.getString("account");
                    String isUpgrade = json.getString("isUpgrade");
                    // 这两个字段不使用，但必须存在于登录结果中
                    json.getString("nickName");
                    json.getString("type");
                    String username = json.getString("username");
                    String isBind = json.getString("isBind");


                    // Six '#'-joined fields in fixed order, e.g. account a1, username bob, token
                    // t9, isUpgrade 0, isBind 1 and op id 7 give "a1#bob#t9#0#1#7"; a value that
                    // itself contains '#' would blur the field boundaries.
                    String loginInfo =
                            account
                            +"#"+username
                            +"#"+accessToken
                            +"#"+isUpgrade
                            +"#"+isBind
                            +"#"+neoSDK.getOpId();
                    // The qualified name is needed because the local variable account shadows the
                    // field.
                    GameSdkActivity.this.account = account;
                    GameHelper.callLuaFunction("sdkBackLogin", 1, loginInfo);

                    // The product list is requested on the UI thread after each login; its answer
                    // arrives in onProductSuccess below.
                    GameSdkActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            neoSDK.getProductList();
                        }
                    });




                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onLogoutSuccess() {
                //SDK注销成功
                Log.i("NeoSDK", "DEMO:注销成功!");
                // switchAccount starts a logout whose result arrives here, so Lua hears of it as
                // an account switch with code 1.
                GameHelper.callLuaFunction("sdkBackSwitchAccount", 1, "sdk用户切换账号");
            }

            @Override
            public void onbindEmailSuccess() {
                //绑定邮箱结果返回
                Log.i("NeoSDK", "onbindEmailSucces:");

                GameHelper.callLuaFunction("sdkBindEmailSuccess", 1, "邮箱绑定成功");
            }

            @Override
            public void onPaySuccess() {
                //SDK支付成功
                Log.i("NeoSDK", "DEMO:支付成功onPaySuccess:");
                // Only success reaches Lua; onPayFail below only logs.
                GameHelper.callLuaFunction("sdkPaySuccess", 1, "sdk支付成功");
            }

            @Override
            public void onPayFail(String errorCode, String msg) {
                //SDK支付失败
                Log.e("NeoSDK", "DEMO:支付失败！！！"+errorCode+" , "+msg);
            }

            @Override
            public void onGiftSuccess() {
                //礼包兑换完成！
                Log.e("NeoSDK", "DEMO:礼包使用成功！！！");
            }

            @Override
            public void onProductSuccess(List<String> list) {
                Log.e("NeoSDK", "DEMO:onProductSuccess:" + list.toString());
                // Builds one string of productId&title&price entries and prefixes '#' for every
                // index after the first, so two items give "p1&Gems&$0.99#p2&Pack&$4.99"; an entry
                // whose JSON lacks a key is logged and skipped, and the string, even if empty, is
                // always sent.
                String result = "";
                for (int i=0; i<list.size();i++) {
                    try {
                        JSONObject json = new JSONObject(list.get(i));
                        String productId = json.getString("productId");
                        String title = json.getString("title");
                        String price = json.getString("price");
                        if (i!=0) { result += "#"; }
                        result += productId + "&" + title + "&" + price;
                    }catch (Exception e) {
                        Log.e("EMASDK", "DEMO list Exception:"+e.getLocalizedMessage());
                    }

                }
                GameHelper.callLuaFunction("sendProductList", 1, result);
            }

            @Override
            public void onProductFail(String errorCode, String failData) {
                Log.e("NeoSDK", "DEMO:onProductFail:" + failData);
            }

            @Override
            public void onGameInfoSuccess(int status, long maintainTime) {
                // Only logged; these values do not update the gameStatus and maintainTime fields.
                Log.e("NeoSDK", "DEMO:onGameInfoSuccess:" + status + "，maintainTime：" + maintainTime);
            }

            @Override
            public void onGameInfoFail(int state, String failData) {
                Log.e("NeoSDK", "DEMO:onGameInfoFail:" + failData);
            }

            @Override
            public void onUpgradeSuccess() {

            }

            @Override
            public void onclaimRewardSuccess() {

            }
        });
        // The SDK language is fixed to "en" on every start, independent of getSystemLanguage.
        neoSDK.setLanguage("en");
    }


    /**
     * 监听按键事件
     *
     * @param event 返回键 下标为4
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles key-downs that reach it after dispatchKeyEvent passes them to super; a back
        // key-down is consumed and handed to Lua, and other keys get default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {//主要是针对返回键
            if (keyCode == KeyEvent.KEYCODE_BACK ) {
                handleKeyBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.i("sygame", "dispatchKeyEvent-----"+event.getKeyCode());
        // Only the first back key-down (repeat count 0) is consumed here, so key-ups and repeats
        // fall through to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//主要是针对返回键
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                handleKeyBack();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void handleKeyBack() {

        // Back navigation is left to Lua; the activity itself does not finish here.
        GameHelper.callLuaFunction("handleKeyDownBack", 0, "返回上一级");
        Log.i("sygame", "++++++++++++++++++++++++++++++++++++++++");
    }

    /**
     * 退出游戏
     */
    @Override
    public void onBackPressed() {
        // Superclass handling runs first (by default it finishes the activity), then Lua is asked
        // to show its exit dialog.
        super.onBackPressed();
        systemExit();
    }

    private void systemExit(){
        GameHelper.callLuaFunction("sdkBackGamePopExitDialog", 0, "退出游戏");
    }

    @Override
    public void switchAccount() {
        Log.d("ShiYueSDK", "switchAccount====aaa");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                neoSDK.logout();
            }
        });

    }


    @Override
    public void login() {
        Log.d("ShiYueSDK", "login====aaa");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                neoSDK.login();
            }
        });
    }

    @Override
    public String getChannel() {
        // The same op id is the last field of the login string sent to Lua.
        return neoSDK.getOpId();
    }

    @Override
    public String getSubChannel() {
        return "";
    }

    @Override
    public void submitExtraData(String data) {
        // Needs at least seven '#'-separated fields, of which 0, 1, 3, 4 and 6 are read.
        // String.split drops trailing empty fields, so field 6 must be non-empty. Indexing and
        // parseInt happen inside the posted Runnable, so bad input throws on the UI thread rather
        // than in the caller.
        String[] infos = data.split("#");
//        infos[0] 类型
//        infos[1] 区服Id
//        infos[3] 角色id
//        infos[4] 角色名称
//        infos[6] 角色等级

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String serverType = infos[0];
                String serverId = infos[1];
                String roleId = infos[3];
                String roleName = infos[4];
                String lev = infos[6];

                // Type 4 reports a level-up to the SDK and also sends an ad event, types 2, 3 and
                // 5 send only ad events, and any other type does nothing; e.g.
                // "4#101#x#55#Hero#y#12" calls levelUp for role 55 at level 12, then sends a
                // levelup event for server 101.
                switch (Integer.parseInt(serverType)){
                    case 4:

                        neoSDK.levelUp(roleId, lev, "", "", serversCallBack);

                        // Each case builds its own channel map with all three channels on, plus a
                        // values map whose extra key matches the event name, with that key's value
                        // passed through unchanged.
                        Map<String, String> channelSetting = new HashMap<>(); // 各渠道均开启
                        channelSetting.put("firebase", "true");
                        channelSetting.put("facebook", "true");
                        channelSetting.put("adjust", "true");
                        Map<String, String> values = new HashMap<>();
                        values.put("account", account);
                        values.put("server", serverId);
                        values.put("rolename", roleName);
                        values.put("role_id", roleId);
                        values.put("level", lev);
                        values.put("levelup", "nrqtgq");
                        neoSDK.adEvent(GameSdkActivity.this, channelSetting, "levelup", values);
                        break;
                    // Unlike levelup and completion, the active and login events carry no level.
                    case 2: // appStart
                        Map<String, String> channelSetting1 = new HashMap<>(); // 各渠道均开启
                        channelSetting1.put("firebase", "true");
                        channelSetting1.put("facebook", "true");
                        channelSetting1.put("adjust", "true");
                        Map<String, String> values1 = new HashMap<>();
                        values1.put("account", account);
                        values1.put("server", serverId);
                        values1.put("rolename", roleName);
                        values1.put("role_id", roleId);
                        values1.put("active", "1usp5q");
                        neoSDK.adEvent(GameSdkActivity.this, channelSetting1, "active", values1);
                        break;
                    case 3: //成功登入
                        Map<String, String> channelSetting3 = new HashMap<>(); // 各渠道均开启
                        channelSetting3.put("firebase", "true");
                        channelSetting3.put("facebook", "true");
                        channelSetting3.put("adjust", "true");
                        Map<String, String> values3 = new HashMap<>();
                        values3.put("account", account);
                        values3.put("server", serverId);
                        values3.put("rolename", roleName);
                        values3.put("role_id", roleId);
                        values3.put("login", "8molot");
                        neoSDK.adEvent(GameSdkActivity.this, channelSetting3, "login", values3);
                        break;
                    case 5://通关剧情
                        Map<String, String> channelSetting5 = new HashMap<>(); // 各渠道均开启
                        channelSetting5.put("firebase", "true");
                        channelSetting5.put("facebook", "true");
                        channelSetting5.put("adjust", "true");
                        Map<String, String> values5 = new HashMap<>();
                        values5.put("account", account);
                        values5.put("server", serverId);
                        values5.put("rolename", roleName);
                        values5.put("role_id", roleId);
                        values5.put("level", lev);
                        values5.put("completion", "j9kwbs");
                        neoSDK.adEvent(GameSdkActivity.this, channelSetting5, "completion", values5);
                        break;
                }




            }
        });

    }

    @Override
    public void pay(String data) {
        // Fields 0, 1 and 6 are read, so at least seven fields are needed and field 6 must be
        // non-empty; e.g. "gem100#2#a#b#c#d#ext" pays for 2 of gem100 with ext as custom data.
        String[] infos = data.split("#");//分割pID, 字段
//        infos[0]商品
//        infos[1]数量
//        infos[6]额外参数

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String productId = infos[0];
                final String quantity = infos[1];
                String r_nameext = infos[6];

                Log.d("ShiYueSDK", "pay====> productId = " + productId + "  r_nameext= "+ r_nameext);

                Map<String, String> prepareData = new HashMap<String, String>();
                prepareData.put("quantity", quantity);
                prepareData.put("productId", productId);
                // The extra parameter is Base64-encoded from its bytes in the platform default
                // charset; the outcome returns through onPaySuccess or onPayFail in the init
                // callback.
                prepareData.put("customData", Base64.encodeToString(r_nameext.getBytes(),Base64.DEFAULT));
                neoSDK.pay(prepareData);

            }
        });

    }


    //以下为公共函数触发方法
    //注意：部分函数返回值默认为空字符串，callFunc函数为集中对外提供函数接口。


    @Override
    public boolean isSwitchAccount() {
        // Always true, so account switching is offered unconditionally.
        return true;
    }

    @Override
    public void bindPhone(String phone, String code) {

    }

    @Override
    public String getBindPhone() {
        return "";
    }



    /**
     * Dispatches on functionName, and the other parameters mean different things in each branch.
     * Only the query branches return a value; every action branch and any unknown name return "".
     * Branches that post a Runnable return before the SDK call runs, the rest call the SDK on the
     * calling thread, and the results of either kind reach Lua later through callbacks.
     */
    @Override
    public String callFunc(String functionName, String opID, int opNo, float opFloat, String opName) {

        //升级接口
        if(functionName.equals("upgradeUser")){

            GameSdkActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    neoSDK.upgrade();
                }
            });

        //获取是否已经升级完成
        }else if(functionName.equals("getUpgradeStatus")){

            // Maps the SDK's isUpgrade to text: "0" gives "false", any other value gives "true",
            // and a failed lookup or missing key gives "".
            String str = "";
            try {
                JSONObject obj = neoSDK.getUserInfo();
                str = obj.getString("isUpgrade");
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
            if(str.equals("0")){
                str = "false";
            } else {
                str = "true";
            }
            return str;

        //绑定邮箱
        }else if(functionName.equals("bindEmail")){
            GameSdkActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    neoSDK.bindEmail();
                }
            });

        //获取绑定邮箱后，获取到的状态值。
        }else if(functionName.equals("getBindEmailStatus")){
            // The reward id defaults to 903 when opID is null or empty.
            String reward_id = "903";
            if(opID != null && !opID.equals("")){
                reward_id = opID;
            }
            final String finalReward_id = reward_id;

            GameSdkActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    neoSDK.getBindInfo(finalReward_id, new BindCallBack() {
                        @Override
                        public void onSuccess(String s, boolean isFetched, boolean isSent) {
                            // Lua gets the sent flag as the int code (1 sent, 0 not) and the
                            // fetched flag as "1" or "0"; a fetched result also sets isMailFetch,
                            // which nothing in this class resets.
                            String strResult = "0";
                            if(isFetched){ //领取状态 , true领取，false没有领取
                                isMailFetch = true;
                                strResult = "1";
                            }

                            int isSend = 0;
                            if(isSent){ //邮件发送状态 , true发送，false未发送
                                isSend = 1;
                            }

                            GameHelper.callLuaFunction("sdkBindEmailStatus", isSend, strResult);
                        }

                        @Override
                        public void onFail(int state, String failData) {
                            NeoLog.i("获取邮箱信息失败，稍后再试！");

                        }
                    });

                }
            });

        }else if(functionName.equals("claimReward")){
            //邮件领取
            GameSdkActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Once a bind-status check has reported the reward as fetched, claim requests
                    // are skipped for the rest of this activity's life; before any such report
                    // they go through.
                    if(!isMailFetch) {
                        neoSDK.claimReward(opID);
                    }
                }
            });
        }else if(functionName.equals("openSupport")){
            //客服中心
            neoSDK.openSupport();
        } else if(functionName.equals("userCenter")){
            //信息中心
            GameSdkActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    neoSDK.userCenter();
                }
            });
        }else if(functionName.equals("getProductList")){
            GameSdkActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    neoSDK.getProductList();
                }
            });
        } else if(functionName.equals("setServerData")){
            //设置服务器信息

            Log.d("ShiYueSDK", "setServerData====> server_id = " + opID + "  server_name = "+ opName);
            // Runs on the calling thread; opID is the server id and opName the server name.
            neoSDK.setServerData(opID, opName);

        } else if(functionName.equals("setRoleData")){
            //设置玩家信息
            String lvl = opNo+"";
            Log.d("ShiYueSDK", "setRoleData====> rid = " + opID + "  r_name = "+ opName + "  lev = "+ lvl);
            // opNo is sent as the level text, so 25 becomes "25"; the last two arguments stay
            // empty.
            neoSDK.setRoleData(opID, opName, lvl, "", "");

        } else if(functionName.equals("getDefaultServerList")){
            //查询默认服务器
            requestType = 0;
            // requestType is set before each list request because the one shared serversCallBack
            // reads it when the answer arrives; 0 routes to sdkOnDefaultServer. With overlapping
            // requests, answers follow whichever type was set last.
            neoSDK.getServersList("","", "server_id|server_name|first_opentime|timezone|job|level|img|status|utc_identifier", "1", "1", "", serversCallBack);
        } else if(functionName.equals("getServersList")){

            // Type 1 routes the answer to sdkOnServerlist.
            requestType = 1;
            //获取所有服务器信息（分页）， opNo(页数), opFloat(每页数量)
            String page = opNo + "";
            // Page size is opFloat truncated toward zero, so 20.9 becomes "20"; opID is passed as
            // the role name and opName as the sort argument.
            String rows = String.valueOf((int) opFloat);
            String rolename = opID;
            String sort = opName;
            neoSDK.getServersList("", rolename, "server_id|server_name|first_opentime|timezone|job|level|img|status|utc_identifier", page, rows, sort, serversCallBack);

        } else if(functionName.equals("getServerInfo")){

            // Type 2 routes to sdkOnServerInfo; opName fills the first argument and opID the
            // second, with page 1 and 10 rows.
            requestType = 2;

            //根据ID获取服务器信息
            neoSDK.getServersList(opName, opID, "server_id|server_name|socket_port|socket_domain|public_ip|utc_identifier|first_opentime|utc|timezone|status", "1", "10", "", serversCallBack);

        } else if(functionName.equals("getMyServerList")){
            //查询角色名下服务器
            neoSDK.getMyServerList("server_id|server_name|first_opentime|timezone|job|level|img|status|utc_identifier", serversCallBack);

        } else if(functionName.equals("baLogEvent")){
            //发送大数据参数
            neoSDK.baLogEvent(this, opID, opName, 0);

        } else if(functionName.equals("getAdid")){
            //获取adjust广告号
            return neoSDK.getAdid();

        } else if(functionName.equals("getLanguage")){
            //获取语言
            return neoSDK.getLanguage();

        } else if(functionName.equals("getGameStatus")) {
                // Empty until init succeeds, like getMaintainTime below.
                return gameStatus;

        } else if(functionName.equals("getMaintainTime")){
                return maintainTime;
        }  else if(functionName.equals("getPreRegistration")){
            //获取兑换码
            neoSDK.getGoodsList(new GoodsListCallBack() {
                @Override
                public void onSuccess(List<String> list, String s) {
                    // A non-empty list is sent in its toString form, e.g. "[a, b]". The second
                    // string decides the pre-registration reply: its value with code 1, or code 0
                    // with "" when it is empty. onResume runs the same handling.
                    if (list != null && list.size() != 0)
                    {
                        Log.e("NeoSDK", "list:" + list.toString());
                        GameHelper.callLuaFunction("sdkExchangeProductIdlist", 1, list.toString());
                    }

                    if( !s.isEmpty()){
                        GameHelper.callLuaFunction("sdkPreRegistrationProductId", 1, s);
                    }else {
                        Log.e("NeoSDK", "没有预注册奖励");
                        GameHelper.callLuaFunction("sdkPreRegistrationProductId", 0, "");
                    }

                }

                @Override
                public void onError(int i, String s) {

                }
            });
        } else if(functionName.equals("payPreRegistration")){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> prepareData = new HashMap<String, String>();
                    prepareData.put("quantity", "1");
                    // opID is the product, quantity is fixed at 1, and opName becomes the Base64
                    // custom data in the same way as pay.
                    prepareData.put("productId",opID);
                    prepareData.put("customData", Base64.encodeToString(opName.getBytes(),Base64.DEFAULT));
                    neoSDK.goodsNotify(prepareData);
                }
            });
        } else if(functionName.equals("getTranslate")){

            // opID and opName pass straight through; Lua gets the raw JSON with code 1, or the
            // fixed text translateError with code 0.
            neoSDK.getTranslation(opID, opName, new TranslationCallBack() {
                @Override
                public void onSuccess(String json) {
                    Log.i("NeoSDK", "DEMO:onSuccess!" + json);
                    //返回json字符串

                    GameHelper.callLuaFunction("sdkTranslate", 1, json);
                }

                @Override
                public void onError(int code, String msg) {
                    Log.e("NeoSDK", " getTranslation onError");
                    GameHelper.callLuaFunction("sdkTranslate", 0, "translateError");
                }
            });

        } else if(functionName.equals("getSystemLanguage")){
            //获取系统语言
            return getSystemLanguage();
        } else if(functionName.equals("shareForThirdParty")){
            //第三方分享
            String imageurl = Environment.getExternalStorageDirectory().getPath()+ File.separator +"0sszg.png";
            // Default share text, replaced by opName when that is non-null and non-empty; the
            // image path is a fixed file name in the external storage root.
            String Content = "#分享话题标签";
            if(opName != null && !opName.equals("")){
                Content = opName;
            }
            Log.i("NeoSDK", "filePath: "+imageurl);
            // opNo passes through as the first argument, and the outcome reaches Lua through
            // shareCallBack.
            neoSDK.shareForThirdParty(opNo,imageurl,Content,shareCallBack);
        } else if(functionName.equals("shareFBUrl")){
            //开启APP跳转游戏页
            boolean bIsopenFb = neoSDK.openFBUrl(opID);
            //bIsopenFb true为打开成功，false为未打开
            Log.i("NeoSDK", "NEoSDK 是否已经打开facebook页面：" + bIsopenFb);
            if(bIsopenFb){
                return "true";
            }else {
                return "false";
            }
        }

        // Reply for every action branch and for unknown function names.
        return "";
    }

    /**
     * Takes the first preferred locale on API 24 and later, otherwise the default locale, and
     * returns its language code. Any locale with country CN yields "cn" instead: zh-CN gives "cn",
     * zh-TW gives "zh" and en-US gives "en".
     */
    public String getSystemLanguage() {
        Locale locale;
        String language ;
        String country ;
        //android 7.0有多语言设置获取顶部的语言
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        country = locale.getCountry();
        language = locale.getLanguage();

        if (country.equals("CN")) { // zh-CN 特例
            language = "cn";
        }

        Log.i("NeoSDK", "getSystemLanguage:" + language);
        Log.d("ShiYueSDK", "getSystemLanguage:" + language);
        return language;
    }

    /**
     * Written by the server-list branches of callFunc and read in serversCallBack; it starts at 0,
     * so an answer that arrives before any type is set is routed as the default server list.
     */
    private int requestType;
    //服务器接口回调
    ServersCallBack serversCallBack = new ServersCallBack(){

        // One instance serves every server-list, my-server-list and level-up call, so list answers
        // are told apart only by requestType.
        @Override
        public void onServersListFail(int state, String failMsg) {
            //请求区服列表失败
            Log.e("NeoSDK", "onServersListFail");
            // Failures of every list type go to the same Lua function with the SDK's state and
            // message.
            GameHelper.callLuaFunction("sdkonServersListFail", state, failMsg);
        }

        @Override
        public void onServersListSuccess(String json) {
            Log.i("NeoSDK", "DEMO:拉取成功!"+ json);
            //返回打印的是json字符串
            if (requestType == 0){
                GameHelper.callLuaFunction("sdkOnDefaultServer", 1, json);
            }else if(requestType == 1){
                GameHelper.callLuaFunction("sdkOnServerlist", 1, json);
            } else if (requestType == 2){
                GameHelper.callLuaFunction("sdkOnServerInfo", 1, json);
            }

        }

        @Override
        public void onMyServersListSucess(String json) {
            //获取绑定区服列表成功
            Log.e("NeoSDK", "onMyServersSuccess");
            // Answers from getMyServerList are routed independently of requestType.
            GameHelper.callLuaFunction("sdkOnMyServerList", 1, json);
        }

        @Override
        public void onMyServersListFail(int state, String failMsg) {
            //获取绑定区服信息失败
            Log.e("NeoSDK", "onMyServersFail");
        }

        @Override
        public void onConnectServerSucess() {
            //绑定服务器提交成功
            Log.e("NeoSDK", "onConnectServerSucess");
        }

        @Override
        public void onConnectServerFail(int state, String failMsg) {
            //绑定服务器提交失败
            Log.e("NeoSDK", "onConnectServerFail");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Superclass first, then the SDK sees every activity result whatever its request code.
        super.onActivityResult(requestCode, resultCode, data);
        NeoSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }




    @Override
    public void onResume() {
        Log.i("NEOSDK","#############onResume");
        super.onResume();
        // The goods list is requested on every resume, so Lua can receive the exchange and
        // pre-registration replies many times, including right after the first start.
        NeoSDK.getInstance().onResume();
        //获取兑换码
        neoSDK.getGoodsList(new GoodsListCallBack() {
            @Override
            public void onSuccess(List<String> list, String s) {
                if (list != null && list.size() != 0)
                {
                    Log.e("NeoSDK", "list:" + list.toString());
                    GameHelper.callLuaFunction("sdkExchangeProductIdlist", 1, list.toString());
                }

                if( !s.isEmpty()){
                    GameHelper.callLuaFunction("sdkPreRegistrationProductId", 1, s);
                }else {
                    Log.e("NeoSDK", "没有预注册奖励");
                    GameHelper.callLuaFunction("sdkPreRegistrationProductId", 0, "");
                }

            }

            @Override
            public void onError(int i, String s) {

            }
        });


    }



    @Override
    protected void onPause() {
        Log.i("NEOSDK","#############onPause");
        super.onPause();
        // onPause and onDestroy keep the same order: superclass first, then the SDK singleton.
        NeoSDK.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NeoSDK.getInstance().onDestroy();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("NEOSDK","onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Maps the three share outcomes to sdkShareForThirdParty: code 1 with "success", or code 0
     * with "canel" or "error".
     */
    NeoShareCallBack shareCallBack = new NeoShareCallBack() {
        @Override
        public void onSuccess() {
            Log.i("NeoSDK", "########################### NeoShareCallBack onSuccess:");
            GameHelper.callLuaFunction("sdkShareForThirdParty", 1, "success");
        }

        @Override
        public void onCanel() {
            Log.i("NeoSDK", "########################### NeoShareCallBack onCanel:");
            GameHelper.callLuaFunction("sdkShareForThirdParty", 0, "canel");
        }

        @Override
        public void onError(String code) {
            Log.i("NeoSDK", "########################### NeoShareCallBack onError:");
            GameHelper.callLuaFunction("sdkShareForThirdParty", 0, "error");
        }
    };

}
