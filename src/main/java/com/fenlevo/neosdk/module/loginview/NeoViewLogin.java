/*
 * Builds the email-and-password login panel of an SDK dialog entirely in code, as one reused
 * instance that keeps its widgets and flags in fields between calls. addNeoView stores the
 * activity and creates a fixed-size card. Each private builder then places one control by absolute
 * dp margins, initData prefills the fields from saved accounts, and the card becomes the dialog's
 * content. The login button trims and checks the typed values, records them in SDKData's snap map
 * and hands them to LoginManager.loginVerify. setCodeLayout later reveals the captcha row, and
 * saveAccountInfo persists the credentials according to the remember toggle.
 */
package com.fenlevo.neosdk.module.loginview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlevo.neosdk.base.NeoLanguageData;
import com.fenlevo.neosdk.base.NeoUtils;
import com.fenlevo.neosdk.base.ProgressUtil;
import com.fenlevo.neosdk.base.ResUtil;
import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.base.baseutils.ToastHelper;
import com.fenlevo.neosdk.config.SDKData;
import com.fenlevo.neosdk.module.init.InitManager;
import com.fenlevo.neosdk.module.login.LoginManager;
import com.fenlevo.neosdk.module.login.SaveUserInfo;

import java.util.ArrayList;

/**
 * One shared instance holds the widgets of the most recent build, so later calls such as
 * setCodeLayout or saveAccountInfo act on that build's views.
 */
public class NeoViewLogin {
    /**
     * Created lazily by the first getInstance call and then reused, so every field below survives
     * from one dialog build to the next.
     */
    private static NeoViewLogin neoView;
    /**
     * The checkbox image and its label are kept as fields because setRemember moves both of them
     * down after a captcha appears.
     */
    TextView remember;
    TextView remember2;
    /**
     * Read by the login click and filled by initData, so setUser and setPassWord must run before
     * either of them.
     */
    EditText userName;
    EditText passWord;
    /**
     * Filled by the login click from the trimmed fields, or from outside through the setters.
     * saveAccountInfo reads them.
     */
    private String userId;
    private String passWords;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPassWords(String passWords) {
        this.passWords = passWords;
    }

    /**
     * Holds the saved account names returned by SaveUserInfo. Only the entry at index 0 is used to
     * prefill the form.
     */
    ArrayList<String> mAccounts;

    /**
     * Flipped by the checkbox and reset to true on each build by setRemember1. saveAccountInfo
     * uses it to decide whether the password is stored.
     */
    boolean isRemember = true;
    /**
     * Tracks whether the password field currently shows plain text. setShowPassWord resets it to
     * false on each build.
     */
    private boolean isShowN = false;
    /**
     * Both are created hidden and become visible only through setCodeLayout.
     */
    private EditText verifyCode;
    private ImageView codeView;

    private NeoViewLogin() {
    }

    public static NeoViewLogin getInstance() {
        if (neoView == null) {
            neoView = new NeoViewLogin();
        }
        return neoView;
    }

    /**
     * Replaced on every addNeoView call. Every builder and click handler reads resources and
     * bitmaps from it, so it must be set before any of them runs.
     */
    private Activity act;

