/*
 * Opens the payment web page for an existing order and fetches the product list from the server.
 * pay first closes the SDK's progress dialog and pay view and clears PayManager's in-pay flag. It
 * then loads a URL in LoginManager's web view carrying the order, account, game and role.
 * getProductList runs on a worker thread and posts encrypted, signed parameters. It turns the
 * decrypted JSON array into one JSON string per product, and every outcome is answered through
 * InitCallBack.
 */
package com.fenlevo.neosdk.module.pay;

import android.app.Activity;
import android.net.Uri;

import com.fenlevo.neosdk.base.NeoResultCode;
import com.fenlevo.neosdk.base.NeoUrl;
import com.fenlevo.neosdk.base.NeoUtils;
import com.fenlevo.neosdk.base.ProgressUtil;
import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.base.baseutils.ThreadUtil;
import com.fenlevo.neosdk.base.http.HttpResult;
import com.fenlevo.neosdk.callback.InitCallBack;
import com.fenlevo.neosdk.config.NeoData;
import com.fenlevo.neosdk.data.GameData;
import com.fenlevo.neosdk.module.login.LoginManager;
import com.fenlevo.neosdk.module.login.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Paymentwall 支付：订单已由 PayManager 创建，打开 Paymentwall 支付页；商品列表取服务器的 product-list
 */
public class PayMPay {
    private static PayMPay instance;

    public static synchronized PayMPay getInstance() {
        if (instance == null) {
            instance = new PayMPay();
        }
        return instance;
    }

    public void pay(Activity act, GameData gameData, String orderId, InitCallBack payCallBack) {
        ProgressUtil.getInstance().closeProgressDialog();
        NeoPayView.getInstance().dismiss();
        // The flag is cleared before the URL is built, so it is already false if opening the page
        // then fails.
        PayManager.getInstance().isInpay = false;
        try {
            UserInfo userInfo = LoginManager.getInstance().getUserLoginInfo(act);
            // String values go through Uri.encode; opId and gameId are appended as they are.
            String url = NeoUrl.payMentWallUrl() + "?orderId=" + Uri.encode(orderId) + "&account=" + Uri.encode(userInfo.getAccount())
                    + "&opId=" + NeoData.getInstance().getOpId() + "&gameId=" + NeoData.getInstance().getGameId()
                    + "&serverId=" + Uri.encode(gameData.getServerId()) + "&roleId=" + Uri.encode(gameData.getRoleId());
            LoginManager.getInstance().loadWebView(act, url, true);
        } catch (Exception e) {
            NeoLog.e("PayMPay pay Exception:" + e.getLocalizedMessage());
            // Any exception while building or loading the URL ends in onPayFail with
            // PAY_OPEN_EXCEPTION and the exception's message.
            payCallBack.onPayFail(String.valueOf(NeoResultCode.PAY_OPEN_EXCEPTION), e.getLocalizedMessage());
        }
    }

    public void getProductList(final Activity act, final InitCallBack callBack) {
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> map = new HashMap<>();
                    // Integer.valueOf throws on a non-numeric id, which reaches the catch below as
                    // PAY_NOVALIDPRODUCT.
                    map.put("opId", Integer.valueOf(NeoData.getInstance().getOpId()));
                    map.put("gameId", Integer.valueOf(NeoData.getInstance().getGameId()));
                    map.put("hashValue", NeoUtils.getKeyHash(act));
                    map.put("md5Value", NeoUtils.getSignMD5(act));
                    map.put("timestamp", NeoUtils.getTimes(true));
                    // Line breaks are stripped from the key, the IV, the encrypted payload and the
                    // signature, so each is sent as a single line.
                    String secret = NeoData.getInstance().getSecret().replaceAll("\r\n|\r|\n", "");
                    String iv = NeoData.getInstance().getIv().replaceAll("\r\n|\r|\n", "");
                    String data = NeoUtils.getData(NeoUtils.getJson(map), secret, iv).replaceAll("\r\n|\r|\n", "");
                    // The signature is the RSA encryption of the IV followed by the secret, under
                    // the configured public key.
                    String sign = NeoUtils.getRSA(iv + secret, NeoData.getInstance().getPublicKey()).replaceAll("\r\n|\r|\n", "");
                    Map<String, Object> prams = new HashMap<>();
                    prams.put("opId", NeoData.getInstance().getOpId());
                    prams.put("gameId", NeoData.getInstance().getGameId());
                    // Only opId and gameId travel as plain parameters; the other values are inside
                    // the encrypted data.
                    JSONObject result = new JSONObject(new HttpResult().dataPost(NeoUrl.getProducts(), prams, data, sign));
                    int code = result.getInt("code");
                    // A non-zero code is passed on unchanged: code 3 gives onProductFail("3",
                    // msg).
                    if (code != 0) {
                        callBack.onProductFail(String.valueOf(code), result.getString("msg"));
                        return;
                    }
                    // The data field is decrypted with the same secret and IV that encrypted the
                    // request.
                    JSONArray products = new JSONArray(NeoUtils.decryptFromBase64(result.getString("data"), secret, iv));
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < products.length(); i++) {
                        list.add(products.getJSONObject(i).toString());
                    }
                    // Both success and failure callbacks run on the worker thread, not the main
                    // thread.
                    callBack.onProductSuccess(list);
                } catch (Exception e) {
                    NeoLog.e("PayMPay getProductList Exception:" + e.getLocalizedMessage());
                    callBack.onProductFail(String.valueOf(NeoResultCode.PAY_NOVALIDPRODUCT), "" + e.getLocalizedMessage());
                }
            }
        });
    }
}
