/*
 * Shows a modal dialog that asks for an email and password to upgrade the current account, then
 * sends them to the server. toUpgrade creates the Dialog, and upView fills it with a fixed 300 by
 * 280 dp RelativeLayout whose children are placed by absolute top margins. The confirm button
 * checks the input and then calls upgradeHttp. On a worker thread, upgradeHttp encrypts a JSON
 * payload with NeoData's key and iv, wraps both with RSA, posts it and acts on the response code.
 * Some codes, timeouts and exceptions go through reUpgradeHttp, which waits, retries within the
 * bounds of the shared reCheck counter, and otherwise shows a toast.
 */
package com.fenlevo.neosdk.module.loginview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlevo.neosdk.base.NeoLanguageData;
import com.fenlevo.neosdk.base.NeoResultCode;
import com.fenlevo.neosdk.base.NeoUrl;
import com.fenlevo.neosdk.base.NeoUtils;
import com.fenlevo.neosdk.base.ProgressUtil;
import com.fenlevo.neosdk.base.ResUtil;
import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.base.baseutils.ThreadUtil;
import com.fenlevo.neosdk.base.baseutils.ToastHelper;
import com.fenlevo.neosdk.base.http.HttpResult;
import com.fenlevo.neosdk.config.NeoData;
import com.fenlevo.neosdk.config.SDKData;
import com.fenlevo.neosdk.module.NeoManager;
import com.fenlevo.neosdk.module.login.LoginManager;
import com.fenlevo.neosdk.module.login.UpgradeManager;
import com.fenlevo.neosdk.module.login.UserInfo;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONObject;

public class NeoUpGradeView {

    /**
     * Created on the first getInstance call. No code here resets it, so the same instance keeps
     * every field below across dialogs.
     */
    private static NeoUpGradeView neoView;
    /**
     * The most recently built dialog. toUpgrade reads it to refuse to open a second one while this
     * one is showing.
     */
    private Dialog dialog;
    /**
     * Activity passed to the latest toUpgrade call; it is used for every view, resource lookup,
     * toast and device-specific request parameter, including those sent from the worker thread.
     */
    private Activity act;
    /**
     * Set from the edited input only after the button's checks pass.
     */
    private String userId;
    private String passWords;
    /**
     * Both EditTexts are recreated on each upView. setShowPassWord and the button handler read
     * them, so setPassWord must run before setShowPassWord.
     */
    EditText userName;
    EditText passWord;
    /**
     * True while the password is shown as plain text; setShowPassWord resets it to false each time
     * the dialog is built.
     */
    private boolean isShowU =false;
    /**
     * Retry counter shared by all requests. reUpgradeHttp retries while it is 0 through 3, so one
     * submit gets at most 4 retries (5 attempts) before the error toast; it is set back to 0 on
     * success or after giving up.
     */
    private int reCheck = 0;

    private NeoUpGradeView() {
    }

    public static NeoUpGradeView getInstance() {
        if (null == neoView) {
            neoView = new NeoUpGradeView();
        }
        return neoView;
    }

    /**
     * Called by the back icon. It also closes the shared progress dialog, and any exception is
     * only logged.
     */
    public void dismiss() {
        NeoLog.e("BindDialogView dismiss:");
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
     * A visible dialog blocks a new one; otherwise a fresh Dialog is built every time, so no views
     * from earlier runs are reused.
     */
    public void toUpgrade(Activity activity) {
        act = activity;
        NeoLog.e("BindDialogView login:");
        try {

            if (dialog != null && dialog.isShowing()) {
                NeoLog.e("BindDialogView Not closed, no operation！");
                return;
            } else {
                dialog = new Dialog(act);
            }
            // requestWindowFeature must come before content is added, so it has to run before
            // upView calls setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets only the rounded white drawable of the layout
            // show.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Not cancelable by back press or outside touch; the back icon's dismiss is the way
            // out.
            dialog.setCancelable(false);
            upView(dialog);
            NeoUtils.logOnClick("dc_neo_sdk_upgrade_pop", 0);
            dialog.show();
        } catch (Exception e) {
            NeoLog.e("BindDialogView login Exception:" + e.getLocalizedMessage());
        }
    }


    /**
     * Children are added in drawing order, so later ones sit on top. The eye icon from
     * setShowPassWord comes last and overlaps the right end of the password field. The field spans
     * 20 to 280 dp across the 300 dp layout, and the icon spans 250 to 270 dp. The field's height
     * runs from 99 to 136 dp, so the 20 dp icon at a top of 108 is about centered ((37 - 20) / 2 =
     * 8.5).
     */
    public void upView(Dialog dialog) {
        RelativeLayout layout = new RelativeLayout(act);
        layout.setBackground(NeoUtils.createRectangleDrawable(Color.WHITE,Color.WHITE,0,20));

        // These params go to setContentView, so the dialog content is 300 dp wide and 280 dp high,
        // centered in the window.
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((RelativeLayout.LayoutParams) layoutParams).height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, act.getResources().getDisplayMetrics());
        ((RelativeLayout.LayoutParams) layoutParams).width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, act.getResources().getDisplayMetrics());

        ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        setBack(layout);
        setLogo(layout);
        setLine1(layout);
        setUser(layout);
        setPassWord(layout);
        setUpgradeBtn(layout);
        setLayout(layout);
        setShowPassWord(layout);

