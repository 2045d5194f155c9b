/*
 * Builds the forgot-password form inside a caller-supplied Dialog and sends a reset request for
 * the entered email. The shared singleton keeps the last Activity in `act`, and `act` must be set
 * by forgotView before any setX helper runs. forgotView makes a 300x280 dp white card, then each
 * helper adds one absolutely placed child by top margin. The confirm handler reads the email from
 * the shared `userName` field, builds a request on a worker thread and posts it through
 * HttpResult. On success it swaps the card for the login view, the same swap the back arrow makes.
 */
package com.fenlevo.neosdk.module.loginview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.fenlevo.neosdk.callback.LVCallback;
import com.fenlevo.neosdk.config.NeoData;

import java.util.HashMap;

import org.json.JSONObject;

public class NeoForGotView {
    /**
     * Lazily created singleton; not synchronized, so it relies on getInstance being called from
     * one thread.
     */
    private static NeoForGotView neoView;
    /**
     * Replaced on every forgotView call, so the helpers and any click handlers created later all
     * use the most recent Activity.
     */
    private Activity act;
    /**
     * Assigned by setUser and read by the confirm click handler, which can only fire after setUser
     * has run inside the same forgotView call.
     */
    EditText userName;


    public static NeoForGotView getInstance() {
        if (neoView == null) {
            neoView = new NeoForGotView();
        }
        return neoView;
    }

    private NeoForGotView() {

    }

