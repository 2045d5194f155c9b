/*
 * Shows a centered 300 x 280 dp reward-claim dialog built in code from a back button, a title, a
 * divider, three text lines and a confirm button. bindClaim stores the Activity and callback on
 * the shared instance and must run first, because every view builder reads act. The confirm button
 * opens a second AlertDialog on the UI thread. Its positive button starts bindExchange, which
 * builds an encrypted request on a background thread, posts it, and reacts to the response code
 * with toasts, a logout check, or the success callback plus dismiss.
 */
package com.fenlevo.neosdk.module.bind;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlevo.neosdk.base.NeoLanguageData;
import com.fenlevo.neosdk.base.NeoUrl;
import com.fenlevo.neosdk.base.NeoUtils;
import com.fenlevo.neosdk.base.ProgressUtil;
import com.fenlevo.neosdk.base.ResUtil;
import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.base.baseutils.ThreadUtil;
import com.fenlevo.neosdk.base.baseutils.ToastHelper;
import com.fenlevo.neosdk.base.http.HttpResult;
import com.fenlevo.neosdk.callback.InitCallBack;
import com.fenlevo.neosdk.config.NeoData;
import com.fenlevo.neosdk.data.GameData;
import com.fenlevo.neosdk.module.NeoManager;
import com.fenlevo.neosdk.module.login.LoginManager;
import com.fenlevo.neosdk.module.login.SaveUserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 类描述：领取账号绑定返回提示
 */
public class BindClaimgView {

    /**
     * Single shared instance; its act, dialog and callBack fields are overwritten by each
     * bindClaim call.
     */
    private static BindClaimgView bindClaimgView;
    private Activity act;
    private Dialog dialog;

    private BindClaimgView() {

    }

    /**
     * Lazily creates the shared instance on the first call and returns that same instance
     * afterwards.
     */
    public static BindClaimgView getInstance() {

        if (bindClaimgView == null) {
            bindClaimgView = new BindClaimgView();
        }
        return bindClaimgView;
    }

