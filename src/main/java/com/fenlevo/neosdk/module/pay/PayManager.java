/*
 * Runs in-app payment for a game SDK as one shared singleton: it asks the SDK server which product
 * ids are sellable, creates a server order, sends the buyer to Google Play Billing (or to
 * NeoPlatform or PayMPay), then reports each owned purchase back to the server and consumes it
 * once the server accepts. A purchase goes productHttp, productList, getOrderIdToPay, createHttp,
 * onPay, googlePay, pay; the billing listener then calls onResume, whose query feeds
 * processPurchases, toNotify, notifyHttp and finally payNotifySuccess. Product listing reuses
 * productHttp and then getSkuDetail, with isPay choosing the branch. payInit must run first,
 * because most billing steps start initialization or a connection and return without working while
 * the client is missing or disconnected. All flows share the stored activity, request params,
 * callback, order id and per-request retry counters.
 */
package com.fenlevo.neosdk.module.pay;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.fenlevo.neosdk.base.Constants;
import com.fenlevo.neosdk.base.NeoLanguageData;
import com.fenlevo.neosdk.base.NeoResultCode;
import com.fenlevo.neosdk.base.NeoUrl;
import com.fenlevo.neosdk.base.NeoUtils;
import com.fenlevo.neosdk.base.ProgressUtil;
import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.base.baseutils.ThreadUtil;
import com.fenlevo.neosdk.base.baseutils.ToastHelper;
import com.fenlevo.neosdk.base.http.HttpResult;
import com.fenlevo.neosdk.callback.GoodsListCallBack;
import com.fenlevo.neosdk.callback.InitCallBack;
import com.fenlevo.neosdk.config.NeoData;
import com.fenlevo.neosdk.config.SDKData;
import com.fenlevo.neosdk.data.GameData;
import com.fenlevo.neosdk.log.Collections;
import com.fenlevo.neosdk.module.NeoManager;
import com.fenlevo.neosdk.module.init.InitManager;
import com.fenlevo.neosdk.module.login.LoginManager;
import com.fenlevo.neosdk.module.login.SaveUserInfo;
import com.fenlevo.neosdk.module.login.UserInfo;
import com.fenlevo.neosdk.platform.NeoPlatform;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {

    /**
     * Lazily created by getInstance and kept for the life of the process.
     */
    private static PayManager payManager = null;
    /**
     * Built once by payInit; until then, methods that need billing call payInit and return without
     * doing their own work.
     */
    private BillingClient billingClient = null;
    /**
     * Last activity handed in by payInit, getOrderId or getProductList; used for UI-thread
     * posting, dialogs, toasts and the app signing values sent to the server.
     */
    private Activity act;
    /**
     * Request parameters of the current purchase; productId, customData and quantity are read from
     * it when the order is created and checked.
     */
    private Map<String, String> mParams;
    /**
     * Cached product detail JSON strings from the last successful getSkuDetail, served by
     * getProductList while younger than productTime.
     */
    private List<String> skuList;
    private int ToConnection = 0;
    /**
     * Chooses what productList does with the server's id list: true creates an order, false loads
     * store details for display.
     */
    private boolean isPay = false;
    /**
     * Server order id of the payment in progress; onPay sets it, cancelOrder sends it, and
     * toNotify falls back to it when a purchase carries no order id.
     */
    private  String mOrderId = "";
    /**
     * One callback shared by the pay and product-list flows, so whichever of getOrderId,
     * getProductList or goodsNotify ran last receives every result.
     */
    private InitCallBack payCallBack;
    /**
     * Set true by the billing setup callback and false on disconnect; each billing step checks it
     * before touching the client.
     */
    private boolean isConnection = false;
    /**
     * Blocks a second getOrderId while one runs; cleared by the purchase listener or by a ten
     * second timer started in getOrderId.
     */
    public  boolean isInpay = false;
    /**
     * elapsedRealtime in whole seconds when the product cache was filled; 0 until then.
     */
    private long mListTime = 0;
    /**产品列表获取缓存时间，默认为5分钟*/
    public int productTime = 5 * 60;
    /**
     * Product ids of owned purchases that carry no order id and no ".pre." marker; onResume clears
     * it before each new query, so it reflects the latest scan.
     */
    List<String> goodsList = new ArrayList<>();
    /**
     * Owned purchases without an order id, keyed by product id, so a later purchase of the same id
     * replaces the earlier one; only clearProduct removes entries.
     */
    Map<String, Purchase> goodsMap = new HashMap<String, Purchase>();
    /**
     * Params of the last goodsNotify call, read by toGoodsNotify to find the stored purchase.
     */
    Map<String, String> goodsParams ;
    /**
     * Last scanned product id containing ".pre." (any case) that had no order id; handed to the
     * getGoodsList callback beside the goods list.
     */
    String preRegistration = "" ;
    /**
     * When true, onPay delivers a stored purchase through toGoodsNotify instead of opening a new
     * payment; goodsNotify sets it and getOrderId clears it.
     */
    private boolean isGoodsNotify = false;

    /**
     * synchronized so two threads asking at once still get the same instance.
     */
    public static synchronized PayManager getInstance() {
        if (payManager == null) {
            payManager = new PayManager();
        }
        return payManager;
    }
    private PayManager() {
    }

    /**
     * Saves the activity, builds the billing client once with pending purchases enabled, then asks
     * for a connection on every call. The listener does not notify the server from the list it
     * receives; on success or an already-owned item it re-queries all owned purchases through
     * onResume, so every path to the server goes through processPurchases. A user cancel closes
     * the progress dialog and cancels the server order; other codes are only logged.
     */
    public void payInit(Activity act) {
        this.act = act;
        try {
            if (billingClient == null) {
                billingClient = BillingClient.newBuilder(this.act).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {

                        NeoLog.i("onPurchasesUpdated code:" + result.getResponseCode());
                        // Cleared before the result is inspected, so any billing outcome, failures
                        // included, frees getOrderId for the next purchase.
                        isInpay = false;

                        try {
                            NeoLog.i("list :" + list);
                        } catch (Exception e) {
                            NeoLog.e("list Parse failed, unable to parse");
                        }
                        // A success with a null list is not treated as success and falls through
                        // to the logging branch.
                        if ( result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {

                            NeoPayView.getInstance().dismiss();

                            // The re-query finds the new purchase together with any older
                            // unreported ones and sends each to the server.
                            onResume();
                        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            ProgressUtil.getInstance().closeProgressDialog();
                            // Runs the public cancelOrder, which sends mOrderId to the server when
                            // it is not empty.
                            cancelOrder();

                        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            NeoPayView.getInstance().dismiss();
                            onResume();

                        }else {
                            // Handle any other error codes.
                            NeoLog.e("Handle any other error codes.  code:" + result.getResponseCode());
                        }
                    }
                }).build();
            }
            // Called even when the client already existed, so calling payInit again reconnects a
            // dropped client.
            delayConnection();
        } catch (Exception e) {
            NeoLog.e("payInit Exception"  + e.getLocalizedMessage());
        }
    }

    /**
     * Starts an asynchronous connection only when a client exists and is not marked connected;
     * results arrive later in the listener, so callers either wait 1000 ms (onPay, pay) or return
     * and rely on a later call.
     */
    private void delayConnection(){
        if (billingClient != null && !isConnection) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    NeoLog.i("Google service connected successfully！onBillingSetupFinished");
                    // Set on any finished setup; the response code is not examined here.
                    isConnection  = true;
                }
                @Override
                public void onBillingServiceDisconnected() {
                    NeoLog.e("Google service disconnected！onBillingServiceDisconnected");
                    isConnection  = false;
                }
            });
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. Otherwise it shows the non-cancelable
     * error dialog Google supplies for that code, posts a GOOGLE_ERROR failure to the pay callback
     * on the UI thread, and returns false; any throwable takes the same failure path plus a toast.
     */
    private boolean checkGoogle(Activity act) {
        try {
            int resultcode =  GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(act);
            if(resultcode != ConnectionResult.SUCCESS){
                // 2001 is the request code passed with the dialog.
                Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(act, resultcode, 2001);
                dialog.setCancelable(false);
                dialog.show();
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createOrderFail(NeoResultCode.GOOGLE_ERROR , "Google payment environment is not available! code:"  +resultcode + " ,msg: " + GoogleApiAvailability.getInstance().getErrorString(resultcode), "", "");

                    }
                });
                return false;
            }

        } catch (Throwable throwable) {
            // throwable is effectively final here, so the Runnable can capture it for the message.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createOrderFail(NeoResultCode.GOOGLE_ERROR, "Google payment environment is not available! Exception:" + throwable.getLocalizedMessage(), "", "");

                }
            });
            ToastHelper.toast(act , "Google payment environment is not available! Exception:" + throwable.getLocalizedMessage());
            return false;
        }
        NeoLog.i("Google payment environment is not available!");
        return true;
    }


    /**
     * Entry after the server returns an order id. In platform mode the params, game data and order
     * go to NeoPlatform. Otherwise it waits 0 or 1000 ms for the billing connection, then either
     * delivers a stored purchase (goods flow) or picks the payment channel. With no client it
     * starts payInit and returns without paying.
     */
    public void onPay(final String orderId ) {
        mOrderId = orderId;
        if(NeoManager.getInstance().getIsOpenPlatform()){
            ProgressUtil.getInstance().closeProgressDialog();
            NeoPlatform.getInstance().pay(mParams, NeoManager.getInstance().getGameData(), orderId);
        }else {
            // Delay in milliseconds for postDelayed: 0 when connected, 1000 when a connection was
            // just requested, giving the setup callback time to arrive.
            int micros = 0;
            if (!isConnection) {
                delayConnection();
                micros = 1000;
            }
            // Checked after delayConnection, which does nothing while the client is null.
            if (billingClient == null) {
                payInit(act);
                return;
            }

            // new Handler() binds to the calling thread's looper; createHttp calls onPay through
            // runOnUiThread, so on that path the work runs on the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    NeoLog.i(" onCheck: Delayed execution Google Pay");

                    // In the goods flow a fresh server order exists but no new purchase is
                    // launched; toGoodsNotify reports the stored purchase under this order.
                    if(isGoodsNotify){
                        toGoodsNotify(orderId);

                    }else {
                        // Channel choice: with both Google and the other payment open,
                        // NeoPayView.pay == 1 goes to PayMPay and any other value goes to Google;
                        // with only the other payment open, PayMPay; in all remaining cases,
                        // Google.
                        if(InitManager.getInstance().isOpengoogle()&& InitManager.getInstance().isOpenPayMent()){
                            if(NeoPayView.getInstance().pay == 1){
                                PayMPay.getInstance().pay(act, NeoManager.getInstance().getGameData(), orderId, payCallBack);
                            }else if(NeoPayView.getInstance().pay == 2){
                                googlePay(orderId);
                            }else {
                                googlePay(orderId);
                            }
                        }else if(!InitManager.getInstance().isOpengoogle()&& InitManager.getInstance().isOpenPayMent()){
                            PayMPay.getInstance().pay(act, NeoManager.getInstance().getGameData(), orderId, payCallBack);
                        }else {
                            googlePay(orderId);
                        }
                    }

                }
            }, micros);
        }
    }

    /**
     * Looks up store details for the single requested product id and, when the store returns a
     * matching entry, launches the purchase through pay. An error code, an empty list or no
     * matching id each end in createOrderFail with a different result code.
     */
    public void googlePay(final String orderId) {
        NeoLog.i("Google Pay starts：" + orderId);
        try {
            List<String> skuids = new ArrayList<>();
            // Throws if mParams is null; the catch below turns that into PAY_FALIED.
            skuids.add(mParams.get("productId"));
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuids).setType(BillingClient.SkuType.INAPP);

            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                    SkuDetails skuDetail = null;
                    // 0 is BillingResponseCode.OK.
                    if (billingResult.getResponseCode() != 0) {
                        NeoLog.e("Google payment environment detection error! code = " + billingResult.getResponseCode());
                        createOrderFail(NeoResultCode.PAY_FALIED, "Google payment environment detection error! code:"  +billingResult.getResponseCode(), "", "");

                        return;
                    }
                    if (list != null && !list.isEmpty()) {
                        for (SkuDetails skuDetails : list) {
                            NeoLog.e("onSkuDetailsResponse skuDetails = " + skuDetails.toString());
                            // Keeps the last entry whose id matches; the store normally returns at
                            // most one per requested id.
                            if (mParams.get("productId").equals(skuDetails.getSku())) {
                                skuDetail = skuDetails;
                            }
                        }

                        if (skuDetail != null) {
                            pay(orderId, skuDetail);
                        }else {
                            NeoLog.e("Google payment product detection error ! skuDetails is null.");
                            createOrderFail(NeoResultCode.PAY_NOVALIDPRODUCT, "Google payment product detection error! skuDetails is null. code:"  +billingResult.getResponseCode(), "", "");

                        }

                    } else {
                        NeoLog.e("Google Pay product list detection error! SkuDetails List.isEmpty !");
                        createOrderFail(NeoResultCode.PAY_NOVALIDPRODUCT, "Google Pay product list detection error! SkuDetails List.isEmpty !  code:"  +billingResult.getResponseCode(), "", "");

                    }

                }
            });
            // Closes the dialog as soon as the query is sent, not when its answer arrives.
            ProgressUtil.getInstance().closeProgressDialog();

        } catch (Exception e) {
            NeoLog.e("Google Pay failed to open! Exception :" + e.getLocalizedMessage());
            createOrderFail(NeoResultCode.PAY_FALIED, "Google Pay failed to open! Exception :" + e.getLocalizedMessage(), "", "");
            ProgressUtil.getInstance().closeProgressDialog();
        }
    }

    private void pay(final String orderId, final SkuDetails skuDetails) {
        int micros = 0;
        if (!isConnection) {
            delayConnection();
            micros = 1000;
        }
        if (billingClient == null) {
            payInit(act);
            return;
        }
        // Dialog is closed before the purchase screen opens.
        ProgressUtil.getInstance().closeProgressDialog();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Raw Map from saved login data; "" + value turns a missing account into the text
                // "null" rather than throwing.
                Map userInfo = SaveUserInfo.getInstance().getUserInfo(act);
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setObfuscatedAccountId(""+userInfo.get("account")).setObfuscatedProfileId(orderId).build();
                BillingResult billingResult = billingClient.launchBillingFlow(act, billingFlowParams);
                
                
                // Only the launch is checked here; the purchase outcome arrives later in the
                // PurchasesUpdatedListener.
                if (billingResult.getResponseCode() != 0) {
                    createOrderFail(NeoResultCode.PAY_OPEN_EXCEPTION, "Google payment page failed to open !code:"  +billingResult.getResponseCode(), "", "");

                }
            }
        }, micros);



    }
    /**
     * Called from notifyHttp's worker thread after the server accepts a purchase: consumes the
     * token so it can be bought again and drops the product from the goods list and map.
     */
    public void payNotifySuccess(String purchaseToken , String productId) {
        consumePurchase(purchaseToken);
        clearProduct(productId);
    }
    /**
     * Resets the notify retry budget, logs the failure and calls retry, which sleeps on the
     * calling thread before re-querying purchases, so the unconsumed purchase is reported again
     * later.
     */
    public void payNotifyFail(int code , String msg , String postData1 , String postData2) {
        reNotify = 0;
        Collections.getInstance().saveLog(act, Constants.NEO_SDK_PAY, "2" ,  NeoUtils.getPostData(postData1, postData2), "payNotifyFail code:" + code +  " , msg:" + msg, "");
        retry();
    }

    /**
     * Consumes a purchase token. If not connected it only starts a connection and returns, leaving
     * the purchase owned, so a later query reports it again. The pay callback's onPaySuccess fires
     * on every consume response; the code is only logged.
     */
    public void consumePurchase(String purchaseToken) {
        if (!isConnection) {
            delayConnection();
            return;
        }
        if (billingClient == null) {
            payInit(act);
            return;
        }
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {

                NeoLog.i("onConsumeResponse" + billingResult.toString() + " , purchaseToken:" + outToken);
                if (payCallBack != null) {
                    payCallBack.onPaySuccess();

                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Clears goodsList, then on a worker thread synchronously queries owned INAPP purchases and
     * passes them to processPurchases. It needs a connected client; otherwise it starts a
     * connection or payInit and returns with goodsList already cleared.
     */
    public void onResume() {

        NeoLog.i("queryPurchases onResume! retryTime:" + retryTime);
        if (!isConnection) {
            delayConnection();
            return;
        }
        if (billingClient == null) {
            payInit(act);
            return;
        }

        // Cleared on the calling thread before the scan refills it on the worker thread, so a read
        // in between sees an empty list.
        goodsList.clear();
        // queryPurchases blocks, hence the worker thread.
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                if (billingClient != null) {
                    NeoLog.i("queryPurchases onResume billingClient != null!");
                    // billingClient is read again here because it may change between posting and
                    // running.
                    Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    NeoLog.i("Purchase.PurchasesResult result:" + result.getPurchasesList());
                    if (null == result) {
                        NeoLog.i("queryPurchases: null purchase result");
                    } else {
                        if (null == result.getPurchasesList()) {
                            NeoLog.i("queryPurchases: null purchase list");

                        } else {
                            processPurchases(result.getPurchasesList());

                        }
                    }
                }

            }
        });
    }
    /**
     * Same scan as onResume but for subscriptions; those purchases go through processPurchases
     * too, so they are reported and consumed like one-time products.
     */
    public void getPurchasesSubs() {
        NeoLog.i("###getPurchasesSubs retryTime:" + retryTime);
        if (!isConnection) {
            delayConnection();
            return;
        }
        if (billingClient == null) {
            payInit(act);
            return;
        }
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                if (billingClient != null) {

                    NeoLog.i("queryPurchases onResume billingClient != null!");

                    // SUBS selects subscription purchases instead of INAPP.
                    Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    NeoLog.i("Purchase.PurchasesResult result:" + result.getPurchasesList());
                    if (null == result) {
                        NeoLog.i("queryPurchases: null purchase result");
                    } else {
                        if (null == result.getPurchasesList()) {
                            NeoLog.i("queryPurchases: null purchase list");

                        } else {
                            processPurchases(result.getPurchasesList());

                        }
                    }
                }

            }
        });
    }

    /**
     * Ends the billing connection only when it is marked connected and the client exists; errors
     * are logged.
     */
    public void onDestroy() {

        try {
            if (!isConnection) {
                return;
            }
            if (billingClient == null) {
                return;
            }
            // isConnection is not changed here.
            billingClient.endConnection();
        } catch (Exception e) {
            NeoLog.e("billingClient Exception:" + e.getLocalizedMessage());
        }
    }

    /**
     * Grows by one on each retry and is not reset in this class, so waits between notify retries
     * keep lengthening over the process lifetime.
     */
    private int retryTime = 1;


    private void processPurchases(List<Purchase> purchasesList) {

        // NeoUtils.onCheck decides whether this scan runs; when it returns true nothing is
        // processed.
        if(NeoUtils.onCheck("processPurchases" , act , false)){
            return;
        }

        for(Purchase purchase : purchasesList){
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                NeoLog.i("+purchase.getOriginalJson():" + purchase.getOriginalJson());

                try {
                    JSONObject purchaseObj = new JSONObject(purchase.getOriginalJson());

                    String productid = purchase.getSku();
                    String orderId = "";
                    // getString throws when the key is missing; the catch leaves orderId as "",
                    // which sends the purchase to the goods branch.
                    try {
                        orderId = purchaseObj.getString("obfuscatedProfileId");
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    if (TextUtils.isEmpty(orderId)) {

                        NeoLog.i("###payload is null" + productid);
                        // Matching ignores case, so an id like "x.PRE.y" also counts; only the
                        // last such id is kept.
                        if(productid.toLowerCase().contains(".pre.")){
                            preRegistration = productid ;
                        }else {
                            goodsList.add(productid);
                        }
                        // Both kinds are kept in the map, so toGoodsNotify can deliver either by
                        // product id.
                        goodsMap.put(productid , purchase);

                        continue;
                    }

                    NeoLog.i("###payload is:" + orderId);
                    // Parsing in toNotify repeats on the UI thread; this branch is reached only
                    // with a non-empty order id.
                    toNotify(purchase);
                } catch (JSONException e) {
                    NeoLog.e("+purchase JSONException():" + e.getLocalizedMessage());
                }
            }
        }

    }
    //使用AcknowledgePurchase方法确认订阅
    public void acknowledgePurchase(Purchase purchase) {

        // Acknowledges a completed purchase that is not yet acknowledged; in any other state, or
        // when the client is not ready, nothing is sent and the callback does not fire.
        // onPaySuccess fires on every acknowledge response whatever its code.
        NeoLog.i("onConsumeResponse notifyPlatform acknowledgePurchase");
        if (!isConnection) {
            delayConnection();
            return;
        }
        if (billingClient == null) {
            payInit(act);
            return;
        }
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams ack = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(ack, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        NeoLog.i("订阅确认acknowledgePurchase onConsumeResponse" + billingResult.toString());
                        NeoLog.i("acknowledgePurchase onConsumeResponse code :" + billingResult.getResponseCode());
                        NeoLog.i("acknowledgePurchase onConsumeResponse msg:" + billingResult.getDebugMessage());
                        if (payCallBack != null) {
                            payCallBack.onPaySuccess();

                        }
                    }
                });
            }
        }
    }
    /**
     * Sends one purchase to the server. On the UI thread it takes the order id from the purchase
     * JSON, or mOrderId when the key is missing, records the purchase fields in SDKData's snapshot
     * map, Base64-encodes the signature and hands everything to notifyHttp, which runs on a worker
     * thread.
     */
    public void toNotify(final Purchase purchase) {

        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    JSONObject purchaseObj = new JSONObject(purchase.getOriginalJson());

                    String orderId;
                    try {
                        orderId = purchaseObj.getString("obfuscatedProfileId");
                    } catch (Exception e) {
                        // In the goods flow the stored purchase has no profile id, so this
                        // fallback attaches it to the order onPay just created.
                        orderId = mOrderId;
                        NeoLog.e("orderId is Exception:" + e.getLocalizedMessage());
                    }
                    SDKData.getInstance().setSnapMap("purchaseData" , purchase.getOriginalJson());
                    SDKData.getInstance().setSnapMap("orderId" , orderId);
                    // Base64.DEFAULT may insert line breaks; notifyHttp sends the signature as
                    // given.
                    SDKData.getInstance().setSnapMap("dataSignnture" , Base64.encodeToString(purchase.getSignature().getBytes(), Base64.DEFAULT));
                    SDKData.getInstance().setSnapMap("type" , "1");
                    SDKData.getInstance().setSnapMap("productId" , purchase.getSku());

                    NeoLog.e("purchase is getSignature:" + purchase.getSignature());
                    NeoLog.e("purchase is getSignature:" + Base64.encodeToString(purchase.getSignature().getBytes(), Base64.DEFAULT));

                    // The signature is encoded a third time here; the value is the same as the one
                    // stored above.
                    notifyHttp(orderId,purchase.getOriginalJson(), Base64.encodeToString(purchase.getSignature().getBytes(), Base64.DEFAULT));
                } catch (Exception e) {
                    NeoLog.e("toNotify Exception:" + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Starts a purchase. It saves callback and activity, marks the order flow, checks Google
     * services unless in platform mode, starts a purchase scan, then refuses when recharge is
     * closed or a payment is already running. Only after these checks does it store the params,
     * show progress and fetch the product list; productList then continues into getOrderIdToPay.
     */
    public void getOrderId(Activity act, final Map<String, String> mParams, GameData gameData, final InitCallBack payCallBack) {

        this.payCallBack = payCallBack;
        this.act = act;
        this.isGoodsNotify = false;
        isPay = true;
        NeoLog.i("isInpay:" + isInpay);
        NeoLog.i("payParams:" + mParams.toString());
        // The scan below also reports earlier unreported purchases before the new one starts.
        if(!NeoManager.getInstance().getIsOpenPlatform()){
            // A failed Google check stops the order only when Google pay is open; otherwise the
            // flow goes on to other channels.
            if (!checkGoogle(this.act)) {
                if(InitManager.getInstance().isOpengoogle()){
                    NeoLog.e("The phone does not have a Google environment and cannot be initialized！");
                    createOrderFail(NeoResultCode.GOOGLE_ERROR, ""+ NeoLanguageData.getInstance().getMap().get("Neo_no_gadid"), "", "");
                    return;
                }
            }
            onResume();
        }

        String status = InitManager.getInstance().getSdkInitMap().get("status").toString();
        // Recharge counts as closed when is_recharge_open is "0" or status is "3" or "5"; toString
        // throws if either key is missing.
        if (InitManager.getInstance().getSdkInitMap().get("is_recharge_open").toString().equals("0") || status.equals("3") || status.equals("5")) {
            NeoLog.e("The recharge has been closed and cannot be recharged！");
            ToastHelper.toast(act,"The recharge has been closed and cannot be recharged！");
            createOrderFail(NeoResultCode.PAY_CLOSE, "Recharge is closed！", "", "");

            return;
        }

        // Checked after the closed-recharge test, so a closed store reports PAY_CLOSE even while a
        // payment runs.
        if (isInpay) {
            NeoLog.e("The payment is in progress, please do not repeat the operation!");
            createOrderFail(NeoResultCode.PAY_CLOSE, "The payment is in progress, please do not repeat the operation!", "", "");

            return;
        }

        ProgressUtil.getInstance().openProgressDialog(act);
        // Stored only after all checks pass, so a refused call leaves the previous params in
        // place.
        this.mParams = mParams;
        isInpay = true;
        // Frees the guard and closes the dialog after ten seconds whether or not the flow has
        // finished, so a stuck purchase blocks new ones for at most ten seconds.
        ThreadUtil.runPostDelayed(new Runnable() {
            @Override
            public void run() {
                ProgressUtil.getInstance().closeProgressDialog();
                isInpay = false;
            }
        }, 10 * 1000);
        productHttp();
    }

    /**
     * Order flow after the server's product list arrives: an order is created only when the
     * requested productId is on that list; otherwise PAY_UNCONTAIN is reported.
     */
    public void getOrderIdToPay(ArrayList<String> products) {
        boolean ischeck = checkProductId(products, this.mParams.get("productId"));
        if (ischeck) {
            createHttp();
        } else {
            NeoLog.e("checkProductId is null!");
            createOrderFail(NeoResultCode.PAY_UNCONTAIN, "checkProductId is null!", "", "");

        }
    }

    /**
     * Resets the order-creation retry budget, posts onPayFail with the code as text to the UI
     * thread, and logs with any request data given.
     */
    public void createOrderFail(final int code , final String msg , String postData1 , String postData2) {
        reCheckOrder = 0;

        ThreadUtil.runInUiThread(new Runnable() {
            @Override
            public void run() {
                if (payCallBack != null) {
                    payCallBack.onPayFail(""+code, msg);
                }
            }
        });
        Collections.getInstance().saveLog(act, Constants.NEO_SDK_PAY, "2" ,  NeoUtils.getPostData(postData1, postData2), "payFail code:" + code +  " , msg:" + msg, "");
    }
    /**
     * A null list throws inside contains and is caught, so it returns false like a missing id.
     */
    private boolean checkProductId(ArrayList<String> products, String productId) {
        try {
            if (products.contains(productId)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Serves product details for display. The cache answers when it exists and is no older than
     * productTime seconds: filled at 1000 s, a call at 1250 s (age 250) gets the cache, one at
     * 1301 s (age 301) fetches again. The callback is stored as payCallBack, replacing any pay
     * callback.
     */
    public void getProductList(final InitCallBack productListCallBack) {
        // The activity comes from NeoManager here, not from the caller.
        this.act = NeoManager.getInstance().getContext();
        this.isPay = false;

        this.payCallBack = productListCallBack;

        // Whole seconds, since both sides are divided by 1000.
        boolean isGet = (SystemClock.elapsedRealtime() / 1000 - mListTime) <= productTime;
        //距离时间
        NeoLog.i("isGet skuList!=null:" + (skuList != null) + " , isGet:" + (SystemClock.elapsedRealtime() / 1000 - mListTime) );
        // The cached list goes to the callback on the UI thread.
        if (skuList != null && isGet) {
            NeoLog.i("isGet skulist:" + skuList.toString());
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    productListCallBack.onProductSuccess(skuList);
                }
            });
        } else {
            productHttp();
        }
    }

    /**
     * Resets the product retry budget and reports onProductFail on the calling thread, often the
     * productHttp worker.
     */
    public void productListFail(final int code , final String msg , String postData1 , String postData2) {
        reCheck = 0;

        NeoLog.i("productListFail:" + msg);
        // In the order flow payCallBack is the pay callback, so product-list failures reach it
        // through onProductFail.
        if (payCallBack != null) {
            payCallBack.onProductFail("" + code, msg);
        }
        Collections.getInstance().saveLog(act, Constants.NEO_SDK_PRODUCTS, "2", NeoUtils.getPostData(postData1, postData2), "productListFail code:" + code +  " , msg:" + msg, "");
    }
    /**
     * Parses the server's decrypted JSON array of product id strings, then either checks it
     * against the requested product (order flow) or turns it into display data through NeoPlatform
     * or Play store details.
     */
    public void productList(String productsSuccess) {

        try {
            ArrayList<String> list = new ArrayList<>();
            // A parse error is only logged below and no callback fires.
            JSONArray jsonArray = new JSONArray(productsSuccess);
            NeoLog.i("productsSuccess:" + jsonArray.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.getString(i));
            }

            // isPay was set by getOrderId or goodsNotify and cleared by getProductList, so the
            // most recent caller decides the branch.
            if (isPay) {
                NeoLog.i("to pay!");
                getOrderIdToPay(list);
            } else {
                NeoLog.i("get productsSuccess!");
                if(NeoManager.getInstance().getIsOpenPlatform()){
                    NeoPlatform.getInstance().getProductList(list);
                }else {
                    getSkuDetail(list);
                }
            }

        } catch (JSONException e) {
            NeoLog.e("products JSONException:" + e.getLocalizedMessage());
        }


    }

    /**
     * Asks Play for store details on every given id and returns them as JSON strings with id,
     * type, formatted price, price in micros, currency, title and description. When not connected
     * it starts a connection and returns without any callback, so the caller must ask again later.
     */
    public void getSkuDetail(final List<String> productIdList ) {

        try {
            if (!isConnection) {
                delayConnection();
                return;
            }
            if (billingClient == null ) {
                payInit(act);
                return;
            }

            NeoLog.i("productIdList:" + productIdList.toString());
            // Filled in the async listener and also kept as the cache.
            final ArrayList<String> responseList = new ArrayList<>();
            
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            // All ids are queried as one-time products; subscription ids would not appear in the
            // reply.
            params.setSkusList(productIdList).setType(BillingClient.SkuType.INAPP);

            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {

                            NeoLog.i("onSkuDetailsResponse:" + billingResult.getResponseCode());
                            // 0 is BillingResponseCode.OK; any other code is reported as
                            // PAY_NOVALIDPRODUCT with the store's debug message.
                            if (billingResult.getResponseCode() != 0) {
                                NeoLog.e("onSkuDetailsResponse code = " + billingResult.getResponseCode());
                                if (null != payCallBack) {
                                    payCallBack.onProductFail(String.valueOf(NeoResultCode.PAY_NOVALIDPRODUCT), "Google payment environment detection error:" + billingResult.getResponseCode() + " ," +billingResult.getDebugMessage());
                                }
                                return;
                            }

                            if (skuDetailsList != null && !skuDetailsList.isEmpty()) {

                                NeoLog.i("skuDetailsList:" + skuDetailsList.toString());

                                for (SkuDetails skuDetails : skuDetailsList) {
                                    // A field that fails to be added is logged and the object is
                                    // still added with the fields that succeeded.
                                    JSONObject responseObject = new JSONObject();
                                    try {

                                        responseObject.put("productId" , skuDetails.getSku());
                                        responseObject.put("type" , skuDetails.getType());
                                        responseObject.put("price" , skuDetails.getPrice());
                                        // Micros are millionths of the currency unit: a price of
                                        // 0.99 is 990000.
                                        responseObject.put("price_amount_micros" , skuDetails.getPriceAmountMicros());
                                        responseObject.put("price_currency_code" , skuDetails.getPriceCurrencyCode());
                                        responseObject.put("title" , skuDetails.getTitle());
                                        responseObject.put("description" , skuDetails.getDescription());

                                    } catch (Exception e) {
                                        NeoLog.e("getSkuDetail Exception:" + e.getLocalizedMessage());
                                    }
                                    responseList.add(responseObject.toString());
                                }
                                // The cache time and list are updated only when a callback exists.
                                if (null != payCallBack) {
                                    // Stamped with the time of the answer, which is what the age
                                    // check in getProductList measures from.
                                    mListTime =  SystemClock.elapsedRealtime() / 1000;
                                    setSkuList(responseList);
                                    payCallBack.onProductSuccess(responseList);
                                }
                            } else {
                                NeoLog.e("onSkuDetailsResponse skuDetailsList.isEmpty()");
                                if (null != payCallBack) {
                                    payCallBack.onProductFail(String.valueOf(NeoResultCode.PAY_NOVALIDPRODUCT),"Google Pay product list getting error:" + billingResult.getResponseCode() + " ," +billingResult.getDebugMessage());
                                }
                            }

                        }
                    });

        } catch (Exception e) {
            NeoLog.e("getSkus Exception:" + e.getLocalizedMessage());
            if (null != payCallBack) {
                payCallBack.onProductFail(String.valueOf(NeoResultCode.PAY_NOVALIDPRODUCT),"Google payment service is unreachable! Exception:" + e.getLocalizedMessage());
            }
        }
    }
    /**
     * Cancels the current server order from the UI thread: when mOrderId is set, it is recorded in
     * the snapshot map and sent to the private cancelOrder, which runs the request on a worker
     * thread.
     */
    public void cancelOrder() {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty id means no order was created, so nothing is sent.
                    if (!TextUtils.isEmpty(mOrderId)) {
                        SDKData.getInstance().setSnapMap("orderId", mOrderId);
                        NeoLog.i("Google Pay canceled：" + mOrderId);
                        cancelOrder(mOrderId);
                    }
                } catch (Exception e) {
                    NeoLog.e("cancelOrder Exception:" + e.getLocalizedMessage());
                }
            }
        });



    }

    /**
     * Drops a reported product from the goods list and map; ids that are absent are ignored.
     */
    private void clearProduct(String productid){
        NeoLog.i("############## clearProduct:" + productid);
        goodsList.remove(productid);
        goodsMap.remove(productid);

        NeoLog.i("############## clearProduct:" + productid + " , " + goodsList + " , " + goodsMap.toString());
    }
    
    /**
     * On a worker thread, passes the goods list and preRegistration to the callback. The list
     * handed over is the live field, so a later onResume can clear or refill it while the caller
     * reads it.
     */
    public void getGoodsList(final GoodsListCallBack callback) {
        NeoLog.i("############## getGoodsList:" + (goodsList != null));
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // goodsList is set once at its declaration and never reassigned here, so the
                    // first branch is taken.
                    if (goodsList != null) {
                        callback.onSuccess(goodsList , preRegistration);
                    } else {
                        onResume();
                        callback.onError(NeoResultCode.GOODS_PAY_FALIED,  "No paid goods or unsuccessful pull, please try again later.");
                    }
                } catch (Exception e) {
                    NeoLog.e("############## getGoodsList:" + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Delivers an already owned purchase that has no order id. It stores the params in both
     * mParams and goodsParams, marks the goods flow and, after the Google and recharge checks,
     * runs the same product and order-creation path as getOrderId; onPay then sends the stored
     * purchase under the new order.
     */
    public void goodsNotify(Activity act, final Map<String, String> mParams, GameData gameData, final InitCallBack payCallBack) {

        this.payCallBack = payCallBack;
        // Set before any check so onPay, reached after createHttp, routes to toGoodsNotify.
        this.isGoodsNotify = true;
        this.mParams = mParams;
        this.goodsParams = mParams;

        isPay = true;
        NeoLog.i("payParams:" + mParams.toString());
        // Checks with this.act, the activity saved earlier; the act argument is not stored.
        if (!checkGoogle(this.act)) {
            NeoLog.e("The phone does not have a Google environment and cannot be initialized！");

            createOrderFail(NeoResultCode.GOOGLE_ERROR, ""+ NeoLanguageData.getInstance().getMap().get("Neo_no_gadid"), "", "");

            return;
        }

        // Refreshes goodsMap so the purchase asked for can be found.
        onResume();

        String status = InitManager.getInstance().getSdkInitMap().get("status").toString();
        if (InitManager.getInstance().getSdkInitMap().get("is_recharge_open").toString().equals("0") || status.equals("3") || status.equals("5")) {
            NeoLog.e("The recharge has been closed and cannot be recharged！");
            createOrderFail(NeoResultCode.PAY_CLOSE, "Recharge is closed！", "", "");
            return;
        }
        // Unlike getOrderId, no isInpay guard or progress dialog is used here.
        productHttp();
    }

    /**
     * On a worker thread, looks up the stored purchase for the requested product id and reports it
     * through toNotify under the new order; a missing purchase or empty order id fails with
     * GOODS_PAY_EXCEPTION and cancels the server order.
     */
    public void toGoodsNotify(final String orderId) {
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // goodsParams is null when goodsNotify never ran; the NullPointerException
                    // lands in the catch below.
                    String productId = goodsParams.get("productId");
                    NeoLog.i("GoodsNotify:"  + (!TextUtils.isEmpty(orderId))+ "" +( goodsMap.get(productId) != null ));
                    if (!TextUtils.isEmpty(orderId) && goodsMap.get(productId) != null ) {

                        toNotify(goodsMap.get(productId));
                    } else {

                        // Called directly on the worker thread, not posted to the UI thread as
                        // createOrderFail does.
                        payCallBack.onPayFail(String.valueOf(NeoResultCode.GOODS_PAY_EXCEPTION) , "GoodsNotify productId or orderId error");
                        cancelOrder();
                    }

                } catch (Exception e) {
                    // A null payCallBack would throw again inside this catch.
                    payCallBack.onPayFail(String.valueOf(NeoResultCode.GOODS_PAY_EXCEPTION) , e.getLocalizedMessage());

                    Collections.getInstance().saveLog(act, Constants.NEO_SDK_RECHARGE, "2", NeoUtils.getPostData("", ""), NeoUtils.getErrorMsg(NeoResultCode.GOODS_PAY_EXCEPTION,  "GoodsNotify Error:" + e.getLocalizedMessage()), "");

                    NeoLog.e("Exception:" + e.getLocalizedMessage());


                }
            }
        });
    }


    //-----------------------------------------------------
    public String getmOrderid() {
        return mOrderId;
    }

    /**
     * Replaces the order id used by cancelOrder and by toNotify's fallback.
     */
    public void setmOrderid(String mOrderid) {
        this.mOrderId = mOrderid;
    }

    /**
     * Controls cache age: setting 0 makes the cache stale once the device has been up longer than
     * productTime seconds.
     */
    public void setmListTime(long mListTime) {
        this.mListTime = mListTime;
    }

    /**
     * Replaces the product cache; getProductList serves it only while mListTime is within
     * productTime.
     */
    public void setSkuList(List<String> skuArray) {
        this.skuList = skuArray;
    }
    //-----------------------------------------------------

    private int reCheck = 0 ;
    /**
     * Attempts spent on the order-creation request; reCheck above does the same for the product
     * request.
     */
    private int reCheckOrder = 0 ;
    /**
     * Attempts spent on the purchase notify request.
     */
    private int reNotify = 0 ;

    /**
     * Retries the product request after a one second sleep while reCheck is 3 or less, otherwise
     * reports failure. Traced from 0: calls at 0, 1, 2 and 3 retry; the call at 4 fails,
     * productListFail resets to 0 and the increment below leaves it at 1, so the next flow has
     * three retries before failing.
     */
    private  void reproductHttp(int code , String msg , String postData1 , String postData2){
        NeoLog.i("reproductHttp########");
        if(reCheck <= 3){
            try {
                NeoLog.i("Thread.sleep will reCheck soon########");
                // Sleeps on the calling thread, which is productHttp's worker, not the UI thread.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                NeoLog.e("Thread.sleep InterruptedException" + e.getLocalizedMessage());
            }
            productHttp();
        }else {
            productListFail(code , msg , postData1 , postData2);
        }

        // Counts the attempt after the choice, so the check uses the value before this call.
        reCheck ++ ;
    }
    /**
     * Fetches the sellable product ids on a worker thread. It needs server time; the body JSON
     * with ids, app signing values and timestamp is encrypted with the configured secret and iv,
     * and iv+secret is sealed with the public key, both sent with a plain header of op and game
     * ids. The reply data is decrypted with the same secret and iv; code 0 continues in
     * productList, 101 and 104 retry, others fail.
     */
    private void productHttp() {
        NeoLog.i("android productHttp########");

        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {

                try {
                    //此接口需要时间验证的new
                    long timeStamp = NeoUtils.getTimes(true);

                    // A zero timestamp means no server time; it counts as one retry attempt.
                    if(timeStamp == 0){
                        reproductHttp(NeoResultCode.TIME_ERROR, "productHttp timeStamp error:getTimestamp is null" , "" , "");
                        return ;
                    }
                    Map<String, Object> bodyParams = new HashMap<>();
                    bodyParams.put("opId" , Integer.valueOf(NeoData.getInstance().getOpId()) );
                    bodyParams.put("gameId" , Integer.valueOf(NeoData.getInstance().getGameId()) );
                    // Key hash and signing MD5 of the running app, computed by NeoUtils.
                    bodyParams.put("hashValue" , NeoUtils.getKeyHash(act));
                    bodyParams.put("md5Value" , NeoUtils.getSignMD5(act));
                    bodyParams.put("timestamp" , timeStamp );
                    String dataOriginal = NeoUtils.getJson(bodyParams);
                    // Line breaks are removed from every derived value so none enters the request.
                    String secret = NeoData.getInstance().getSecret().replaceAll("\r\n|\r|\n", "");
                    String iv = NeoData.getInstance().getIv().replaceAll("\r\n|\r|\n", "");

                    String data = NeoUtils.getData(dataOriginal, secret, iv).replaceAll("\r\n|\r|\n", "");
                    // The symmetric key material is sent only inside this public-key envelope.
                    String rsaKey = NeoUtils.getRSA(iv + secret, NeoData.getInstance().getPublicKey()).replaceAll("\r\n|\r|\n", "");

                    Map<String, Object> headerParams = new HashMap<>();
                    headerParams.put("opId" , Integer.valueOf(NeoData.getInstance().getOpId()) );
                    headerParams.put("gameId" , Integer.valueOf(NeoData.getInstance().getGameId()) );
                    HttpResult httpResult = new HttpResult();
                    // dataPost throws SocketTimeoutException on a timeout, which the first catch
                    // sends to a retry with TIME_OUT.
                    String resultString = httpResult.dataPost(NeoUrl.getProduct(), headerParams, data, rsaKey);
                    NeoLog.i("productHttp result:" + resultString);

                    JSONObject result = new JSONObject(resultString);
                    int code = result.getInt("code");
                    String msg = result.getString("msg");

                    // Decrypted before the code is checked, so a reply without a data field throws
                    // and goes to the generic retry.
                    String info = NeoUtils.decryptFromBase64(result.getString("data"), secret, iv).replaceAll("\r\n|\r|\n", "");
                    if (code == 0) {
                        productList(info);
                    } else if (code == 101) {
                            // Retried with the encrypted request kept for the failure log.
                            reproductHttp(code, "productHttp error code:" + code + " , msg" + msg, data, rsaKey);
                    } else if (code == 104) {
                        // Server time is requested again before retrying; the value is not used
                        // here.
                        NeoUtils.getTimes(true);
                        reproductHttp(code, "productHttp error code:" + code + " , msg" + msg, data, rsaKey);
                    } else {
                        // Any other code ends the product flow without retry.
                        productListFail(code, msg,data , rsaKey);
                    }
                } catch (SocketTimeoutException e) {
                    NeoLog.e("productHttp SocketTimeoutException:" + e.getLocalizedMessage());
                    // Timeouts and other exceptions both consume the same retry budget.
                    reproductHttp(NeoResultCode.TIME_OUT,"productHttp SocketTimeoutException:" + e.getMessage(), "" , "");
                } catch (Exception e) {
                    NeoLog.e("productHttp Exception:" + e.getLocalizedMessage());
                    reproductHttp(NeoResultCode.PRODUCTS_SERVER , "productHttp Exception:" + e.getMessage(), "" , "");
                }

            }
        });
    }

    /**
     * Same budget rule as reproductHttp, for order creation: while reCheckOrder is 3 or less it
     * sleeps a second and calls createHttp again; past that createOrderFail resets it to 0 and the
     * increment leaves 1.
     */
    private void reCreateOrderHttp(int code , String msg , String postData1 , String postData2){

        NeoLog.i("reCreateOrderHttp########");
        // Counter starts at 0 and is reset only by createOrderFail.
        if(reCheckOrder <= 3){
            try {
                NeoLog.i("Thread.sleep will reCheck soon########" + reCheckOrder);
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                NeoLog.e("Thread.sleep InterruptedException" + e.getLocalizedMessage());
            }
            createHttp();
        }else {
            createOrderFail(code , msg , postData1 , postData2);
        }

        // Counted after the choice, as in reproductHttp.
        reCheckOrder ++ ;
    }
    //创建订单
    private void createHttp() {
        // Creates the server order on a worker thread, with account, token, server, role and
        // device plus the product id, quantity and customData from mParams. Code 0 yields the
        // order id, passed to onPay on the UI thread; 118 toasts and logs out through checkLogout
        // without calling the pay callback; 101 and 104 retry.
        NeoLog.i("android createHttp########");

        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Login data must exist; a null user makes the next reads throw, which the
                    // catch turns into a retry.
                    UserInfo userInfo = LoginManager.getInstance().getUserLoginInfo(act);

                    //此接口需要时间验证的new
                    long timeStamp = NeoUtils.getTimes(false);

                    // A zero timestamp goes to reproductHttp, which re-runs the product request
                    // and spends reCheck.
                    if(timeStamp == 0){
                        reproductHttp(NeoResultCode.TIME_ERROR, "createHttp timeStamp error:getTimestamp is null", "" , "");
                        return ;
                    }

                    // Encrypted and sealed as in productHttp; the header here also carries account
                    // and server id.
                    Map<String, Object> bodyParams = new HashMap<>();
                    bodyParams.put("opId" , Integer.valueOf(NeoData.getInstance().getOpId()) );
                    bodyParams.put("gameId" , Integer.valueOf(NeoData.getInstance().getGameId()) );
                    bodyParams.put("hashValue" , NeoUtils.getKeyHash(act));
                    bodyParams.put("md5Value" , NeoUtils.getSignMD5(act));
                    bodyParams.put("account" , userInfo.getAccount());
                    bodyParams.put("token" , userInfo.getAccessToken());
                    // Server and role ids come from NeoManager's current game data.
                    bodyParams.put("serverId" , NeoManager.getInstance().getGameData().getServerId() );

                    //游戏方定义的从游戏服传递过来用于充值回调的游戏方自定义数据字段
                    bodyParams.put("customData" , mParams.get("customData"));
                    // Values are copied from the caller's params as given; missing keys go in as
                    // null.
                    bodyParams.put("quantity" , mParams.get("quantity"));
                    bodyParams.put("productId" , mParams.get("productId"));
                    bodyParams.put("roleId" , NeoManager.getInstance().getGameData().getRoleId() );

                    bodyParams.put("deviceId" , NeoUtils.getDEVICE_ID(act) );
                    bodyParams.put("timestamp" , timeStamp );
                    String dataOriginal = NeoUtils.getJson(bodyParams);
                    String secret = NeoData.getInstance().getSecret().replaceAll("\r\n|\r|\n", "");
                    String iv = NeoData.getInstance().getIv().replaceAll("\r\n|\r|\n", "");

                    // The same secret and iv decrypt the reply below.
                    String data = NeoUtils.getData(dataOriginal, secret, iv).replaceAll("\r\n|\r|\n", "");
                    String rsaKey = NeoUtils.getRSA(iv + secret, NeoData.getInstance().getPublicKey()).replaceAll("\r\n|\r|\n", "");


                    // Plain header fields sent beside the encrypted body.
                    Map<String, Object> headerParams = new HashMap<>();
                    headerParams.put("opId" , Integer.valueOf(NeoData.getInstance().getOpId()) );
                    headerParams.put("gameId" , Integer.valueOf(NeoData.getInstance().getGameId()) );
                    headerParams.put("account" , userInfo.getAccount());
                    headerParams.put("serverId" , NeoManager.getInstance().getGameData().getServerId() );


                    HttpResult httpResult = new HttpResult();
                    // The order URL comes from NeoUrl; timeouts from dataPost go to the first
                    // catch.
                    String resultString = httpResult.dataPost(NeoUrl.createOrder(), headerParams, data, rsaKey);
                    NeoLog.i("createHttp result:" + resultString);

                    JSONObject result = new JSONObject(resultString);
                    int code = result.getInt("code");
                    String msg = result.getString("msg");

                    // Decrypted before the code check, so a reply without data throws into the
                    // generic retry.
                    String info = NeoUtils.decryptFromBase64(result.getString("data"), secret, iv).replaceAll("\r\n|\r|\n", "");
                    NeoLog.i("createHttp info:" + info);

                    // Only code 0 carries a usable order id in the decrypted data.
                    if (code == 0) {
                        // A data object without orderId throws into the catch and is retried.
                        JSONObject orderJson = new JSONObject(info);
                        final String orderId = orderJson.getString("orderId");
                        // Posted to the UI thread so onPay's Handler runs on the main looper.
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onPay(orderId);
                            }
                        });
                    } else if (code == 118){
                        // Shown from the worker thread through ToastHelper.
                        ToastHelper.toast(act , "code:" + code + " ,msg:" + msg);
                        //token 失效，此时只能重新弹出登录窗口（执行登出）
                        LoginManager.getInstance().checkLogout();
                    } else if (code == 101 ) {
                            // 101 retries at once on the shared order budget.
                            reCreateOrderHttp(code, "createHttp error code:" + code + " , msg" + msg, data, rsaKey);
                    } else if (code == 104) {
                        // Server time is requested again before retrying.
                        NeoUtils.getTimes(true);
                        reCreateOrderHttp(code, "createHttp error code:" + code + " , msg" + msg, data, rsaKey);
                    } else {
                        // Other codes go to productListFail, so they reach onProductFail rather
                        // than onPayFail.
                        productListFail(code, msg, data, rsaKey);
                    }

                } catch (SocketTimeoutException e) {
                    NeoLog.e("createHttp SocketTimeoutException:" + e.getLocalizedMessage());
                    // Timeouts and other exceptions use the shared order budget with different
                    // result codes.
                    reCreateOrderHttp(NeoResultCode.TIME_OUT, "createHttp SocketTimeoutException:" + e.getMessage(), "", "");
                } catch (Exception e) {
                    NeoLog.e("createHttp Exception:" + e.getLocalizedMessage());
                    reCreateOrderHttp(NeoResultCode.PAY_FAILCREATEORDER , "createHttp Exception:" + e.getMessage(), "", "");
                }

            }
        });
    }


    /**
     * Retries the notify immediately, without the sleep the other retry helpers use, while
     * reNotify is 3 or less; past that payNotifyFail resets it to 0, the increment leaves 1, and
     * the slower retry path takes over.
     */
    private void reNotifyHttp(String orderId,String purchaseData, String dataSignnture ,  int code , String msg , String postData1 , String postData2){
        NeoLog.i("reNotifyHttp########");
        // Counter reset only by payNotifyFail.
        if(reNotify <= 3){
            notifyHttp(orderId, purchaseData, dataSignnture);
        }else {
            // Hands over to the delayed re-query path in retry.
            payNotifyFail(code , msg , postData1 , postData2);

        }

        // Counted after the choice, as in the other helpers.
        reNotify ++ ;
    }

    //支付回调通知
    private void notifyHttp(final String mOrderId,final String purchaseData, final String dataSignnture) {
        // Reports one purchase to the server on a worker thread: account and token, the order id,
        // the raw purchase JSON with its productId, the Base64 signature and a timestamp,
        // encrypted as in productHttp. Code 0 consumes the purchase and clears it from the goods
        // lists; 118 logs out; 101 retries; 128 consumes it yet still takes the failure path;
        // anything else waits and scans again.
        NeoLog.i("android notifyHttp########");

        // The parameter mOrderId hides the field inside this method, so the id sent is the one
        // passed in.
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // A null login makes the field reads throw; the generic catch then retries
                    // with PAY_RECEIPT.
                    UserInfo userInfo = LoginManager.getInstance().getUserLoginInfo(act);
                    long timeStamp = NeoUtils.getTimes(false);

                    Map<String, Object> bodyParams = new HashMap<>();
                    bodyParams.put("opId" , Integer.valueOf(NeoData.getInstance().getOpId()) );
                    bodyParams.put("gameId" , Integer.valueOf(NeoData.getInstance().getGameId()) );
                    bodyParams.put("hashValue" , NeoUtils.getKeyHash(act));
                    bodyParams.put("md5Value" , NeoUtils.getSignMD5(act));
                    bodyParams.put("account" , userInfo.getAccount());
                    bodyParams.put("token" , userInfo.getAccessToken());
                    // Fixed type 1 here; toNotify also records type "1" in the snapshot.
                    bodyParams.put("type" , 1);
                    // Sent in both body and header.
                    bodyParams.put("orderId" , mOrderId);
                    bodyParams.put("purchaseData" , purchaseData);
                    // Parsing the purchase JSON again; a missing productId throws into the generic
                    // catch.
                    bodyParams.put("productId" , new JSONObject(purchaseData).getString("productId"));
                    // Signature exactly as toNotify encoded it.
                    bodyParams.put("dataSignnture" , dataSignnture);
                    bodyParams.put("timestamp" , timeStamp );

                    String dataOriginal = NeoUtils.getJson(bodyParams);
                    String secret = NeoData.getInstance().getSecret().replaceAll("\r\n|\r|\n", "");
                    String iv = NeoData.getInstance().getIv().replaceAll("\r\n|\r|\n", "");

                    String data = NeoUtils.getData(dataOriginal, secret, iv).replaceAll("\r\n|\r|\n", "");
                    String rsaKey = NeoUtils.getRSA(iv + secret, NeoData.getInstance().getPublicKey()).replaceAll("\r\n|\r|\n", "");


                    // Plain header fields, including the order id.
                    Map<String, Object> headerParams = new HashMap<>();
                    headerParams.put("opId" , Integer.valueOf(NeoData.getInstance().getOpId()) );
                    headerParams.put("gameId" , Integer.valueOf(NeoData.getInstance().getGameId()) );
                    headerParams.put("account" , userInfo.getAccount());
                    headerParams.put("orderId" , mOrderId);

                    HttpResult httpResult = new HttpResult();
                    String resultString = httpResult.dataPost(NeoUrl.payNotifyUrl(), headerParams, data, rsaKey);
                    NeoLog.i("notifyHttp result:" + resultString);

                    JSONObject result = new JSONObject(resultString);
                    int code = result.getInt("code");
                    String msg = result.getString("msg");
                    // No reply data is decrypted here; only code and msg are read.
                    if (code == 0 ) {

                        // Token and product id are read from the original purchase JSON.
                        JSONObject info = new JSONObject(purchaseData);
                        // Runs on this worker thread; consuming triggers onPaySuccess in the
                        // consume listener.
                        payNotifySuccess(info.getString("purchaseToken") , info.getString("productId"));

                    } else if (code == 118){
                        // The purchase stays unconsumed and is reported again by a later scan
                        // after login.
                        ToastHelper.toast(act , "code:" + code + " ,msg:" + msg);
                        //token 失效，此时只能重新弹出登录窗口（执行登出）
                        LoginManager.getInstance().checkLogout();
                    } else if (code == 101) {
                        // Retries immediately with the same order, purchase data and signature.
                        reNotifyHttp(mOrderId, purchaseData, dataSignnture , code,
                                "notifyHttp error code:" + code + " , msg" + msg, data, rsaKey);

                    } else if (code == 128) {
                        // Code 128 consumes the token, so Play stops listing the purchase, and the
                        // failure is still logged and retried.
                        JSONObject info = new JSONObject(purchaseData);
                        // consumePurchase does nothing while disconnected, so the purchase may
                        // still be listed later.
                        consumePurchase(info.getString("purchaseToken"));
                        // The retry that follows re-scans purchases on the same worker thread.
                        payNotifyFail(code, msg, data, rsaKey);

                    } else {
                        // Other codes keep the purchase unconsumed for the next scan.
                        payNotifyFail(code, msg, data, rsaKey);
                    }

                } catch (SocketTimeoutException e) {
                    NeoLog.e("notifyHttp SocketTimeoutException:" + e.getLocalizedMessage());
                    // Timeout and generic exceptions both share the reNotify budget.
                    reNotifyHttp(mOrderId, purchaseData, dataSignnture , NeoResultCode.TIME_OUT,
                            "notifyHttp SocketTimeoutException:" + e.getMessage(), "", "");

                } catch (Exception e) {
                    NeoLog.e("notifyHttp Exception:" + e.getLocalizedMessage());
                    reNotifyHttp(mOrderId, purchaseData, dataSignnture , NeoResultCode.PAY_RECEIPT,
                            "notifyHttp Exception:" + e.getMessage(), "", "");
                }

            }
        });

    }

    /**
     * Waits on the calling thread, then re-scans owned purchases so unconsumed ones are reported
     * again. retryTime is increased first, so from its start of 1 the first retry runs with 2 and
     * waits 10 s, the fifth waits 30 s, and from 10 onward each waits 60 s.
     */
    private void retry(){
        NeoLog.i("pay notify Will try again soon");
        try {
            // Incremented before the checks, so the wait uses the new value.
            retryTime++;
            if(retryTime == 1 ){
                Thread.sleep(5 * 1000);
                onResume();
                NeoLog.i("NEO_GPA_NOTIFY_RETRY " + retryTime);
            }else if(retryTime < 10){
                // Wait is retryTime × 5 s: 2 gives 10 s, 9 gives 45 s.
                Thread.sleep(retryTime * 5 * 1000);
                onResume();
                NeoLog.i("NEO_GPA_NOTIFY_RETRY " + retryTime);
            }else {
                // Caps the wait at one minute.
                Thread.sleep(60 * 1000);
                onResume();
                NeoLog.i("NEO_GPA_NOTIFY_RETRY " + retryTime);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    //-----------------------------------
    private int reCancelOrder = 0 ;

    /**
     * Retries order cancelling immediately while reCancelOrder is 3 or less; past that it resets
     * to 0, logs the reason and stops, leaving 1 after the increment below. No callback is told
     * about cancel failures.
     */
    private void reCancelOrderHttp(String mOrderId, String msg){
        NeoLog.i("re reCancelOrderHttp ########");

        // Counter starts at 0 and is reset only by the else branch here.
        if(reCancelOrder <= 3){
            cancelOrder(mOrderId);
        }else {
            // Reset before the increment, so the next cancel starts at 1.
            reCancelOrder = 0 ;
            NeoLog.i("cancelOrder error msg:" + msg);

        }
        // Counted after the choice.
        reCancelOrder ++ ;
    }
    //取消订单
    private void cancelOrder(final String mOrderId ) {
        // Cancels one server order on a worker thread with the account, token and order id,
        // encrypted as in productHttp. Code 0 is only logged, 118 logs out, 101 and 104 retry
        // through reCancelOrderHttp, and anything else is only logged.
        NeoLog.i("android cancelOrder########");

        // The parameter mOrderId hides the field, so later changes to the field do not affect this
        // request.
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // A null login makes the reads below throw; the catch retries through
                    // reCancelOrderHttp.
                    UserInfo userInfo = LoginManager.getInstance().getUserLoginInfo(act);
                    //此接口需要时间验证的new
                    long timeStamp = NeoUtils.getTimes(true);

                    // A zero timestamp spends one cancel retry.
                    if(timeStamp == 0){
                        reCancelOrderHttp(mOrderId,"cancelOrder timeStamp error:getTimestamp is null");
                        return ;
                    }
                    // Body carries the order id; the header carries only op, game and account.
                    Map<String, Object> bodyParams = new HashMap<>();
                    bodyParams.put("opId" , Integer.valueOf(NeoData.getInstance().getOpId()) );
                    bodyParams.put("gameId" , Integer.valueOf(NeoData.getInstance().getGameId()) );
                    bodyParams.put("hashValue" , NeoUtils.getKeyHash(act));
                    bodyParams.put("md5Value" , NeoUtils.getSignMD5(act));
                    bodyParams.put("account" , userInfo.getAccount());
                    bodyParams.put("token" , userInfo.getAccessToken());
                    // The order to cancel, as given by the caller.
                    bodyParams.put("orderId" , mOrderId);
                    bodyParams.put("timestamp" , timeStamp );
                    String dataOriginal = NeoUtils.getJson(bodyParams);
                    String secret = NeoData.getInstance().getSecret().replaceAll("\r\n|\r|\n", "");
                    String iv = NeoData.getInstance().getIv().replaceAll("\r\n|\r|\n", "");

                    String data = NeoUtils.getData(dataOriginal, secret, iv).replaceAll("\r\n|\r|\n", "");
                    String rsaKey = NeoUtils.getRSA(iv + secret, NeoData.getInstance().getPublicKey()).replaceAll("\r\n|\r|\n", "");

                    // Plain header fields sent beside the encrypted body.
                    Map<String, Object> headerParams = new HashMap<>();
                    headerParams.put("opId" , Integer.valueOf(NeoData.getInstance().getOpId()) );
                    headerParams.put("gameId" , Integer.valueOf(NeoData.getInstance().getGameId()) );
                    headerParams.put("account" , userInfo.getAccount());

                    HttpResult httpResult = new HttpResult();
                    // The reply data field is not read here; only code and msg matter.
                    String resultString = httpResult.dataPost(NeoUrl.cancelOrder(), headerParams, data, rsaKey);
                    NeoLog.i("cancelOrder result:" + resultString);

                    JSONObject result = new JSONObject(resultString);
                    int code = result.getInt("code");
                    String msg = result.getString("msg");
                    // Success is only logged; no callback is called.
                    if (code == 0) {
                            NeoLog.i("cancel order ok !");
                    } else if (code == 118){
                        // The token is not valid for this call, so checkLogout ends the session
                        // and the order is not cancelled.
                        ToastHelper.toast(act , "code:" + code + " ,msg:" + msg);
                        //token 失效，此时只能重新弹出登录窗口（执行登出）
                        LoginManager.getInstance().checkLogout();
                    } else if (code == 101) {
                        // 101 retries immediately on the cancel budget.
                        reCancelOrderHttp(mOrderId , "cancelOrder error code:" + code + " , msg" + msg);
                    } else if (code == 104) {
                        // Server time is requested again before retrying.
                        NeoUtils.getTimes(true);                        
                        reCancelOrderHttp(mOrderId , "cancelOrder error code:" + code + " , msg" + msg);
                    } else {
                        // Other codes end the cancel without retry.
                        NeoLog.i("cancelOrder error msg:" + msg);
                    }

                } catch (SocketTimeoutException e) {
                    NeoLog.e("cancelOrder SocketTimeoutException:" + e.getLocalizedMessage());
                    // Timeouts and other exceptions both retry on the same budget.
                    reCancelOrderHttp(mOrderId , "cancelOrder SocketTimeoutException:" + e.getMessage());
                } catch (Exception e) {
                    NeoLog.e("cancelOrder Exception:" + e.getLocalizedMessage());
                    reCancelOrderHttp(mOrderId , "cancelOrder Exception:" + e.getMessage());
                }

            }
        });
    }


}