    /**
     * Builds a new card on each call and discards nothing explicitly. The order matters: the user
     * and password fields must exist before setShowPassWord and initData use them, and the
     * remember views must exist before setRemember can move them.
     */
    public void addNeoView(Activity act, final Dialog dialog) {
        this.act = act;
        final RelativeLayout relativeLayout = new RelativeLayout(this.act);
        relativeLayout.setBackground(NeoUtils.createRectangleDrawable(Color.WHITE, Color.WHITE, 0, 20f));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // applyDimension converts dp to pixels using the screen density, and the cast truncates
        // the result. For example, at density 2.0 the 300 dp width becomes 600 px and the 280 dp
        // height becomes 560 px.
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, this.act.getResources().getDisplayMetrics());
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, this.act.getResources().getDisplayMetrics());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.END_OF, RelativeLayout.TRUE);

        //返回
        setBack(relativeLayout, dialog);
        //logo
        setLogo(relativeLayout);

        //line1
        setLine1(relativeLayout);
        //user
        setUser(relativeLayout);
        //password
        setPassWord(relativeLayout);

        //signUp
        setSignUp(relativeLayout, dialog);

        // The login click reads verifyCode, which is created later by setVerifyCode. This works
        // because clicks can only happen after the whole build has finished.
        setNeoLogin(relativeLayout);
        // forgot password
        setForgotPassWord(relativeLayout, dialog);
        //checkBox
        setRemember1(relativeLayout);
        //记住密码
        setRemember2(relativeLayout);

        //显示密码
        setShowPassWord(relativeLayout);

        //验证码
        setVerifyCode(relativeLayout);
        setCodeView(relativeLayout);
        // Runs after every builder, so the prefilled text lands in the userName and passWord
        // fields created for this build.
        initData();


        // Uses the 300 by 280 dp params from above, so the card keeps a fixed size in the dialog.
        dialog.setContentView(relativeLayout, layoutParams);

    }

    /**
     * Loads the saved accounts and, if there are any, writes the first name and its mapped
     * password into the two fields. If the list is empty, the fields stay empty and show their
     * hints.
     */
    private void initData() {
        try {
            mAccounts = new ArrayList<>();
            // getAccountInfo receives a fresh list and its return value replaces it, so only the
            // returned list is used afterwards.
            mAccounts = SaveUserInfo.getInstance().getAccountInfo(act, mAccounts);
            if (mAccounts.size() != 0) {
                userName.setText(mAccounts.get(0));
                // The password is taken from the account map using the first account name as the
                // key, and only when the map itself is not null.
                if (null != SaveUserInfo.getInstance().getAccountMap())
                    passWord.setText(SaveUserInfo.getInstance().getAccountMap().get(mAccounts.get(0)) + "");
            }
        } catch (Exception e) {
            // Any failure while loading or prefilling is only logged, which leaves whatever text
            // was already set.
            NeoLog.i("login_neo initData account Exception:" + e.getLocalizedMessage());
        }
    }

    /**
     * 保存账号
     */
    public void saveAccountInfo() {
        // Stores the account only when both userId and passWords are non-empty, so it has no
        // effect before a login attempt or setter call has supplied them.
        NeoLog.i("saveAccountInfo userId:" + userId);
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(passWords)) {
            NeoLog.i("saveAccountInfo userId:" + userId);
            // With remember on, the password is stored. With remember off, the same account is
            // still stored with an empty password, so the name can still be prefilled on a later
            // build. Both branches pass the current time in milliseconds.
            if (isRemember) {
                SaveUserInfo.getInstance().setAccountInfo(act, userId, passWords, System.currentTimeMillis());
            } else {
                SaveUserInfo.getInstance().setAccountInfo(act, userId, "", System.currentTimeMillis());
            }
        }

    }

    /**
     * 返回
     */
    private void setBack(final RelativeLayout relativeLayout, final Dialog dialog) {
        // The back icon is a 20 dp square placed 20 dp from the start and top edges of the card.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.act.getResources().getDisplayMetrics());
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.act.getResources().getDisplayMetrics());
        layoutParams.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.act.getResources().getDisplayMetrics()));
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.act.getResources().getDisplayMetrics());
        TextView back = new TextView(this.act);
        back.setBackground(new BitmapDrawable(this.act.getResources(),
                ResUtil.getBitmap(this.act, "fenlevo/img/back")));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When onCheck returns true for this key, the tap is ignored and the panel stays
                // as it is.
                if (!NeoUtils.onCheck("neoback", act, true)) {
                    // The card is hidden rather than removed, and NeoLoginDialog then adds its own
                    // login view to the same dialog.
                    relativeLayout.setVisibility(View.GONE);
                    NeoLoginDialog.getInstance().addLoginView(dialog);
                }

            }
        });
        NeoUtils.setOnTouch(back, true);
        relativeLayout.addView(back, layoutParams);
    }

    /**
     * LOGO
     */
    private void setLogo(RelativeLayout relativeLayout) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The title sits 40 dp in and 18 dp down, above the divider at 43 dp. Its text comes from
        // the language map with two leading spaces used as padding.
        layoutParams.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, this.act.getResources().getDisplayMetrics()));
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, this.act.getResources().getDisplayMetrics());
        TextView textView = new TextView(this.act);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(16);
        textView.setText("  " + NeoLanguageData.getInstance().getMap().get("Neo_login_neo"));
        relativeLayout.addView(textView, layoutParams);

    }

    /**
     * 输入区  user
     */
    private void setUser(RelativeLayout relativeLayout) {
        // This 260 dp wide field is centred in the 300 dp card, so it spans 20 to 280 dp
        // horizontally. It starts 53 dp down, 10 dp below the divider, and is 37 dp tall, so it
        // ends at 90 dp.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37, this.act.getResources().getDisplayMetrics());
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, this.act.getResources().getDisplayMetrics());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 53, this.act.getResources().getDisplayMetrics());
        userName = new EditText(this.act);
        userName.setTextSize(12);
        userName.setTextColor(Color.BLACK);
        userName.setHint("  " + NeoLanguageData.getInstance().getMap().get("Neo_login_email"));
        // The background is built by NeoUtils from the colour resource looked up by name and from
        // white, using the same call as the other input fields.
        userName.setBackground(NeoUtils.createRectangleDrawable(act.getResources().getColor(ResUtil.getInstance(act).getIdentifier("neo_backgroud_color", "color")),
                Color.WHITE, 0, 5F));

        // The focus listener only logs gains and losses of focus and does not change any state.
        userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    //获得焦点
                    NeoLog.i("userName Got the focus。。。。。。");

                } else {
                    //失去焦点
                    NeoLog.i("userName Lost focus。。。。。。");
                }
            }
        });

        userName.setImeOptions(33554432); //EditorInfo.IME_FLAG_NO_FULLSCREEN
        // setSingleLine keeps the input on one line, so pressing Enter does not add a newline to
        // the account name.
        userName.setSingleLine();

        relativeLayout.addView(userName, layoutParams);
    }

    /**
     * 输入区  password
     */
    private void setPassWord(RelativeLayout relativeLayout) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37, this.act.getResources().getDisplayMetrics());
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, this.act.getResources().getDisplayMetrics());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The password field starts at 99 dp, 9 dp below the user field that ends at 90 dp, and it
        // ends at 136 dp.
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 99, this.act.getResources().getDisplayMetrics());
        passWord = new EditText(this.act);
        passWord.setTextSize(12);
        passWord.setTextColor(Color.BLACK);
        passWord.setHint("  " + NeoLanguageData.getInstance().getMap().get("Neo_login_password"));
        passWord.setBackground(NeoUtils.createRectangleDrawable(act.getResources().getColor(ResUtil.getInstance(act).getIdentifier("neo_backgroud_color", "color")),
                Color.WHITE, 0, 5F));

        passWord.setImeOptions(33554432); //EditorInfo.IME_FLAG_NO_FULLSCREEN
        passWord.setSingleLine();
        relativeLayout.addView(passWord, layoutParams);
    }

    /**
     * 显示密码
     */
    private void setShowPassWord(RelativeLayout relativeLayout) {
        // The eye icon is placed inside the right end of the password field. It spans 250 to 270
        // dp across, within the field's 20 to 280 dp, and 108 to 128 dp down, within the field's
        // 99 to 136 dp.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.act.getResources().getDisplayMetrics());
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.act.getResources().getDisplayMetrics());
        layoutParams.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, this.act.getResources().getDisplayMetrics()));
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 108, this.act.getResources().getDisplayMetrics());
        final TextView showPassWord = new TextView(this.act);
        //默认隐藏密码
        showPassWord.setBackground(new BitmapDrawable(this.act.getResources(),
                ResUtil.getBitmap(this.act, "fenlevo/img/show_view_off")));
        // Every build starts with the password masked and the "off" icon shown, whatever state the
        // previous build was left in.
        isShowN = false;
        passWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
        showPassWord.setBackground(new BitmapDrawable(this.act.getResources(),
                ResUtil.getBitmap(this.act, "fenlevo/img/show_view_off")));
        showPassWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap switches between masked text and plain text and swaps the icon to
                // match. HideReturnsTransformationMethod shows the characters unmasked.
                if (!isShowN) {
                    isShowN = true;
                    passWord.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    showPassWord.setBackground(new BitmapDrawable(act.getResources(),
                            ResUtil.getBitmap(act, "fenlevo/img/show_view")));
                } else {
                    isShowN = false;
                    passWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPassWord.setBackground(new BitmapDrawable(act.getResources(),
                            ResUtil.getBitmap(act, "fenlevo/img/show_view_off")));
                }

            }
        });
        relativeLayout.addView(showPassWord, layoutParams);
    }


    /**
     * 分隔
     */
    private void setLine1(RelativeLayout relativeLayout) {
        // The divider is a 1 dp high, 260 dp wide coloured bar, centred 43 dp down, between the
        // title and the user field.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, this.act.getResources().getDisplayMetrics());
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, this.act.getResources().getDisplayMetrics());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 43, this.act.getResources().getDisplayMetrics());
        TextView line = new TextView(this.act);
        line.setText("");
        line.setBackgroundColor(act.getResources().getColor(ResUtil.getInstance(act).getIdentifier("neo_text_color", "color")));
        relativeLayout.addView(line, layoutParams);
    }

    /**
     * sign up
     */
    private void setSignUp(final RelativeLayout relativeLayout, final Dialog dialog) {
        // The sign-up row shares the 257 dp top with the forgot-password link. It spans the full
        // 260 dp width, and the link inside it is right-aligned through the LinearLayout gravity.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, this.act.getResources().getDisplayMetrics());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 257, this.act.getResources().getDisplayMetrics());
        LinearLayout linearLayout = new LinearLayout(act);
        linearLayout.setBackground(NeoUtils.createRectangleDrawable(Color.WHITE, Color.WHITE, 0, 20f));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // This requires SDK initialisation to have put a "status" entry in the init map, because
        // toString is called on that entry directly.
        String status = InitManager.getInstance().getSdkInitMap().get("status").toString();
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.gravity = Gravity.RIGHT;
        TextView textView = new TextView(act);

        NeoUtils.setOnTouch(textView);
        textView.setTextColor(act.getResources().getColor(ResUtil.getInstance(act).getIdentifier("colorGreenlight", "color")));
        // setFlags replaces all paint flags with the underline flag alone, rather than adding the
        // underline to the flags already set.
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.setText("" + NeoLanguageData.getInstance().getMap().get("Neo_sign_up"));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card is hidden and the sign-up view is built into the same dialog, using the
                // activity stored by addNeoView.
                if (!NeoUtils.onCheck("tosignUp", act, true)) {
                    relativeLayout.setVisibility(View.GONE);
                    NeoSignUpView.getInstance().signUpView(act, dialog);
                }
            }
        });
        // When status is "4" or "5", or getIsReg returns 0, the click listener is replaced by an
        // empty one and the text is greyed to neo_text_color. The link stays visible but a tap
        // does nothing. For example, status "4" with getIsReg 1 still disables it.
        if (status.equals("4") || status.equals("5") || InitManager.getInstance().getIsReg() == 0) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            textView.setTextColor(act.getResources().getColor(ResUtil.getInstance(act).getIdentifier("neo_text_color", "color")));
        }
        linearLayout.addView(textView, layoutParams1);
        relativeLayout.addView(linearLayout, layoutParams);

    }

    /**
     * neo login
     */
    private void setNeoLogin(RelativeLayout relativeLayout) {
        // The 260 by 37 dp button starts 20 dp in, matching the fields' 20 to 280 dp span, and
        // sits 215 dp down, below the remember row.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37, this.act.getResources().getDisplayMetrics());
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, this.act.getResources().getDisplayMetrics());
        layoutParams.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.act.getResources().getDisplayMetrics()));
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 215, this.act.getResources().getDisplayMetrics());
        Button button = new Button(this.act);
        NeoUtils.setOnTouch(button);
        // Zero padding leaves the whole 37 dp height for the label text.
        button.setPadding(0, 0, 0, 0);
        button.setTextColor(Color.WHITE);
        button.setAllCaps(false);
        button.setText("" + NeoLanguageData.getInstance().getMap().get("Neo_log_in"));
        button.setBackground(NeoUtils.createRectangleDrawable(act.getResources().getColor(ResUtil.getInstance(act).getIdentifier("colorMediumSeaGreen", "color")),
                Color.WHITE, 0, 10F));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When onCheck returns true for this key, the click stops here and no fields are
                // read.
                if (NeoUtils.onCheck("toneoLogin", act, true)) {
                    return;
                }
                userId = userName.getText().toString().trim().replaceAll(" ", "");
                passWords = passWord.getText().toString().trim().replaceAll(" ", "");
                // Both values must be non-empty, or the Neo_account_null toast is shown. The
                // account must also pass isEmail, or the Neo_not_neEmail toast is shown and no
                // progress dialog is opened.
                if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(passWords)) {
                    if (!NeoUtils.isEmail(userId)) {
                        ToastHelper.toast(act, NeoLanguageData.getInstance().getMap().get("Neo_not_neEmail") + "");
                        return;
                    }
                    // The progress dialog is opened here, and this class never closes it.
                    ProgressUtil.getInstance().openProgressDialog(act);
                    NeoLog.i("neo login:" + userId);
                    // The captcha text is read even while its field is hidden, in which case it is
                    // normally empty, so an empty code is passed on.
                    String code = verifyCode.getText().toString().trim().replaceAll(" ", "");
                    // Logs a click event with the name given here and the number 2 before the
                    // login request is made.
                    NeoUtils.logOnClick("dc_neo_sdk_new_login_method",2);
                    try {

                        // The verifyCode key is written on every attempt, with an empty string
                        // when no code was typed.
                        if (!TextUtils.isEmpty(code)) {
                            SDKData.getInstance().setSnapMap("verifyCode", code);
                        } else {
                            SDKData.getInstance().setSnapMap("verifyCode", "");
                        }
                        // These entries record this attempt in SDKData's snap map: the cleaned
                        // name and password, an empty email, type "0" and isLogin "true".
                        SDKData.getInstance().setSnapMap("userName", userId);
                        SDKData.getInstance().setSnapMap("passWord", passWords);
                        SDKData.getInstance().setSnapMap("email", "");
                        SDKData.getInstance().setSnapMap("type", "0");
                        SDKData.getInstance().setSnapMap("isLogin", "true");


                        // Starts verification with the cleaned credentials and the captcha code.
                        // The remaining arguments are the fixed values true, 0 and an empty
                        // string.
                        LoginManager.getInstance().loginVerify(true, userId, passWords, 0, "", code);
                    } catch (Exception e) {
                        // An exception here is only logged, and the progress dialog opened above
                        // stays open as far as this class is concerned.
                        NeoLog.i("neo login user is Exception:" + e.getLocalizedMessage());
                    }
                } else {
                    ToastHelper.toast(act, NeoLanguageData.getInstance().getMap().get("Neo_account_null") + "");
                }
            }
        });

        relativeLayout.addView(button, layoutParams);
    }

    /**
     * forgot password
     */
    private void setForgotPassWord(final RelativeLayout relativeLayout, final Dialog dialog) {
        // The forgot-password link sits at the lower left, 20 dp in and 257 dp down, on the same
        // line as the sign-up link at the right.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.act.getResources().getDisplayMetrics()));
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 257, this.act.getResources().getDisplayMetrics());
        TextView textView = new TextView(act);
        NeoUtils.setOnTouch(textView);
        textView.setTextColor(act.getResources().getColor(ResUtil.getInstance(act).getIdentifier("colorGreenlight", "color")));
        textView.setText("" + NeoLanguageData.getInstance().getMap().get("Neo_forgot_password"));
        // Here setFlags is called after setText. As with the sign-up link, it leaves only the
        // underline flag set.
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card is hidden and the forgot-password view is built into the same dialog.
                if (!NeoUtils.onCheck("forgot", act, true)) {
                    relativeLayout.setVisibility(View.GONE);
                    NeoForGotView.getInstance().forgotView(act, dialog);
                }
            }
        });
        relativeLayout.addView(textView, layoutParams);
    }

    /**
     * remember 1
     */
    private void setRemember1(RelativeLayout relativeLayout) {
        // The flag is reset to true on every build to match the on_in icon drawn below, so an
        // earlier "off" choice does not carry into a new dialog.
        isRemember = true;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.act.getResources().getDisplayMetrics());
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.act.getResources().getDisplayMetrics());
        layoutParams.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.act.getResources().getDisplayMetrics()));
        // The 20 dp checkbox sits at 146 dp, 10 dp below the password field that ends at 136 dp.
        // This is the same row the hidden captcha field uses.
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 146, this.act.getResources().getDisplayMetrics());
        remember = new TextView(this.act);
        remember.setBackground(new BitmapDrawable(this.act.getResources(),
                ResUtil.getBitmap(this.act, "fenlevo/img/on_in")));
        //默认为true 记住密码
        remember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips isRemember and swaps the icon between no_in and on_in. The flip
                // only affects the next saveAccountInfo call.
                if (isRemember) {
                    isRemember = false;
                    remember.setBackground(new BitmapDrawable(NeoViewLogin.this.act.getResources(),
                            ResUtil.getBitmap(NeoViewLogin.this.act, "fenlevo/img/no_in")));
                } else {
                    isRemember = true;
                    remember.setBackground(new BitmapDrawable(NeoViewLogin.this.act.getResources(),
                            ResUtil.getBitmap(NeoViewLogin.this.act, "fenlevo/img/on_in")));
                }
            }
        });
        NeoUtils.setOnTouch(remember);
        relativeLayout.addView(remember, layoutParams);

    }

    /**
     * remember 2
     */
    private void setRemember2(RelativeLayout relativeLayout) {
        // The label starts at 40 dp, directly after the checkbox's 20 to 40 dp span, and on the
        // same 146 dp row.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, this.act.getResources().getDisplayMetrics()));
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 146, this.act.getResources().getDisplayMetrics());
        remember2 = new TextView(this.act);
        remember2.setTextColor(Color.BLACK);
        remember2.setTextSize(16);
        remember2.setText("  " + NeoLanguageData.getInstance().getMap().get("Neo_remeber_password"));
        relativeLayout.addView(remember2, layoutParams);


    }

    /**
     * verifyCode
     */
    private void setVerifyCode(RelativeLayout relativeLayout) {
        // The captcha input spans 20 to 165 dp across and 146 to 179 dp down. This overlaps the
        // remember row, so that row is moved down once the captcha is shown.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33, this.act.getResources().getDisplayMetrics());
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 145, this.act.getResources().getDisplayMetrics());
        layoutParams.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.act.getResources().getDisplayMetrics()));
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 146, this.act.getResources().getDisplayMetrics());
        verifyCode = new EditText(this.act);
        verifyCode.setPadding(0, 0, 0, 0);
        NeoUtils.setZifu(verifyCode);
        verifyCode.setTextSize(12);
        verifyCode.setTextColor(Color.BLACK);
        verifyCode.setHint("  " + NeoLanguageData.getInstance().getMap().get("Neo_verify_code"));
        verifyCode.setBackground(NeoUtils.createRectangleDrawable(act.getResources().getColor(ResUtil.getInstance(act).getIdentifier("neo_backgroud_color", "color")),
                Color.WHITE, 0, 5F));
        relativeLayout.addView(verifyCode, layoutParams);
        // The view is added first and then set to GONE, so it takes no layout space until
        // setCodeLayout makes it visible.
        verifyCode.setVisibility(View.GONE);
    }

    /**
     * verifyCode
     */
    private void setCodeView(final RelativeLayout relativeLayout) {
        // The captcha image spans 175 to 280 dp across, leaving a 10 dp gap after the input and
        // ending at the fields' right edge.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33, this.act.getResources().getDisplayMetrics());
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 105, this.act.getResources().getDisplayMetrics());
        layoutParams.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 175, this.act.getResources().getDisplayMetrics()));
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 146, this.act.getResources().getDisplayMetrics());
        codeView = new ImageView(this.act);
        NeoUtils.setOnTouch(codeView);
        // A tap calls refreshcode(true). In this class the displayed image changes only when
        // setCodeLayout receives a new bitmap.
        codeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NeoLog.i("codeView refreshcode:");
                //刷新验证码
                NeoUtils.refreshcode(true);
            }
        });
        relativeLayout.addView(codeView, layoutParams);
        codeView.setVisibility(View.GONE);
    }

    /**
     * 验证码显示后，把记住密码下移
     */
    private void setRemember() {
        // Reuses the views' existing RelativeLayout params and moves both views to 185 dp, 6 dp
        // below the captcha row that ends at 179 dp. The horizontal margins are set to the same
        // values as before.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) remember.getLayoutParams();
        layoutParams.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.act.getResources().getDisplayMetrics()));
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 185, this.act.getResources().getDisplayMetrics());
        // Passing the params back through setLayoutParams is what makes the view lay itself out
        // again at the new margin.
        remember.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) remember2.getLayoutParams();
        layoutParams2.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, this.act.getResources().getDisplayMetrics()));
        layoutParams2.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 185, this.act.getResources().getDisplayMetrics());
        remember2.setLayoutParams(layoutParams2);
    }

    /**
     * show code
     */
    public void setCodeLayout(Bitmap captchaBitmap) {
        // Requires a prior addNeoView, because codeView and verifyCode are created there. A
        // non-null bitmap shows the image, reveals the captcha row and shifts the remember row;
        // repeated calls give the same layout because the margins are absolute. A null bitmap is
        // only logged and leaves the row hidden.
        if (captchaBitmap != null) {
            codeView.setImageBitmap(captchaBitmap);
            verifyCode.setVisibility(View.VISIBLE);
            codeView.setVisibility(View.VISIBLE);
            setRemember();
        } else {
            NeoLog.e("Error getting verification code!");
        }

    }

}
