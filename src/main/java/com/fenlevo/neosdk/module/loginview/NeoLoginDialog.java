/*
 * Builds and shows a modal login panel in code, offering guest, account, Facebook and Google
 * sign-in, with every child placed by a fixed top margin inside one RelativeLayout. login()
 * creates and shows the Dialog, addLoginView() fills it by calling the set* helpers in stacking
 * order, and each button's click handler runs NeoUtils.onCheck first and stops if it returns true.
 * Guest and social paths write the user into SDKData's snap map and call LoginManager.loginVerify
 * with a numeric type: 5 for guest, 1 for Facebook, 2 for Google. Third-party failures go to
 * LoginManager.loginFail instead. The single shared instance holds the current activity and dialog
 * that all helpers and handlers read, so login must set act before any view is built.
 */
package com.fenlevo.neosdk.module.loginview;

import static android.widget.RelativeLayout.ALIGN_PARENT_RIGHT;
import static android.widget.RelativeLayout.CENTER_HORIZONTAL;
import static android.widget.RelativeLayout.CENTER_VERTICAL;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.fenlevo.neosdk.base.NeoLanguageData;
import com.fenlevo.neosdk.base.NeoRenderer;
import com.fenlevo.neosdk.base.NeoUtils;
import com.fenlevo.neosdk.base.ProgressUtil;
import com.fenlevo.neosdk.base.ResUtil;
import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.base.baseutils.ToastHelper;
import com.fenlevo.neosdk.config.SDKData;
import com.fenlevo.neosdk.module.init.InitManager;
import com.fenlevo.neosdk.module.login.LoginManager;
import com.fenlevo.neosdk.module.login.thirdLogin.LoginThirdCallback;
import com.fenlevo.neosdk.module.login.thirdLogin.OAuthUser;
import com.fenlevo.neosdk.module.login.thirdLogin.ThirdLoginManager;

/**
 * Helpers and click handlers read the act and dialog fields at the time they run, not copies taken
 * when the views were built.
 */
@SuppressLint("ClickableViewAccessibility")
public class NeoLoginDialog {

    private Activity act;
    /**
     * Created lazily by getInstance and kept for the life of the process, so act and dialog carry
     * over between login calls.
     */
    private static NeoLoginDialog neoLoginDialog;
    /**
     * Replaced by a new Dialog each time login runs while the previous one is not showing; the
     * account button passes this same object on to NeoViewLogin.
     */
    private Dialog dialog;

    private NeoLoginDialog() {
    }

    /**
     * The first call creates the instance and later calls return that same object, so every caller
     * shares one act and one dialog.
     */
    public static NeoLoginDialog getInstance() {
        if (neoLoginDialog == null) {
            neoLoginDialog = new NeoLoginDialog();
        }
        return neoLoginDialog;
    }

    /**
     * Closes the progress indicator before the dialog, so a spinner opened by a button handler
     * does not outlive the panel; if login never ran, only the progress close happens.
     */
    public void dismiss() {
        NeoLog.e("NeoLoginDialog dismiss:");
        try {
            ProgressUtil.getInstance().closeProgressDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            // Failures while dismissing are logged and swallowed, so callers continue normally
            // even if the window is already gone.
            NeoLog.e("dismiss Exception" + e.getLocalizedMessage());
        }
    }

    public Activity getAct() {
        return act;
    }

    public Dialog getDialog() {
        return dialog;
    }

    //处理登录相关逻辑
    public void login(Activity activity) {
        // act is updated even when the dialog is already showing, so a second call with a
        // different activity changes the activity used by the open dialog's click handlers.
        this.act = activity;
        NeoLog.e("NeoLoginDialog login:");
        try {
            // This guard stops a second dialog being stacked on one that is still visible; a
            // dismissed dialog fails isShowing and is rebuilt from scratch.
            if (dialog != null && dialog.isShowing()) {
                NeoLog.e("NeoLoginDialog Not closed, no operation！");
            } else {
                dialog = new Dialog(act);
                // Android requires the no-title feature to be requested before content is set,
                // which is why this comes before addLoginView calls setContentView.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // A transparent window background leaves only the panel's own rectangle drawable
                // visible around the content.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // With cancelable off, the back key and outside taps cannot close the panel; only
                // dismiss() or a login flow elsewhere removes it.
                dialog.setCancelable(false);
                //添加登录
                addLoginView(dialog);
                // The popup analytics event is logged before show(), so it is recorded even if
                // showing then throws into the catch below.
                NeoUtils.logOnClick("dc_neo_sdk_pop", 0);
                dialog.show();
            }

        } catch (Exception e) {
            NeoLog.e("NeoLoginDialog login Exception:" + e.getLocalizedMessage());
        }

    }