        dialog.setContentView(layout, layoutParams);
    }


    /**
     * A 20 by 20 dp icon at a 20 dp start margin and 20 dp top margin that closes the dialog.
     */
    private void setBack(RelativeLayout layout) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, act.getResources().getDisplayMetrics());
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, act.getResources().getDisplayMetrics());
        layoutParams.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, act.getResources().getDisplayMetrics()));
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, act.getResources().getDisplayMetrics());

        TextView view = new TextView(act);
        view.setBackground(new BitmapDrawable(act.getResources(), ResUtil.getBitmap(act, "fenlevo/img/back")));
        NeoUtils.setOnTouch(view,true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(view, layoutParams);
    }

    /**
     * The title starts at 40 dp, just right of the back icon (20 dp margin plus 20 dp width).
     */
    private void setLogo(RelativeLayout layout) {

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, act.getResources().getDisplayMetrics()));
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, act.getResources().getDisplayMetrics());

        TextView view = new TextView(act);
        view.setTextColor(Color.BLACK);
        view.setTextSize(16);
        // Appending "" turns a missing language key into the text "null" instead of passing null
        // to setText.
        view.setText(NeoLanguageData.getInstance().getMap().get("Neo_update_title")+"");
        layout.addView(view, layoutParams);
    }




    /**
     * A 1 dp high, 260 dp wide rule at 43 dp that divides the header from the input fields.
     */
    private void setLine1(RelativeLayout layout) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, act.getResources().getDisplayMetrics());
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, act.getResources().getDisplayMetrics());

        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 43, act.getResources().getDisplayMetrics());

        TextView view = new TextView(act);
        view.setText("");
        // The color is looked up by resource name at run time through ResUtil.
        view.setBackgroundColor(act.getResources().getColor(ResUtil.getInstance(act).getIdentifier("neo_text_color", "color")));
        layout.addView(view, layoutParams);
    }
    /**
     * Email field, 37 dp high at a top margin of 53 dp, so it ends at 90 dp, above the password
     * field at 99 dp.
     */
    private void setUser(RelativeLayout layout) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37, act.getResources().getDisplayMetrics());
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, act.getResources().getDisplayMetrics());

        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 53, act.getResources().getDisplayMetrics());

        userName = new EditText(act);
        NeoUtils.setZifu(userName);
        userName.setTextSize(12);
        userName.setTextColor(Color.BLACK);
        // The two leading spaces indent the hint away from the field's left edge.
        userName.setHint("  "+NeoLanguageData.getInstance().getMap().get("Neo_login_email"));
        userName.setBackground(NeoUtils.createRectangleDrawable(act.getResources().getColor(ResUtil.getInstance(act).getIdentifier("neo_backgroud_color", "color")), Color.WHITE, 0, 5));
        userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {  // 此处为得到焦点时的处理内容
                    NeoLog.i("userName Got the focus。。。。。。");
                } else {  // 此处为失去焦点时的处理内容
                    NeoLog.i("userName Lost focus。。。。。。");
                }
            }
        });
        // Keeps the soft keyboard out of full-screen extract mode, for example in landscape, so
        // the dialog stays visible while typing.
        userName.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        userName.setSingleLine();
        layout.addView(userName, layoutParams);
    }

    /**
     * Password field, masked from the start by PasswordTransformationMethod.
     */
    private void setPassWord(RelativeLayout layout) {

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37, act.getResources().getDisplayMetrics());
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, act.getResources().getDisplayMetrics());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 99, act.getResources().getDisplayMetrics());
        passWord = new EditText(act);
        NeoUtils.setZifu(passWord);
        passWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passWord.setTextSize(12);
        passWord.setTextColor(Color.BLACK);
        passWord.setHint("  "+ NeoLanguageData.getInstance().getMap().get("Neo_login_password"));

        passWord.setBackground(NeoUtils.createRectangleDrawable(act.getResources().getColor(ResUtil.getInstance(act).getIdentifier("neo_backgroud_color", "color")), Color.WHITE, 0, 5));

        passWord.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        passWord.setSingleLine();
        layout.addView(passWord, layoutParams);
    }



    /**
     * The eye icon starts in the masked state on each build, whatever state the last dialog was
     * left in. The click handler then switches between HideReturnsTransformationMethod (plain
     * text) and PasswordTransformationMethod, and swaps the icon bitmap to match.
     */
    private void setShowPassWord(RelativeLayout layout) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, act.getResources().getDisplayMetrics());
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, act.getResources().getDisplayMetrics());
        layoutParams.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, act.getResources().getDisplayMetrics()));
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 108, act.getResources().getDisplayMetrics());
        TextView showPassWord = new TextView(act);
        showPassWord.setBackground(new BitmapDrawable(act.getResources(), ResUtil.getBitmap(act, "fenlevo/img/show_view_off")));
        isShowU = false;
        passWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
        showPassWord.setBackground(new BitmapDrawable(act.getResources(), ResUtil.getBitmap(act, "fenlevo/img/show_view_off")));
        showPassWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads and flips the shared isShowU, so the icon and the mask stay in step only
                // while this is the sole place that changes them.
                if( !isShowU){
                    isShowU =true;
                    passWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPassWord.setBackground(new BitmapDrawable(act.getResources(), ResUtil.getBitmap(act, "fenlevo/img/show_view")));
                }else{
                    isShowU =false;
                    passWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPassWord.setBackground(new BitmapDrawable(act.getResources(), ResUtil.getBitmap(act, "fenlevo/img/show_view_off")));
                }

            }
        });

        layout.addView(showPassWord, layoutParams);
    }

    /**
     * Vertical LinearLayout at 141 dp, under the password field, holding the explanatory text from
     * setText1. Its height wraps that text.
     */
    private void setLayout(RelativeLayout layout) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, act.getResources().getDisplayMetrics());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 141, act.getResources().getDisplayMetrics());

        LinearLayout layout1 = new LinearLayout(act);
        layout1.setBackground(NeoUtils.createRectangleDrawable(Color.WHITE,Color.WHITE,0,20));
        layout1.setOrientation(LinearLayout.VERTICAL);

        setText1(layout1);
        layout.addView(layout1, layoutParams);

    }

    /**
     * A single 11 sp line of explanatory text from the language map, indented by two spaces.
     */
    private void setText1(LinearLayout layout) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView view = new TextView(act);
        view.setTextColor(Color.BLACK);
        view.setTextSize(11);
        view.setText("  " + NeoLanguageData.getInstance().getMap().get("Neo_updateaccount_text"));
        layout.addView(view, layoutParams);
    }

    /**
     * Confirm button at a top margin of 225 dp; with a 37 dp height it ends at 262 dp, inside the
     * 280 dp content.
     */
    private void setUpgradeBtn(RelativeLayout layout) {

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37, act.getResources().getDisplayMetrics());
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, act.getResources().getDisplayMetrics());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 225, act.getResources().getDisplayMetrics());
        Button button = new Button(act);
        NeoUtils.setOnTouch(button);
        button.setPadding(0, 0, 0, 0);
        button.setTextColor(Color.WHITE);
        button.setText(NeoLanguageData.getInstance().getMap().get("Neo_sure") + "");
        button.setAllCaps(false);
        button.setBackground(NeoUtils.createRectangleDrawable(act.getResources().getColor(ResUtil.getInstance(act).getIdentifier("colorMediumSeaGreen", "color")), Color.WHITE, 0, 10));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler goes on only when NeoUtils.onCheck returns false for this key and
                // activity.
                if (!NeoUtils.onCheck("toUpgrade", act, true)) {

                    userId = userName.getText().toString().trim().replaceAll(" ", "");
                    passWords = passWord.getText().toString().trim().replaceAll(" ", "");
                    // Checks run in order: empty, then email format, then the two password checks.
                    // The first one that fails shows its message and stops the submit.
                    if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(passWords)) {
                        ToastHelper.toast(act, NeoLanguageData.getInstance().getMap().get("Neo_account_null") + "");
                        return;
                    } else {
                        if (!NeoUtils.isEmail(userId)) {
                            ToastHelper.toast(act, NeoLanguageData.getInstance().getMap().get("Neo_not_neEmail") + "");
                            return;
                        } else if (NeoUtils.checkPasswordlength(passWords) || NeoUtils.checkPasswordditto(passWords)) {
                            act.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(act, NeoLanguageData.getInstance().getMap().get("Neo_password_ditto") + "", Toast.LENGTH_LONG).show();
                                }
                            });
                            return;
                        }
                        NeoLog.i("neo sign up:" + userId);
                        NeoUtils.logOnClick("dc_neo_sdk_upgrade_botten", 0);
                        try {
                            // The cleaned values are stored in SDKData's snap map before the
                            // request starts.
                            SDKData.getInstance().setSnapMap("userName", userId);
                            SDKData.getInstance().setSnapMap("passWord", passWords);
                            // Returns at once; the request and its response handling run on a
                            // worker thread.
                            upgradeHttp(userId, passWords);
                        } catch (Exception e) {
                            NeoLog.i("neo sign is Exception:" + e.getLocalizedMessage());
                        }
                    }

                }

            }
        });

        layout.addView(button, layoutParams);
    }

    /**
     * Runs on the worker thread of the failed attempt. It sleeps 1000 ms there and then calls
     * upgradeHttp, which schedules a new worker task. After four retries (reCheck goes 1, 2, 3,
     * 4), the next call takes the else branch: it resets the counter and shows the code and
     * message.
     */
    private void reUpgradeHttp(final String username,final String password,int code,String msg,String data,String key){
        NeoLog.i("reUpgradeHttp########");
        if(reCheck<=3) {
            reCheck++;
            try {
                NeoLog.i("Thread.sleep will reCheck soon########");
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                NeoLog.e("Thread.sleep InterruptedException" + e.getLocalizedMessage());
            }
            upgradeHttp(username, password);
        }else{
            reCheck = 0;
            // The toast shows the code and the message text passed in by the caller.
            ToastHelper.toast(act,"code:"+code+" , msg"+msg);
        }
    }


    /**
     * Sends the encrypted account upgrade request on a worker thread and retries on transient errors.
     */
    public void upgradeHttp(final String username,final String password) {
        NeoLog.i("android upgradeHttp########");
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Login info of the current user; its account and access token go into the
                    // encrypted payload.
                    UserInfo userInfo = LoginManager.getInstance().getUserLoginInfo(act);
                    long timeStamp = NeoUtils.getTimes(true);
                    // A timestamp of 0 is treated as a failed request and goes through the same
                    // retry path as server errors.
                    if(timeStamp==0){
                        reUpgradeHttp(username, password,NeoResultCode.UPGRADE_FAILED,"upgradeHttp timeStamp error:getTimestamp is null","","");
                        return;
                    }
                    // The inner payload holds the credentials, token, device id and signing
                    // hashes; it is sent only in encrypted form.
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("opId", NeoData.getInstance().getOpId());
                    params.put("gameId", NeoData.getInstance().getGameId());
                    params.put("hashValue", NeoUtils.getKeyHash(act));
                    params.put("md5Value", NeoUtils.getSignMD5(act));
                    params.put("sdkVersion", NeoData.getInstance().getSdkVersion());
                    params.put("sdkResourceVersion", NeoData.getInstance().getSdkResourceVersion());
                    params.put("account", userInfo.getAccount());
                    params.put("token", userInfo.getAccessToken());
                    params.put("username", username);
                    params.put("password", password);
                    params.put("serverId", NeoManager.getInstance().getGameData().getServerId());
                    params.put("roleId", NeoManager.getInstance().getGameData().getRoleId());
                    params.put("roleName", NeoManager.getInstance().getGameData().getRoleName());
                    params.put("deviceId", NeoUtils.getDEVICE_ID(act));
                    params.put("timestamp", timeStamp);
                    String postData = NeoUtils.getJson(params);
                    // Line breaks are removed from the key, the iv and each encoded result, so
                    // every value is a single line when used or sent.
                    String encryptStr = NeoData.getInstance().getSecret().replaceAll("\r\n|\r|\n", "");
                    String iv = NeoData.getInstance().getIv().replaceAll("\r\n|\r|\n", "");
                    // The JSON payload is encrypted with the key and iv from NeoData.
                    String httpData = NeoUtils.getData(postData, encryptStr, iv).replaceAll("\r\n|\r|\n", "");
                    // RSA with NeoData's public key encrypts the iv followed by the key, so
                    // httpKey carries both in one value.
                    String httpKey = NeoUtils.getRSA(iv+encryptStr, NeoData.getInstance().getPublicKey()).replaceAll("\r\n|\r|\n", "");

                    // Plain request fields, a subset of the payload without the password, token,
                    // device id or hashes.
                    HashMap<String, Object> httpParams = new HashMap<>();
                    httpParams.put("opId", NeoData.getInstance().getOpId());
                    httpParams.put("gameId", NeoData.getInstance().getGameId());
                    httpParams.put("sdkVersion", NeoData.getInstance().getSdkVersion());
                    httpParams.put("sdkResourceVersion", NeoData.getInstance().getSdkResourceVersion());
                    httpParams.put("account", userInfo.getAccount());
                    httpParams.put("username", username);
                    httpParams.put("serverId", NeoManager.getInstance().getGameData().getServerId());
                    httpParams.put("roleId", NeoManager.getInstance().getGameData().getRoleId());
                    httpParams.put("roleName", NeoManager.getInstance().getGameData().getRoleName());
                    HttpResult httpHelper = new HttpResult();
                    // Posts the plain fields along with the encrypted data and the wrapped key,
                    // and returns the raw response body.
                    String result = httpHelper.dataPost(NeoUrl.upgrade(), httpParams, httpData, httpKey);
                    NeoLog.i("upgradeHttp result:" + result);


                    // A body that is not JSON, or lacks code, type or msg, makes the org.json
                    // getters throw. The generic catch below sends that case to reUpgradeHttp as
                    // an upgrade failure.
                    JSONObject jsonObj = new JSONObject(result);
                    int code = jsonObj.getInt("code");
                    int type = jsonObj.getInt("type");
                    String msg = jsonObj.getString("msg");
                    // Code 0 resets the retry counter, shows a toast only when type is 1, and then
                    // calls UpgradeManager.upgradeSuccess.
                    if (code == 0) {
                        reCheck = 0;
                        if(type ==1) {
                            ToastHelper.toast(act,"upgrade "+msg);
                        }
                        UpgradeManager.getInstance().upgradeSuccess();
                    }else if(code ==101){
                        reUpgradeHttp(username,password,code,"upgradeHttp error code:"+code+" , msg"+msg,httpData,httpKey);
                    }else if(code ==104){
                        NeoUtils.getTimes(true);
                        reUpgradeHttp(username, password,code,"upgradeHttp error code:"+code+" , msg"+msg,httpData,httpKey);

                    }else if(code ==118){
                        ToastHelper.toast(act,"code:"+code+" ,msg:"+msg);
                        LoginManager.getInstance().checkLogout();
                    }else{
                        // Any other code is not retried, and the message is shown only when type
                        // is 1.
                        if(type ==1) {
                            ToastHelper.toast(act, "code:" + code + " , msg" + msg);
                        }
                    }

                } catch (SocketTimeoutException e) {
                    NeoLog.e("upgradeHttp SocketTimeoutException:" + e.getLocalizedMessage());
                    reUpgradeHttp(username, password,NeoResultCode.TIME_OUT,"upgradeHttp SocketTimeoutException:"+e.getMessage(),"","");
                } catch (Exception e) {
                    NeoLog.e("upgradeHttp Exception:" + e.getLocalizedMessage());
                    reUpgradeHttp(username, password,NeoResultCode.UPGRADE_FAILED,"upgradeHttp Exception:"+e.getMessage(),"","");
                }
            }
        });
    }
}