    /**
     * Each call builds a fresh view tree and replaces the dialog's content, so nothing from an
     * earlier form survives.
     */
    public void forgotView(final Activity act, final Dialog dialog) {
        this.act = act;
        final RelativeLayout relativeLayout = new RelativeLayout(this.act);
        relativeLayout.setBackground(NeoUtils.createRectangleDrawable(0xffffffff, 0xffffffff, 0, 20));

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The card is 280 dp tall and 300 dp wide, converted to pixels for this display. Children
        // below are placed with top margins that fit inside that height.
        layoutParams1.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, this.act.getResources().getDisplayMetrics());
        layoutParams1.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, this.act.getResources().getDisplayMetrics());
        layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);


        // None of the children uses rules relative to a sibling, so this order only sets which
        // view draws on top.
        setBack(relativeLayout, dialog);
        setLogo(relativeLayout);
        setLine1(relativeLayout);
        setUser(relativeLayout);
        setSignUp(relativeLayout, dialog);
        setText(relativeLayout);

        dialog.setContentView(relativeLayout, layoutParams1);

    }

    private void setBack(final RelativeLayout relativeLayout, final Dialog dialog) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, act.getResources().getDisplayMetrics());
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, act.getResources().getDisplayMetrics());
        layoutParams.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, act.getResources().getDisplayMetrics()));
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, act.getResources().getDisplayMetrics());
        TextView textView = new TextView(act);
        // The back arrow is the view's background bitmap, loaded by path through ResUtil, so the
        // 20x20 dp size above stretches it.
        textView.setBackground(new BitmapDrawable(act.getResources(), ResUtil.getBitmap(act,"fenlevo/img/back")));
        NeoUtils.setOnTouch(textView, true);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler only acts when NeoUtils.onCheck returns false for the "forgotback"
                // tag.
                if(!NeoUtils.onCheck("forgotback",act,true)){
                    // The form is hidden rather than removed, then the login view is put into the
                    // same dialog.
                    relativeLayout.setVisibility(View.GONE);
                    NeoViewLogin.getInstance().addNeoView(act, dialog);}
            }
        });

        relativeLayout.addView(textView, layoutParams);

    }

    private void setLogo(final RelativeLayout relativeLayout) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, act.getResources().getDisplayMetrics()));
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, act.getResources().getDisplayMetrics());
        TextView textView = new TextView(act);
        textView.setTextColor(0xff000000);
        textView.setTextSize(16);
        // Concatenating with an empty string turns a missing language key into the text "null"
        // instead of passing null to setText.
        textView.setText(NeoLanguageData.getInstance().getMap().get("Neo_forgot_password") + "");
        relativeLayout.addView(textView, layoutParams);
    }

    private void setUser(final RelativeLayout relativeLayout) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37, act.getResources().getDisplayMetrics());
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, act.getResources().getDisplayMetrics());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The field starts 53 dp down and is 37 dp high, so it ends at 90 dp, just above the hint
        // text at 95 dp.
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 53, act.getResources().getDisplayMetrics());


        userName = new EditText(act);
        userName.setTextSize(12);
        // NeoUtils.setZifu is applied before the colour and hint are set.
        NeoUtils.setZifu(userName);
        userName.setTextColor(0xff000000);
        // The two leading spaces give the hint some left padding inside the rounded box.
        userName.setHint("  " + NeoLanguageData.getInstance().getMap().get("Neo_login_email"));
        // The fill colour comes from the colour resource named "neo_backgroud_color", looked up by
        // name at runtime through ResUtil.
        userName.setBackground(NeoUtils.createRectangleDrawable(act.getResources().getColor(ResUtil.getInstance(act).getIdentifier("neo_backgroud_color", "color")), 0xffffffff, 0, 5));

        relativeLayout.addView(userName, layoutParams);

    }

    private void setLine1(final RelativeLayout relativeLayout) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, act.getResources().getDisplayMetrics());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // A 260 dp wide, centred text block starting at 95 dp. Its height wraps, so long
        // translations grow toward the button at 215 dp.
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95, act.getResources().getDisplayMetrics());
        TextView textView = new TextView(act);
        textView.setText(NeoLanguageData.getInstance().getMap().get("Neo_forgot_text") + "");
        relativeLayout.addView(textView, layoutParams);
    }

    private void setText(final RelativeLayout relativeLayout) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, act.getResources().getDisplayMetrics()));
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, act.getResources().getDisplayMetrics());
        TextView textView = new TextView(act);
        textView.setTextColor(0xff000000);
        textView.setTextSize(16);
        textView.setText(NeoLanguageData.getInstance().getMap().get("Neo_forgot_password") + "");
        relativeLayout.addView(textView, layoutParams);
    }

    private void setSignUp(final RelativeLayout relativeLayout, final Dialog dialog) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37, act.getResources().getDisplayMetrics());
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, act.getResources().getDisplayMetrics());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The button starts 215 dp down and is 37 dp high, so it ends at 252 dp inside the 280 dp
        // card.
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 215, act.getResources().getDisplayMetrics());
        Button button = new Button(act);
        NeoUtils.setOnTouch(button);
        button.setPadding(0, 0, 0, 0);
        button.setAllCaps(false);
        button.setTextColor(0xffffffff);
        button.setText(NeoLanguageData.getInstance().getMap().get("Neo_confirm") + "");
        button.setBackground(NeoUtils.createRectangleDrawable(act.getResources().getColor(ResUtil.getInstance(act).getIdentifier("colorMediumSeaGreen", "color")), 0xffffffff, 0, 10));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is only made when NeoUtils.onCheck returns false for the "forgotok"
                // tag.
                if(!NeoUtils.onCheck("forgotok",act,true)){
                String user = userName.getText().toString().trim().replaceAll(" ","");

                if (!NeoUtils.isEmail(user)) {
                    ToastHelper.toast(act, NeoLanguageData.getInstance().getMap().get("Neo_not_neEmail") + "");
                    return;
                }
                // Opened on the UI thread before work moves to the background thread. Every return
                // path below closes it again.
                ProgressUtil.getInstance().openProgressDialog(act);

                // Building the keys and posting run off the main thread; the view change on
                // success is posted back with runOnUiThread.
                ThreadUtil.runInSubThread(new Runnable() {
                    public void run() {
                        long time = NeoUtils.getTimes(false);
                        // When NeoUtils.getTimes(false) gives a value below 100, the request is
                        // abandoned and only the progress dialog is closed.
                        if (time < 100) {
                            ProgressUtil.getInstance().closeProgressDialog();
                            return;
                        }
                        try {
                            NeoLog.i("goto forgot password:");
                            // The full payload carries device and signing values plus the
                            // timestamp, which the plain map below leaves out.
                            HashMap<String, Object> map1 = new HashMap<>();
                            map1.put("sdkVersion", NeoData.getInstance().getSdkVersion());
                            map1.put("sdkResourceVersion", NeoData.getInstance().getSdkResourceVersion());
                            map1.put("opId", NeoData.getInstance().getOpId());
                            map1.put("gameId", NeoData.getInstance().getGameId());
                            map1.put("username", user);
                            map1.put("hashValue", NeoUtils.getKeyHash(act));
                            map1.put("md5Value", NeoUtils.getSignMD5(act));
                            map1.put("deviceId", NeoUtils.getDEVICE_ID(act));
                            map1.put("timestamp", time);

                            String data = NeoUtils.getJson(map1);
                            // Line breaks are stripped from secret, iv and every derived string,
                            // so "\r\n", "\r" and "\n" never reach the request.
                            String secret = NeoData.getInstance().getSecret().replaceAll("\r\n|\r|\n", "");
                            String iv = NeoData.getInstance().getIv().replaceAll("\r\n|\r|\n", "");
                            // The JSON payload goes to NeoUtils.getData with secret and iv, and
                            // the result is sent as the first key argument of post.
                            final String key = NeoUtils.getData(data, secret, iv).replaceAll("\r\n|\r|\n", "");
                            // The iv and secret are joined in that order (iv first) and passed
                            // with the public key to NeoUtils.getRSA. The result goes as the
                            // second key argument.
                            String key2 = NeoUtils.getRSA(iv + secret, NeoData.getInstance().getPublicKey()).replaceAll("\r\n|\r|\n", "");
                            // Only five fields go in plain form: sdkVersion, sdkResourceVersion,
                            // opId, gameId and username.
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("sdkVersion", NeoData.getInstance().getSdkVersion());
                            map.put("sdkResourceVersion", NeoData.getInstance().getSdkResourceVersion());
                            map.put("opId", NeoData.getInstance().getOpId());
                            map.put("gameId", NeoData.getInstance().getGameId());
                            map.put("username", user);
                            HttpResult httpResult = new HttpResult();
                            httpResult.post(NeoUrl.forgot(), map, key, key2, new LVCallback() {
                                @Override
                                public boolean call(Object... param1Varargs) {
                                    // A first argument of "1" means a response body arrived in the
                                    // second argument. Any other value shows the generic error
                                    // toast.
                                    if (Integer.valueOf(param1Varargs[0].toString()) == 1) {
                                        try {
                                            JSONObject jo = new JSONObject(param1Varargs[1].toString());
                                            // getInt and getString throw if a field is missing.
                                            // That lands in the catch below, which logs the error
                                            // and shows "forgot error!".
                                            int code = jo.getInt("code");
                                            String data = jo.getString("data");
                                            String message = jo.getString("msg");
                                            int type = jo.getInt("type");
                                            if (code == 0) {
                                                ProgressUtil.getInstance().closeProgressDialog();
                                                // The data field is decoded with the same secret and
                                                // iv that were used for the outgoing payload.
                                                String data2 = NeoUtils.decryptFromBase64(data, secret, iv).replaceAll("\r\n|\r|\n", "");
                                                // A type of 1 means the user is shown a message;
                                                // with any other type, success and failure are both
                                                // silent.
                                                if (type == 1) {
                                                    ToastHelper.toast(act, NeoLanguageData.getInstance().getMap().get("Neo_forgot_ok_text2") + data2);
                                                }

                                                // The callback may run off the UI thread, so hiding
                                                // the form and opening the login view are posted to
                                                // the Activity.
                                                act.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        relativeLayout.setVisibility(View.GONE);
                                                        NeoViewLogin.getInstance().addNeoView(act, dialog);

                                                    }
                                                });


                                            } else {
                                                if (type == 1) {
                                                    ToastHelper.toast(act, message);
                                                }
                                            }


                                        } catch (Exception e) {
                                            NeoLog.e("JSONObject error：" + e.getLocalizedMessage());
                                            ToastHelper.toast(act, "forgot error!");
                                        }
                                        // Closed after both success and failure; on success it was
                                        // already closed above, so this second call is a repeat.
                                        ProgressUtil.getInstance().closeProgressDialog();

                                    } else {
                                        ToastHelper.toast(act, "forgot error!");
                                        ProgressUtil.getInstance().closeProgressDialog();
                                    }
                                    return false;
                                }
                            });

                        } catch (Exception ex) {
                            NeoLog.e("HttpResult error：" + ex.getLocalizedMessage());
                        }
                        // Runs right after post returns, which can be before the response callback
                        // fires.
                        ProgressUtil.getInstance().closeProgressDialog();
                    }
                });

            }}
        });
        relativeLayout.addView(button, layoutParams);
    }
}