    /**
     * 取消绑定弹窗
     */
    public void dismiss() {
        NeoLog.e("BindClaimgView dismiss:");
        // Closes the shared progress dialog first and then the bind dialog; any exception raised
        // while dismissing is logged and swallowed, so callers need no handling.
        try {
            ProgressUtil.getInstance().closeProgressDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {

            NeoLog.e("dismiss Exception" + e.getLocalizedMessage());
        }
    }

    /**
     * Receives onclaimRewardSuccess after a successful exchange; set by bindClaim and read later
     * from the background request.
     */
    private InitCallBack callBack;

    /**
     * 绑定弹窗
     */
    public void bindClaim(Activity context, GameData info, String trade, InitCallBack callBack) {
        // act must be set before addBindView runs, since every view builder uses it for Context
        // and display metrics.
        act = context;
        this.callBack = callBack;

        NeoLog.e("BindClaimgView show in:");
        try {
            // A dialog still on screen blocks a second one: the call returns without rebuilding
            // it, though act and callBack were already replaced above.
            if (dialog != null && dialog.isShowing()) {
                NeoLog.e("BindClaimgView Not closed, no operation！");
                return;
            }
            dialog = new Dialog(act);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The transparent window background lets the rounded white card drawn in addBindView
            // show its corners.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCancelable(true);
            addBindView(dialog, info, trade);
            dialog.show();
        } catch (Exception e) {

            NeoLog.e("BindClaimgView  Exception:" + e.getLocalizedMessage());
        }
    }

    public void addBindView(Dialog dialog, GameData gameData, String trade) {

        RelativeLayout rl = new RelativeLayout(act);
        rl.setBackground(NeoUtils.createRectangleDrawable(Color.WHITE, Color.WHITE, 0, 20f));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Converts dp to pixels; for example, at density 2.0 the card becomes 600 px wide and 560
        // px tall.
        lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, act.getResources().getDisplayMetrics());
        lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, act.getResources().getDisplayMetrics());
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // Children are placed only by top margins and horizontal centering inside the
        // RelativeLayout, so this call order sets drawing order, not vertical position.
        setBack(rl);
        setLogo(rl);
        setLine1(rl);
        setText1(rl);
        setText2(rl);
        setText3(rl);
        setToClaim(rl, gameData, trade);
        dialog.setContentView(rl, lp);
    }

    /**
     * 返回键
     */
    private void setBack(RelativeLayout rl) {

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, act.getResources().getDisplayMetrics());
        rlp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, act.getResources().getDisplayMetrics());
        rlp.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, act.getResources().getDisplayMetrics()));
        rlp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, act.getResources().getDisplayMetrics());

        TextView img = new TextView(act);
        Bitmap back = ResUtil.getBitmap(act, "fenlevo/img/back");
        Drawable drawId = new BitmapDrawable(act.getResources(), back);
        img.setBackground(drawId);
        NeoUtils.setOnTouch(img);
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The click closes the dialog only when NeoUtils.onCheck returns false for the
                // "claim" tag.
                if (!NeoUtils.onCheck("claim", act, true)) {
                    dismiss();
                }

            }
        });
        rl.addView(img, rlp);
    }

    /**
     * 弹窗标题
     */
    private void setLogo(RelativeLayout rl) {

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        rlp.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, act.getResources().getDisplayMetrics()));
        rlp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, act.getResources().getDisplayMetrics());

        TextView tv = new TextView(act);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(16);
        // String concatenation turns a missing language key into the text "null" instead of
        // throwing.
        tv.setText("" + NeoLanguageData.getInstance().getMap().get("Neo_bindneoil"));
        rl.addView(tv, rlp);
    }

    /**
     * 分割线
     */
    private void setLine1(RelativeLayout rl) {
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, act.getResources().getDisplayMetrics());
        rlp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, act.getResources().getDisplayMetrics());
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        // The top margins of 43, 50, 100, 150 and 232 dp stack the divider, texts and button down
        // the 280 dp card; the button ends at 232 + 35 = 267 dp.
        rlp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 43, act.getResources().getDisplayMetrics());
        TextView tv = new TextView(act);
        tv.setText("");
        // The divider color is resolved by resource name through ResUtil, so that color resource
        // must exist.
        tv.setBackgroundColor(act.getResources().getColor(ResUtil.getInstance(act).getIdentifier("neo_text_color", "color")));
        rl.addView(tv, rlp);
    }

    /**
     * 文本提示1
     */
    private void setText1(RelativeLayout rl) {
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2, act.getResources().getDisplayMetrics());
        rlp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, act.getResources().getDisplayMetrics());
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rlp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, act.getResources().getDisplayMetrics());
        TextView tv = new TextView(act);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(14);
        tv.setGravity(Gravity.CENTER);
        tv.setText("" + NeoLanguageData.getInstance().getMap().get("Neo_rewardtext"));
        rl.addView(tv, rlp);
    }

    /**
     * 文本提示2
     */
    private void setText2(RelativeLayout rl) {
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2, act.getResources().getDisplayMetrics());
        rlp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, act.getResources().getDisplayMetrics());
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rlp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, act.getResources().getDisplayMetrics());
        TextView tv = new TextView(act);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(15);
        tv.setGravity(Gravity.CENTER);
        // Shows the email LoginManager holds when the dialog is built; it is not refreshed while
        // the dialog stays open.
        tv.setText(LoginManager.getInstance().getEmail());
        rl.addView(tv, rlp);
    }

    /**
     * 文本提示3
     */
    private void setText3(RelativeLayout rl) {
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2, act.getResources().getDisplayMetrics());
        rlp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, act.getResources().getDisplayMetrics());
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rlp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, act.getResources().getDisplayMetrics());
        TextView tv = new TextView(act);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(14);
        tv.setGravity(Gravity.CENTER);
        tv.setText("" + NeoLanguageData.getInstance().getMap().get("Neo_rewardtext2"));
        rl.addView(tv, rlp);
    }

    /**
     * 领取按钮
     */
    private void setToClaim(RelativeLayout rl, final GameData gameData, final String trade) {
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, act.getResources().getDisplayMetrics());
        rlp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, act.getResources().getDisplayMetrics());
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rlp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 232, act.getResources().getDisplayMetrics());
        Button claimNow = new Button(act);
        NeoUtils.setOnTouch(claimNow);
        claimNow.setPadding(0, 0, 0, 0);
        claimNow.setTextColor(Color.WHITE);
        claimNow.setText("" + NeoLanguageData.getInstance().getMap().get("Neo_sure"));
        claimNow.setAllCaps(false);
        claimNow.setBackground(NeoUtils.createRectangleDrawable(act.getResources().getColor(ResUtil.getInstance(act).getIdentifier("colorMediumSeaGreen", "color")), Color.WHITE, 0, 10f));
        claimNow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The confirmation opens only when onCheck returns false for the "toBind" tag.
                if (!NeoUtils.onCheck("toBind", act, true)) {
                    checkOpenBrowser(act, gameData, trade);
                }

            }
        });
        rl.addView(claimNow, rlp);
    }
    /**
     * The builder and the shown dialog are kept, so a second confirmation is not stacked while the
     * first is still visible.
     */
    AlertDialog.Builder bindDialog;
    private AlertDialog bindShown;

    /**
     * 再次提醒是否需要绑定
     */
    public void checkOpenBrowser(final Activity act, final GameData gameData, final String trade) {
        // The AlertDialog is built and shown on the UI thread, so this work is posted there.
        ThreadUtil.runInUiThread(new Runnable() {
            @Override
            public void run() {
                if (bindShown == null || !bindShown.isShowing()) {
                    // The confirmation uses the Context from NeoManager and a style looked up by
                    // name, not the Activity passed in.
                    int style = ResUtil.getInstance(NeoManager.getInstance().getContext()).getIdentifier("neoDialog", "style");
                    bindDialog = new AlertDialog.Builder(NeoManager.getInstance().getContext(), style);
                    bindShown = bindDialog.setTitle("")
                            .setMessage("" + NeoLanguageData.getInstance().getMap().get("Neo_rewardtext3"))
                            .setNegativeButton("" + NeoLanguageData.getInstance().getMap().get("Neo_rewardtext4"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("" + NeoLanguageData.getInstance().getMap().get("Neo_rewardtext5"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Starts the network exchange and then closes the
                                    // confirmation; the bind dialog itself stays open until the
                                    // response is handled.
                                    bindExchange(act, gameData, trade);
                                    dialog.dismiss();
                                }
                            })
                            .show();

                }
            }
        });

    }

    /**
     * 调用领取接口
     */
    public void bindExchange(final Activity act, final GameData gameData, final String trade) {
        // Network and crypto work run off the UI thread; results reach the user through toasts and
        // runOnUiThread.
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // The account and token come from the stored user info; getUserInfo is called
                    // once for each key.
                    String account = (String) SaveUserInfo.getInstance().getUserInfo(act).get("account");
                    String accessToken = (String) SaveUserInfo.getInstance().getUserInfo(act).get("accessToken");
                    long times = NeoUtils.getTimes(false);

                    HashMap<String, Object> requestData = new HashMap<>();
                    // These fields are serialized to JSON and encrypted; only opId and gameId are
                    // also sent as plain params.
                    requestData.put("opId", NeoData.getInstance().getOpId());
                    requestData.put("gameId", NeoData.getInstance().getGameId());
                    requestData.put("account", account);
                    requestData.put("token", accessToken);
                    requestData.put("pathId", trade);
                    requestData.put("serverId", gameData.getServerId());
                    requestData.put("roleId", gameData.getRoleId());
                    requestData.put("hashValue", NeoUtils.getKeyHash(act));
                    requestData.put("md5Value", NeoUtils.getSignMD5(act));
                    requestData.put("deviceId", NeoUtils.getDEVICE_ID(act));
                    requestData.put("timestamp", times);

                    String product = NeoUtils.getJson(requestData);

                    // Line breaks are stripped from the key, the IV, the ciphertext and the RSA
                    // output, so each one is sent as a single line.
                    String secret = NeoData.getInstance().getSecret().replaceAll("\r\n|\r|\n", "");
                    String iv = NeoData.getInstance().getIv().replaceAll("\r\n|\r|\n", "");
                    String mem_data = NeoUtils.getData(product, secret, iv).replaceAll("\r\n|\r|\n", "");
                    // The IV followed by the secret is RSA-encrypted with the configured public
                    // key and sent alongside mem_data.
                    String sz = NeoUtils.getRSA(iv + secret, NeoData.getInstance().getPublicKey()).replaceAll("\r\n|\r|\n", "");

                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("opId", NeoData.getInstance().getOpId());
                    params.put("gameId", NeoData.getInstance().getGameId());

                    HttpResult hResult = new HttpResult();
                    // Passes the plain params, the encrypted body and the encrypted key to
                    // dataPost for the exchange URL; the returned text is parsed below.
                    String result = hResult.dataPost(NeoUrl.bindExchangeUrl(), params, mem_data, sz);
                    NeoLog.i("bindExchangeUrl  result：" + result);
                    try {
                        // The response must contain code, msg and type; if any is missing, the
                        // parse throws, the error is logged, and no branch runs.
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        final String msg = jsonObject.getString("msg");
                        int type = jsonObject.getInt("type");
                        if (code == 0) {//成功
                            NeoLog.i("bindExchangeUrl ：" + msg);
                            // The success callback and dismiss run on the UI thread because this
                            // code is on a background thread.
                            act.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onclaimRewardSuccess();
                                    dismiss();
                                }
                            });

                        } else if (code == 139) {
                            // For code 139 the server message is shown and the dialog is closed.
                            ToastHelper.toast(act, msg);
                            dismiss();


                        } else if (code == 104) {
                            // For code 104, NeoUtils.getTimes(true) is called and the dialog stays
                            // open; the message is shown only when type is 1.
                            NeoUtils.getTimes(true);

                            if (type == 1) {
                                ToastHelper.toast(act, "msg:" + msg);
                            }
                        } else if (code == 118) {
                            // For code 118, both the code and the message are shown, and then
                            // LoginManager.checkLogout is invoked.
                            ToastHelper.toast(act, "code:" + code + " ,msg:" + msg);
                            LoginManager.getInstance().checkLogout();

                        } else {
                            // Any other code leaves the dialog open and shows the message only
                            // when type is 1; for example, a code of 200 with type 0 shows
                            // nothing.
                            if (type == 1) {
                                ToastHelper.toast(act, "msg:" + msg);
                            }

                        }
                    } catch (Exception e) {
                        NeoLog.e("JSONObject  error：" + e.getLocalizedMessage());
                    }
                } catch (Exception e) {
                    // Failures while reading user info, encrypting or posting are only logged; the
                    // user sees no message.
                    NeoLog.e("Exception:" + e.getLocalizedMessage());
                }
            }
        });
    }
}