    /*  //处理登录View相关代码  */
    @SuppressLint("RtlHardcoded")
    public void addLoginView(Dialog dialog) {
        try {
            final RelativeLayout relativeLayout = new RelativeLayout(act);
            // The panel gets a white rectangle drawable; the last two arguments are passed as 0
            // and 20 here and as 0 and 10 for the buttons.
            relativeLayout.setBackground(NeoUtils.createRectangleDrawable(Color.WHITE, Color.WHITE, 0, 20));
            RelativeLayout.LayoutParams layoutParamsLogin = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // applyDimension converts dp to pixels for the screen density, and the int cast
            // truncates; for example 280 dp at density 2.0 gives 560 px and at 1.5 gives 420 px.
            layoutParamsLogin.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, act.getResources().getDisplayMetrics());
            layoutParamsLogin.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, act.getResources().getDisplayMetrics());
            layoutParamsLogin.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);//居中
            layoutParamsLogin.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);

            //y布局的更改主要写这里面
            NeoRenderer.getInstance().getRenderer(act, relativeLayout);
            // Children are added in this order and later views draw on top. They share one
            // coordinate space, placed only by top margins in dp: logo 20–69, line one 81, guest
            // 96–133, account 146–183, line two 207, social icons 222–247, all within the 280 dp
            // height.
            setKefu(relativeLayout);
            setLogoView(relativeLayout);
            setLine1(relativeLayout);//分割线1
            setGuest(relativeLayout);
            setNeo(relativeLayout);
            setLine2(relativeLayout);//分割线2
            setFB(relativeLayout);
            setGG(relativeLayout);
            // Passing layoutParamsLogin here applies the fixed 300 by 280 dp size to the panel.
            dialog.setContentView(relativeLayout, layoutParamsLogin);
        } catch (Exception e) {
            NeoLog.e("addLoginView:" + e.getLocalizedMessage());
        }
    }

    @SuppressLint("RtlHardcoded")
    private void setKefu(RelativeLayout relativeLayout) {
        RelativeLayout.LayoutParams layoutKF = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutKF.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);//靠右
        // A zero dp margin pins the link to the panel's top-right corner.
        layoutKF.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, act.getResources().getDisplayMetrics());
        TextView kefuv1 = new TextView(act);
        // Concatenating with "" turns a missing language key into the literal text "null" instead
        // of throwing.
        kefuv1.setText(NeoLanguageData.getInstance().getMap().get("Neo_customer_service") + "");
        kefuv1.setTextColor(Color.BLUE);
        kefuv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NeoUtils.onCheck("kefu", act, true);
            }
        });
        // The view is added but set to GONE, so it takes no space and cannot be tapped unless its
        // visibility is changed.
        kefuv1.setVisibility(View.GONE);
        relativeLayout.addView(kefuv1, layoutKF);
    }

    //设置logo
    private void setLogoView(RelativeLayout relativeLayout) {
        RelativeLayout.LayoutParams layoutParamsLogo = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsLogo.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 49, act.getResources().getDisplayMetrics());
        layoutParamsLogo.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 153, act.getResources().getDisplayMetrics());
        layoutParamsLogo.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);//居中
        layoutParamsLogo.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, act.getResources().getDisplayMetrics());

        ImageView logo = new ImageView(act);
        // The logo bitmap is loaded through ResUtil by a path under fenlevo/img and scaled into a
        // fixed 153 by 49 dp box.
        logo.setImageBitmap(ResUtil.getBitmap(act, "fenlevo/img/neo_logo"));
        relativeLayout.addView(logo, layoutParamsLogo);
    }

    //  设置游客登录
    private void setGuest(RelativeLayout relativeLayout) {
        RelativeLayout.LayoutParams layoutParamsguest = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsguest.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37, act.getResources().getDisplayMetrics());
        layoutParamsguest.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, act.getResources().getDisplayMetrics());
        layoutParamsguest.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);//居中
        layoutParamsguest.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, act.getResources().getDisplayMetrics());

        Button guest = new Button(act);
        guest.setPadding(0, 0, 0, 0);
        guest.setText(NeoLanguageData.getInstance().getMap().get("Neo_login_guest") + "");
        guest.setAllCaps(false);
        guest.setTextColor(Color.WHITE);
        // The color is looked up by resource name at runtime through ResUtil rather than by a
        // compiled R constant; the account button uses the same color.
        int guest_login_color = act.getResources().getColor(ResUtil.getInstance(act).getIdentifier("colorMediumSeaGreen", "color"));
        guest.setBackground(NeoUtils.createRectangleDrawable(guest_login_color, Color.WHITE, 0, 10));
        guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result from onCheck stops the handler before any progress dialog or
                // analytics, and every login handler here follows that pattern.
                if (NeoUtils.onCheck("guest", act, true)) {
                    return;
                }
                // The spinner opens before verification starts; dismiss() closes it, and nothing
                // in this handler closes it if loginVerify throws.
                ProgressUtil.getInstance().openProgressDialog(act);
                NeoUtils.logOnClick("dc_neo_sdk_new_login_method", 1);
                try {
                    // Guest identity is the device ID, with an empty password and email and type
                    // "5", written to the snap map as strings before the same values go to
                    // loginVerify.
                    SDKData.getInstance().setSnapMap("userName", NeoUtils.getDEVICE_ID(act));
                    SDKData.getInstance().setSnapMap("passWord", "");
                    SDKData.getInstance().setSnapMap("email", "");
                    SDKData.getInstance().setSnapMap("type", "5");
                    SDKData.getInstance().setSnapMap("isLogin", "true");
                    // The call arguments mirror the snap map: the device ID as user name, an empty
                    // password, int type 5, an empty email and an empty final argument.
                    LoginManager.getInstance().loginVerify(true, NeoUtils.getDEVICE_ID(act), "", 5, "", "");
                } catch (Exception e) {
                    NeoLog.i("guest user is Exception:" + e.getLocalizedMessage());
                }
            }
        });
        NeoUtils.setOnTouch(guest);
        relativeLayout.addView(guest, layoutParamsguest);
    }

    // 设置neo账号登录
    @SuppressLint("RtlHardcoded")
    private void setNeo(RelativeLayout relativeLayout) {
        RelativeLayout.LayoutParams layoutParamsNeo = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsNeo.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37, act.getResources().getDisplayMetrics());
        layoutParamsNeo.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, act.getResources().getDisplayMetrics());
        layoutParamsNeo.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);//居中
        layoutParamsNeo.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 146, act.getResources().getDisplayMetrics());

        Button neo = new Button(act);
        neo.setPadding(0, 0, 0, 0);
        neo.setText(NeoLanguageData.getInstance().getMap().get("Neo_login_neo") + "");
        neo.setTextColor(Color.WHITE);
        neo.setAllCaps(false);
        int neo_login_color = act.getResources().getColor(ResUtil.getInstance(act).getIdentifier("colorMediumSeaGreen", "color"));
        neo.setBackground(NeoUtils.createRectangleDrawable(neo_login_color, Color.WHITE, 0, 10));
        neo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NeoUtils.onCheck("neo", act, true)) {
                    return;
                }
                // The panel is hidden rather than dismissed, so the dialog stays open for
                // NeoViewLogin to show its account view in the same window.
                relativeLayout.setVisibility(View.GONE);
                NeoViewLogin.getInstance().addNeoView(act, dialog);
            }
        });
        NeoUtils.setOnTouch(neo);
        relativeLayout.addView(neo, layoutParamsNeo);
    }

    //   设置分割线
    private void setLine1(RelativeLayout relativeLayout) {
        RelativeLayout.LayoutParams layoutParamsLine1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsLine1.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, act.getResources().getDisplayMetrics());
        layoutParamsLine1.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, act.getResources().getDisplayMetrics());
        layoutParamsLine1.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);//居中
        layoutParamsLine1.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 81, act.getResources().getDisplayMetrics());

        TextView line1 = new TextView(act);
        line1.setText("");
        line1.setBackgroundColor(act.getResources().getColor(ResUtil.getInstance(act).getIdentifier("neo_text_color", "color")));
        relativeLayout.addView(line1, layoutParamsLine1);
    }

    private void setLine2(RelativeLayout relativeLayout) {
        //设置分割线2
        RelativeLayout.LayoutParams layoutParamsLine2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsLine2.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, act.getResources().getDisplayMetrics());
        layoutParamsLine2.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, act.getResources().getDisplayMetrics());
        layoutParamsLine2.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);//居中
        layoutParamsLine2.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 207, act.getResources().getDisplayMetrics());

        TextView line2 = new TextView(act);
        line2.setText("");
        line2.setBackgroundColor(act.getResources().getColor(ResUtil.getInstance(act).getIdentifier("neo_text_color", "color")));
        relativeLayout.addView(line2, layoutParamsLine2);
    }

    //设置fb登录
    private void setFB(RelativeLayout relativeLayout) {
        RelativeLayout.LayoutParams layoutParamsFacebook = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsFacebook.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, act.getResources().getDisplayMetrics());
        layoutParamsFacebook.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 77, act.getResources().getDisplayMetrics());

        Button fb = new Button(act);
        //facebook login
        if (InitManager.getInstance().getSdkInitMap().get("facebook").equals("0")) {
            fb.setVisibility(View.GONE);
        } else {
            // Placement depends on both flags: if Google is off, Facebook is centered alone;
            // otherwise it sits 20 dp from the start edge, sharing the 222 dp row with the Google
            // icon.
            if (InitManager.getInstance().getSdkInitMap().get("google").equals("0")) {
                layoutParamsFacebook.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);//居中
                layoutParamsFacebook.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 222, act.getResources().getDisplayMetrics());
            } else {
                layoutParamsFacebook.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, act.getResources().getDisplayMetrics()));
                layoutParamsFacebook.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 222, act.getResources().getDisplayMetrics());
            }
            // The icon bitmap becomes the button background, so it stretches to fill the 77 by 25
            // dp box.
            fb.setBackground(new BitmapDrawable(act.getResources(), ResUtil.getBitmap(act, "fenlevo/img/fb_icon")));
            NeoUtils.setOnTouch(fb);
            fb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NeoUtils.onCheck("fb", act, true)) {
                        return;
                    }
                    ProgressUtil.getInstance().openProgressDialog(act);
                    NeoUtils.logOnClick("dc_neo_sdk_new_login_method", 3);
                    ThirdLoginManager.getInstance().facebookLogin(act, new LoginThirdCallback() {
                        @Override
                        public void onSuccess(final OAuthUser oAuthUser) {
                            NeoLog.i("facebookLogin OAuthUser:" + oAuthUser.getUserId());
                            try {
                                // The Facebook user ID becomes the user name and its display name
                                // goes into the email slot, with type "1".
                                SDKData.getInstance().setSnapMap("userName", oAuthUser.getUserId());
                                SDKData.getInstance().setSnapMap("passWord", "");
                                SDKData.getInstance().setSnapMap("email", oAuthUser.getShowName());
                                SDKData.getInstance().setSnapMap("type", "1");
                                SDKData.getInstance().setSnapMap("isLogin", "true");
                                // The spinner is opened again before verification, so one is
                                // showing even if the third-party flow closed the first.
                                ProgressUtil.getInstance().openProgressDialog(act);
                                LoginManager.getInstance().loginVerify(true, oAuthUser.getUserId(), "", 1, oAuthUser.getShowName(), "");
                            } catch (Exception e) {
                                NeoLog.i("fb user is Exception:" + e.getLocalizedMessage());
                            }
                        }

                        @Override
                        public void onFailure(String failure) {
                            // The failure is reported to LoginManager first, then the spinner
                            // opened before facebookLogin is closed.
                            LoginManager.getInstance().loginFail("facebook login onFailure:" + failure);
                            ProgressUtil.getInstance().closeProgressDialog();
                        }
                    });
                }
            });
            relativeLayout.addView(fb, layoutParamsFacebook);
        }
    }

    //设置谷歌登录
    private void setGG(RelativeLayout relativeLayout) {
        RelativeLayout.LayoutParams layoutParamsGoogle = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsGoogle.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, act.getResources().getDisplayMetrics());
        layoutParamsGoogle.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 77, act.getResources().getDisplayMetrics());
        Button gg = new Button(act);
        // Mirrors setFB: a "0" for google means the button is never added, and the facebook flag
        // decides whether this icon is centered.
        if (InitManager.getInstance().getSdkInitMap().get("google").equals("0")) {
            gg.setVisibility(View.GONE);
        } else {
            if (InitManager.getInstance().getSdkInitMap().get("facebook").equals("0")) {
                layoutParamsGoogle.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);//居中
                layoutParamsGoogle.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 222, act.getResources().getDisplayMetrics());
            } else {
                // 203 dp start plus 77 dp width ends at 280 dp, leaving 20 dp to the right edge of
                // the 300 dp panel, matching Facebook's 20 dp start margin.
                layoutParamsGoogle.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 203, act.getResources().getDisplayMetrics()));
                layoutParamsGoogle.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 222, act.getResources().getDisplayMetrics());
            }
            gg.setBackground(new BitmapDrawable(act.getResources(), ResUtil.getBitmap(act, "fenlevo/img/gg_icon")));
            NeoUtils.setOnTouch(gg);
            gg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NeoUtils.onCheck("gg", act, true)) {
                        return;
                    }
                    // Play Services availability is checked before the spinner opens, so an error
                    // dialog shown by checkGoogle never has a progress indicator left behind it.
                    if (!checkGoogle(act)) {
                        return;
                    }
                    ProgressUtil.getInstance().openProgressDialog(act);
                    NeoUtils.logOnClick("dc_neo_sdk_new_login_method", 3);
                    ThirdLoginManager.getInstance().googleLogin(act, new LoginThirdCallback() {
                        @Override
                        public void onSuccess(final OAuthUser oAuthUser) {
                            NeoLog.i("googleLogin OAuthUser:" + oAuthUser.getUserId());
                            try {
                                SDKData.getInstance().setSnapMap("userName", oAuthUser.getUserId());
                                SDKData.getInstance().setSnapMap("passWord", "");
                                SDKData.getInstance().setSnapMap("email", oAuthUser.getShowName());
                                // Same snap map layout as the Facebook path, but with type "2" and
                                // int 2 passed to loginVerify.
                                SDKData.getInstance().setSnapMap("type", "2");
                                SDKData.getInstance().setSnapMap("isLogin", "true");
                                ProgressUtil.getInstance().openProgressDialog(act);
                                LoginManager.getInstance().loginVerify(true, oAuthUser.getUserId(), "", 2, oAuthUser.getShowName(), "");
                            } catch (Exception e) {
                                NeoLog.i("gg user is Exception:" + e.getLocalizedMessage());
                            }
                        }

                        @Override
                        public void onFailure(String failure) {
                            // As on the Facebook path, failure goes to loginFail and then the
                            // spinner is closed.
                            LoginManager.getInstance().loginFail("google login onFailure:" + failure);
                            ProgressUtil.getInstance().closeProgressDialog();
                        }
                    });
                }
            });
            relativeLayout.addView(gg, layoutParamsGoogle);
        }
    }

    /**
     * 检查谷歌环境是否符合登录要求
     *
     * @param activity 上下文
     * @return 是否可以登录
     */
    private boolean checkGoogle(Activity activity) {
        // Returns true only when Play Services reports SUCCESS; any other code shows the library's
        // resolution dialog and returns false, so the Google flow never starts.
        try {
            GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
            final int code = availability.isGooglePlayServicesAvailable(activity);
            if (code != ConnectionResult.SUCCESS) {
                // 2001 is the request code the resolution dialog uses when it starts an activity
                // for a result; the dialog is made non-cancelable so the user must act on it.
                final Dialog errorDialog = availability.getErrorDialog(activity, code, 2001);
                errorDialog.setCancelable(false);
                errorDialog.show();
                return false;
            }
        } catch (Throwable e) {
            NeoLog.e("Google environment check error：" + e.getLocalizedMessage());
            ToastHelper.toast(activity, "Google Login error:" + e.getLocalizedMessage());
            return false;
        }
        NeoLog.i("There is a Google environment, you can log in");
        return true;
    }
}
