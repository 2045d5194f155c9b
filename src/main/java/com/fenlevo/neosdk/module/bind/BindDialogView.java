/*
 * Shows a modal dialog that binds an email address to the logged-in account: the user types an
 * email, asks the server to send a code, then submits email and code together. bind builds a fresh
 * Dialog, and addBindView places every child at fixed dp offsets inside a 300x280dp
 * RelativeLayout. The two buttons start bindCodeHttp and bindEmailHttp, which build the request
 * off the click handler inside a Runnable handed to ThreadUtil.runInSubThread and post it. On
 * failure each method loops back through its own reBind* helper, paced one second apart and capped
 * by its own counter field. One shared instance holds the Activity, the dialog and the input
 * fields, so only one bind dialog is tracked at a time.
 */
package com.fenlevo.neosdk.module.bind;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.fenlevo.neosdk.module.login.LoginManager;
import com.fenlevo.neosdk.module.login.UserInfo;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Lazily created single instance. Each call to bind replaces the Activity, the dialog and the
 * child views, and all later callbacks read those replaced fields.
 */
public class BindDialogView {
    /**
     * Retry counter for the code request. reBindCodeHttp raises it while it is at most 3, so there
     * are up to four retries after the first attempt. It is reset only on a code-0 reply or when
     * retries run out, so a count left by earlier failures carries into the next request.
     */
    private int reCheck = 0;
    /**
     * Same counter as reCheck, but for the bind request, driven by reBindEmailHttp and reset on a
     * code-0 bind reply or when retries run out.
     */
    private int reCheckBind = 0;
    /**
     * The dialog currently built by bind. It is kept so bind can refuse to open a second one while
     * it is showing, and so dismiss can close it.
     */
    private Dialog dialog;
    private static BindDialogView bindDialogView;
    /**
     * Activity passed to the latest bind call. It is used as the context for every view, resource
     * lookup, toast and HTTP helper in the class, so bind must run before any other method.
     */
    private Activity act;

    private BindDialogView() {

    }

    /**
     * Creates the instance on the first call and returns the same object on every later call.
     * There is no locking around the null check.
     */
    public static BindDialogView getInstance() {
        if (bindDialogView == null) {
            bindDialogView = new BindDialogView();
        }
        return bindDialogView;
    }

    /**
     * Closes the shared progress dialog first, then the bind dialog if one was built. Any
     * exception is logged and swallowed, so callers never see a failure here.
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
     * Stores the Activity, then builds and shows a new dialog unless the previous one is still on
     * screen. The click is logged under the event key dc_neo_sdk_bind_pop just before show.
     */
    public void bind(Activity act) {
        this.act = act;
        NeoLog.e("BindDialogView login:");
        try {
            // A dialog that is still showing is left as is, with its fields and typed text kept. A
            // dismissed or never-built one is replaced by a new Dialog.
            if (dialog != null && dialog.isShowing()) {
                NeoLog.e("BindDialogView Not closed, no operation！");
            } else {
                dialog = new Dialog(this.act);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // The dialog cannot be cancelled with back or an outside touch. It closes only
                // through dismiss, which the back icon's click handler reaches.
                dialog.setCancelable(false);
                addBindView(dialog);
                NeoUtils.logOnClick("dc_neo_sdk_bind_pop", 0);
                dialog.show();
            }
        } catch (Exception e) {
            NeoLog.e("BindDialogView login Exception:" + e.getLocalizedMessage());
        }
    }

    /**
     * Builds the whole content tree on a single RelativeLayout and sets it as the dialog content,
     * centred both ways. Every child is placed by start and top margins measured from the card's
     * top-left corner rather than by rules relative to siblings, so moving one view means changing
     * its margins by hand.
     */
    public void addBindView(Dialog dialog) {
        RelativeLayout layout = new RelativeLayout(act);
        layout.setBackground(NeoUtils.createRectangleDrawable(Color.WHITE, Color.WHITE, 0, 20));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The dp values become pixels through the display density. For example, at density 2.0 the
        // card is 600x560 px.
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280,
                act.getResources().getDisplayMetrics());
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300,
                act.getResources().getDisplayMetrics());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // Children are drawn in the order they are added, so the later input fields and buttons
        // sit above the title, divider and text block if they overlap. setUser, setCode and
        // setToBind must run before any click, because the listeners read the fields these calls
        // assign.
        setBack(layout);
        setLogo(layout);
        setLine1(layout);
        setLayout(layout);
        setUser(layout);
        setCode(layout);
        setRefresh(layout);
        setToBind(layout);
        dialog.setContentView(layout, layoutParams);
    }

    /**
     * Back icon: a 20x20dp TextView at 20dp from the start and the top, with a bitmap loaded
     * through ResUtil as its background. A click closes the dialog.
     */
    private void setBack(RelativeLayout layout) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                act.getResources().getDisplayMetrics());
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                act.getResources().getDisplayMetrics());
        layoutParams.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                act.getResources().getDisplayMetrics()));
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                act.getResources().getDisplayMetrics());

        final TextView view = new TextView(act);
        view.setBackground(new BitmapDrawable(act.getResources(), ResUtil.getBitmap(act, "fenlevo/img/back")));
        NeoUtils.setOnTouch(view, true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes only when NeoUtils.onCheck returns false for the bindBack key.
                // When it returns true the click does nothing.
                if (NeoUtils.onCheck("bindBack", act, true)) {
                } else {
                    dismiss();
                }
            }
        });
        layout.addView(view, layoutParams);
    }

    //logo
    private void setLogo(RelativeLayout layout) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                act.getResources().getDisplayMetrics()));
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
                act.getResources().getDisplayMetrics());

        TextView view = new TextView(act);
        view.setTextColor(Color.BLACK);
        view.setTextSize(16);
        // Title text from the language map. Prefixing "" turns a missing key into the text "null"
        // instead of throwing.
        view.setText("" + NeoLanguageData.getInstance().getMap().get("Neo_bindneoil"));
        layout.addView(view, layoutParams);
    }

    //user
    EditText userName;

    /**
     * Email field: 260x35dp, centred horizontally, 145dp from the top. Its contents are read by
     * both the get-code click and the confirm click, and those reads strip every space.
     */
    private void setUser(RelativeLayout layout) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35,
                act.getResources().getDisplayMetrics());
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260,
                act.getResources().getDisplayMetrics());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 145,
                act.getResources().getDisplayMetrics());

        userName = new EditText(act);
        NeoUtils.setZifu(userName);
        userName.setTextSize(12);
        userName.setTextColor(Color.BLACK);
        userName.setHint("  " + NeoLanguageData.getInstance().getMap().get("Neo_login_email"));

        userName.setBackground(NeoUtils.createRectangleDrawable(act.getResources().getColor(ResUtil.getInstance(act)
                .getIdentifier("neo_backgroud_color", "color")), Color.WHITE, 0, 5));

        userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            //Input box monitor
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                //Here's a hasFocus to judge if you have had a focus.
                if (hasFocus) {
                    NeoLog.i("userName Got the focus。。。。。。");
                } else {
                    NeoLog.i("userName Lost focus.。。。。。");
                }
            }
        });
        layout.addView(userName, layoutParams);
    }

    //code
    EditText code;

    /**
     * Code input: 150dp wide at a 20dp start margin and 190dp from the top. It shares that row
     * with the get-code button, which starts at 180dp, leaving a 10dp gap.
     */
    private void setCode(RelativeLayout layout) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35,
                act.getResources().getDisplayMetrics());
        // 20dp start plus 150dp width ends at 170dp. The refresh button then spans 180dp to 280dp,
        // which stays inside the 300dp card.
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150,
                act.getResources().getDisplayMetrics());
        layoutParams.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                act.getResources().getDisplayMetrics()));
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190,
                act.getResources().getDisplayMetrics());

        code = new EditText(act);
        code.setTextSize(12);
        code.setTextColor(Color.BLACK);
        code.setHint("  " + NeoLanguageData.getInstance().getMap().get("Neo_verify_code"));
        code.setBackground(NeoUtils.createRectangleDrawable(act.getResources().getColor(ResUtil.getInstance(act)
                .getIdentifier("neo_backgroud_color", "color")), Color.WHITE, 0, 5));
        layout.addView(code, layoutParams);
    }

    //refresh
    private void setRefresh(RelativeLayout layout) {
        // Get-code button. A click validates the email, sends the code request and locks the
        // button behind a two-minute countdown.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35,
                act.getResources().getDisplayMetrics());
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                act.getResources().getDisplayMetrics());
        layoutParams.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180,
                act.getResources().getDisplayMetrics()));
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190,
                act.getResources().getDisplayMetrics());

        final TextView refresh = new TextView(act);
        NeoUtils.setOnTouch(refresh);
        refresh.setTextSize(11);
        refresh.setTextColor(Color.BLACK);
        refresh.setText("  " + NeoLanguageData.getInstance().getMap().get("Neo_getbindcode"));
        refresh.setGravity(Gravity.CENTER);
        refresh.setBackground(NeoUtils.createRectangleDrawable(act.getResources().getColor(ResUtil.getInstance(act)
                .getIdentifier("neo_backgroud_color", "color")), Color.WHITE, 0, 5));
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NeoLog.i("Click refresh。。。。。。");
                NeoLog.i("get bind code");
                String text = userName.getText().toString().trim()
                        .replaceAll(" ", "");
                // An empty email returns silently with no toast. Only a non-empty value that fails
                // NeoUtils.isEmail shows the invalid-email message.
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                if (!NeoUtils.isEmail(text)) {
                    ToastHelper.toast(act, "" + NeoLanguageData.getInstance().getMap().get("Neo_not_neEmail"));
                    return;
                }
                NeoUtils.logOnClick("dc_neo_sdk_code_click", 0, text);
                try {
                    // The email is stored in the SDKData snap map before the request starts. The
                    // confirm click later overwrites the same email key.
                    SDKData.getInstance().setSnapMap("email", text);
                    bindCodeHttp(text);
                    // The countdown starts as soon as the request is handed off, whatever the
                    // server replies. It runs for 120000 ms with a tick every 1000 ms, and
                    // onFinish re-enables the button.
                    new CountDownTimer(120 * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            try {
                                String s = "" + NeoLanguageData.getInstance().getMap().get("Neo_getbindcode");
                                // millisUntilFinished is integer-divided to whole seconds, so a
                                // tick with 119400 ms left shows "label(119)". The button is
                                // disabled on each tick, not at click time.
                                String code = s + "(" + millisUntilFinished / 1000 + ")";
                                refresh.setEnabled(false);
                                refresh.setText(code);
                            } catch (Exception e) {
                                NeoLog.e("onTick Exception:" + e.getLocalizedMessage());
                            }
                        }

                        @Override
                        public void onFinish() {
                            try {
                                String s = "" + NeoLanguageData.getInstance().getMap().get("Neo_getbindcode");
                                refresh.setEnabled(true);
                                refresh.setText(s);
                            } catch (Exception e) {
                                NeoLog.e("onFinish Exception:" + e.getLocalizedMessage());
                            }
                        }
                    }.start();
                } catch (Exception e) {
                    NeoLog.e("neo bind is Exception:" + e.getLocalizedMessage());
                }
            }
        });
        layout.addView(refresh, layoutParams);
    }

    //Dividing line
    private void setLine1(RelativeLayout layout) {
        // Divider: a 1dp-high, 260dp-wide view centred 43dp from the top, just under the title at
        // 18dp. Its empty text leaves only the background colour from neo_text_color visible.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                act.getResources().getDisplayMetrics());
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260,
                act.getResources().getDisplayMetrics());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 43,
                act.getResources().getDisplayMetrics());

        TextView view = new TextView(act);
        view.setText("");
        view.setBackgroundColor(act.getResources().getColor(ResUtil.getInstance(act)
                .getIdentifier("neo_text_color", "color")));
        layout.addView(view, layoutParams);
    }

    //Text box
    private void setLayout(RelativeLayout layout) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The height wraps the three stacked text lines. The block starts at 50dp and must stay
        // short enough not to run into the email field at 145dp.
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260,
                act.getResources().getDisplayMetrics());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                act.getResources().getDisplayMetrics());

        LinearLayout textLayout = new LinearLayout(act);
        textLayout.setBackground(NeoUtils.createRectangleDrawable(Color.WHITE, Color.WHITE, 0, 20));
        textLayout.setOrientation(LinearLayout.VERTICAL);
        setText1(textLayout);
        setText2(textLayout);
        setText3(textLayout);
        layout.addView(textLayout, layoutParams);
    }

    //Text box canvas 1
    private void setText1(LinearLayout layout) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView view = new TextView(act);
        view.setTextColor(Color.BLACK);
        view.setTextSize(10);
        view.setText("" + NeoLanguageData.getInstance().getMap().get("Neo_bindneoiltext1"));
        layout.addView(view, layoutParams);
    }

    //Text box canvas 2
    private void setText2(LinearLayout layout) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView view = new TextView(act);
        view.setTextColor(Color.BLACK);
        view.setTextSize(10);
        // This line gets a two-space prefix while the first line gets none, so the second line
        // starts slightly indented.
        view.setText("  " + NeoLanguageData.getInstance().getMap().get("Neo_bindneoiltext2"));
        layout.addView(view, layoutParams);
    }

    //Text box canvas 3
    private void setText3(LinearLayout layout) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        final TextView text3 = new TextView(act);
        NeoUtils.setOnTouch(text3, true);
        text3.setTextColor(Color.BLUE);
        text3.setTextSize(10);
        // The blue label is the language text followed by the literal MORE. A missing key yields
        // "nullMORE" through string concatenation.
        text3.setText(NeoLanguageData.getInstance().getMap().get("Neo_bindneoiltext3") + "MORE");
        text3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate as the back icon, using the privacy key: a true result from
                // NeoUtils.onCheck swallows the click.
                if (NeoUtils.onCheck("privacy", act, true)) {
                } else {
                    //Jump to the browser to open the tips address
                    int identifier = ResUtil.getInstance(act)
                            .getIdentifier("neo_text2_color", "color");
                    // The label colour changes to neo_text2_color before the page opens and stays
                    // changed, marking the text as already followed.
                    text3.setTextColor(act.getResources().getColor(identifier));
                    LoginManager.getInstance().showIntent("https://www.gamestudio.example/bind-email-tips");
                }
            }
        });
        layout.addView(text3, layoutParams);
    }

    // toBind
    Button toBind;
    /**
     * Email from the last confirm click after space removal. It is set before validation, so it
     * can hold an invalid or empty value.
     */
    public  String userId;
    /**
     * Code from the last confirm click, cleaned of spaces like userId.
     */
    private String codeText;

    /**
     * Confirm button: 260x35dp, centred, 232dp from the top, so it ends at 267dp inside the 280dp
     * card. The listener is attached separately by setToBind().
     */
    private void setToBind(RelativeLayout layout) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35,
                act.getResources().getDisplayMetrics());
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260,
                act.getResources().getDisplayMetrics());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 232,
                act.getResources().getDisplayMetrics());

        toBind = new Button(act);
        NeoUtils.setOnTouch(toBind);
        toBind.setPadding(0, 0, 0, 0);
        toBind.setTextColor(Color.WHITE);
        toBind.setText("" + NeoLanguageData.getInstance().getMap().get("Neo_sure"));
        toBind.setAllCaps(false);
        toBind.setBackground(NeoUtils.createRectangleDrawable(act.getResources().getColor(ResUtil.getInstance(act)
                .getIdentifier("colorMediumSeaGreen", "color")), Color.WHITE, 0, 10));
        setToBind();
        layout.addView(toBind, layoutParams);
    }

    /**
     * Confirm click: reads and cleans both fields, validates them, stores them in the snap map and
     * starts bindEmailHttp.
     */
    private void setToBind() {
        toBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As with the other clickable views, a true result from NeoUtils.onCheck for the
                // toBind key makes the click do nothing.
                if (NeoUtils.onCheck("toBind", act, true)) {
                } else {
                    userId = userName.getText().toString().trim()
                            .replaceAll(" ", "");
                    codeText = code.getText().toString().trim()
                            .replaceAll(" ", "");
                    // Checks run in a fixed order: an empty email returns with no message, an
                    // empty code shows Neo_code_null, and only then is the email format checked.
                    // With both fields empty the user therefore sees no toast.
                    if (TextUtils.isEmpty(userId)) {
                        return;
                    }
                    if (TextUtils.isEmpty(codeText)) {
                        ToastHelper.toast(act, "" + NeoLanguageData.getInstance().getMap().get("Neo_code_null"));
                        return;
                    }
                    if (!NeoUtils.isEmail(userId)) {
                        ToastHelper.toast(act, "" + NeoLanguageData.getInstance().getMap().get("Neo_not_neEmail"));
                        return;
                    }
                    NeoUtils.logOnClick("dc_neo_sdk_bind_botten", 0, userId);
                    NeoLog.i("neo bind up:" + userId);
                    try {
                        // Both values go into the snap map under email and code before the request
                        // starts. An exception thrown while starting the request is logged at info
                        // level and the click ends.
                        SDKData.getInstance().setSnapMap("email", userId);
                        SDKData.getInstance().setSnapMap("code", codeText);
                        bindEmailHttp(userId, codeText);
                    } catch (Exception e) {
                        NeoLog.i("neo bind is Exception:" + e.getLocalizedMessage());
                    }
                }
            }
        });
    }


    /**
     * Retries the email code request, or shows the error once the retries are used up.
     */
    private void reBindCodeHttp(final String userName, int code, String msg) {
        // Called from inside the bindCodeHttp Runnable after a failed attempt. The wait and the
        // next attempt therefore run in that same Runnable, not in the click handler.
        NeoLog.i("reproductHttp########");
        // reCheck goes 0→1→2→3→4 over four retries. The fifth failure finds 4, resets the counter
        // and shows the last code and message instead of retrying.
        if (reCheck <= 3) {
            reCheck++;
            try {
                NeoLog.i("Thread.sleep will reCheck soon########");
                // Waits one second between attempts. An interrupt is logged and the retry goes
                // ahead at once.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                NeoLog.e("Thread.sleep InterruptedException" + e.getLocalizedMessage());
            }
            // Each retry opens the progress dialog again and schedules a new Runnable, so attempts
            // follow one another rather than overlapping.
            bindCodeHttp(userName);
        } else {
            // Reset before the toast so the next click starts with a full set of retries.
            reCheck = 0;
            ToastHelper.toast(act, "code:" + code + " , msg" + msg);
        }

    }

    /**
     * Asks the server to send a verification code to secureEmail. It shows progress, then in a
     * Runnable builds a signed JSON payload, encodes it with the stored secret and iv, and posts
     * it to NeoUrl.emailCode(). The reply's code field picks success, logout, retry or a message.
     */
    private void bindCodeHttp(final String secureEmail) {
        NeoLog.i("android bindCodeHttp########");
        // Opened on the calling thread, and closed in the Runnable's finally block whatever the
        // result.
        ProgressUtil.getInstance().openProgressDialog(act);
        //Only the bottom threads are allowed to open the http package request
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The account and access token of the logged-in user go into the payload. If
                    // no user info is available, the resulting exception is caught below and
                    // retried like any other failure.
                    UserInfo userLoginInfo = LoginManager.getInstance().getUserLoginInfo(act);
                    long times = NeoUtils.getTimes(false);
                    // NeoUtils.getTimes(false) returning 0 is treated as a failure and sent to the
                    // retry path with BNID_EMAIL_FAILED, without contacting the server.
                    if (times != 0) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("opId", NeoData.getInstance().getOpId());
                        map.put("gameId", NeoData.getInstance().getGameId());
                        map.put("hashValue", NeoUtils.getKeyHash(act));
                        map.put("md5Value", NeoUtils.getSignMD5(act));
                        map.put("sdkVersion", NeoData.getInstance().getSdkVersion());
                        map.put("sdkResourceVersion", NeoData.getInstance().getSdkResourceVersion());
                        map.put("account", userLoginInfo.getAccount());
                        map.put("token", userLoginInfo.getAccessToken());
                        map.put("secureEmail", secureEmail);
                        map.put("deviceId", NeoUtils.getDEVICE_ID(act));
                        map.put("timestamp", times);
                        // Line breaks are stripped from the secret, the iv, the encoded body and
                        // the RSA output so that each travels as a single-line string. The same
                        // secret and iv that encode the body are RSA-encoded with the public key
                        // and sent as deviceFingerprint.
                        String jsonText = NeoUtils.getJson(map);

                        //AES encryption is required
                        String secret = NeoData.getInstance().getSecret().replaceAll("\r\n|\r|\n", "");
                        String iv = NeoData.getInstance().getIv().replaceAll("\r\n|\r|\n", "");
                        //AES needs to be encrypted
                        String multipartBody = NeoUtils.getData(jsonText, secret, iv).replaceAll("\r\n|\r|\n", "");
                        //RSA encryption is required
                        String deviceFingerprint = NeoUtils.getRSA(iv + secret, NeoData.getInstance().getPublicKey())
                                .replaceAll("\r\n|\r|\n", "");

                        // The headers repeat the plain identifiers and the email in readable form.
                        // The token, key hash, signature MD5, device id and timestamp appear only
                        // in the encoded body.
                        HashMap<String, Object> headerMap = new HashMap<>();
                        headerMap.put("opId", NeoData.getInstance().getOpId());
                        headerMap.put("gameId", NeoData.getInstance().getGameId());
                        headerMap.put("sdkVersion", NeoData.getInstance().getSdkVersion());
                        headerMap.put("sdkResourceVersion", NeoData.getInstance().getSdkResourceVersion());
                        headerMap.put("account", userLoginInfo.getAccount());
                        headerMap.put("secureEmail", secureEmail);

                        //Return data
                        HttpResult httpResult = new HttpResult();
                        // Blocking call. A SocketTimeoutException from it goes to the dedicated
                        // catch with the TIME_OUT code.
                        String result = httpResult.dataPost(
                                NeoUrl.emailCode(), headerMap, multipartBody, deviceFingerprint);

                        NeoLog.i("productHttp result:" + result);
                        // getInt and getString throw if a field is missing, and a body that is not
                        // JSON throws too. Both cases land in the generic catch and are retried
                        // with BNID_EMAIL_FAILED.
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        int type = jsonObject.getInt("type");
                        String msg = jsonObject.getString("msg");
                        // Code 0 resets the retry counter and shows the server message. The
                        // countdown started by the click keeps running either way.
                        if (code == 0) {
                            reCheck = 0;
                            ToastHelper.toast(act,  msg);
                        } else {
                            // Code 118 shows the code and message and then calls
                            // LoginManager.checkLogout. It does not retry and does not reset
                            // reCheck.
                            if (code == 118) {
                                ToastHelper.toast(act, "code:" + code + " ,msg:" + msg);
                                LoginManager.getInstance().checkLogout();
                            } else if (code == 101) {
                                // Only code 101 among server replies goes through the retry
                                // helper; the other non-zero codes end the request.
                                reBindCodeHttp(secureEmail, code, "bindCodeHttp error code:" + code + " , msg" + msg);
                            } else {
                                // For any other code, a message is shown only when the reply's
                                // type is 1; otherwise the failure is silent apart from the log.
                                if (type == 1) {
                                    ToastHelper.toast(act, "code:" + code + " , msg" + msg);
                                }
                            }

                        }
                    } else {
                        reBindCodeHttp(secureEmail, NeoResultCode.BNID_EMAIL_FAILED, "bindCodeHttp timeStamp error:getTimestamp is null");
                    }
                } catch (SocketTimeoutException e) {
                    NeoLog.e("bindCodeHttp SocketTimeoutException:" + e.getLocalizedMessage());
                    // A timeout retries with NeoResultCode.TIME_OUT, and that code appears in the
                    // final toast if all retries fail.
                    reBindCodeHttp(secureEmail, NeoResultCode.TIME_OUT, "bindCodeHttp SocketTimeoutException:" + e.getMessage());
                } catch (Exception e) {
                    NeoLog.e("bindCodeHttp Exception:" + e.getLocalizedMessage());
                    reBindCodeHttp(secureEmail, NeoResultCode.BNID_EMAIL_FAILED, "bindCodeHttp Exception:" + e.getMessage());
                } finally {
                    // Runs after any nested retry has already been scheduled, since the retry path
                    // calls bindCodeHttp from inside the try block.
                    ProgressUtil.getInstance().closeProgressDialog();
                }
            }
        });
    }

    /**
     * Retries the bind email request, or shows the error once the retries are used up.
     */
    private void reBindEmailHttp(String userName, String password, int code, String msg) {
        // Retry helper for bindEmailHttp. The password parameter carries the email code and is
        // passed back unchanged as the second argument.
        NeoLog.i("reproductHttp########");
        // reCheckBind allows four retries after the first attempt, exactly as reCheck does for the
        // code request, and is reset before the final toast.
        if (reCheckBind <= 3) {
            reCheckBind++;
            try {
                NeoLog.i("Thread.sleep will reCheck soon########");
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                NeoLog.e("Thread.sleep InterruptedException" + e.getLocalizedMessage());
            }
            // Resends the same email and code, so a retry after code 104 repeats the request with
            // the timestamp obtained after the refresh call.
            bindEmailHttp(userName, password);
        } else {
            reCheckBind = 0;
            ToastHelper.toast(act, "code:" + code + " , msg" + msg);
        }

    }

    /**
     * Submits the email and the received code to NeoUrl.bindEmail(). It builds the payload,
     * encoding and headers the same way as bindCodeHttp, plus a code entry in the body. It adds
     * one retry case, code 104, and tells BindEmailView when the bind succeeds.
     */
    private void bindEmailHttp(final String secureEmail, final String emailCode) {
        NeoLog.i("android bindEmailHttp########");
        ProgressUtil.getInstance().openProgressDialog(act);
        //Only the bottom threads are allowed to open the http package request
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UserInfo userLoginInfo = LoginManager.getInstance().getUserLoginInfo(act);
                    long times = NeoUtils.getTimes(false);
                    // A zero timestamp is retried with BNID_EMAIL_FAILED, as in bindCodeHttp.
                    if (times != 0) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("opId", NeoData.getInstance().getOpId());
                        map.put("gameId", NeoData.getInstance().getGameId());
                        map.put("hashValue", NeoUtils.getKeyHash(act));
                        map.put("md5Value", NeoUtils.getSignMD5(act));
                        map.put("sdkVersion", NeoData.getInstance().getSdkVersion());
                        map.put("sdkResourceVersion", NeoData.getInstance().getSdkResourceVersion());
                        map.put("account", userLoginInfo.getAccount());
                        map.put("token", userLoginInfo.getAccessToken());
                        // The only payload field that bindCodeHttp does not send. The headers do
                        // not include it.
                        map.put("code", emailCode);
                        map.put("secureEmail", secureEmail);
                        map.put("deviceId", NeoUtils.getDEVICE_ID(act));
                        map.put("timestamp", times);
                        String jsonText = NeoUtils.getJson(map);

                        //AES encryption is required
                        String secret = NeoData.getInstance().getSecret().replaceAll("\r\n|\r|\n", "");
                        String iv = NeoData.getInstance().getIv().replaceAll("\r\n|\r|\n", "");
                        //AES needs to be encrypted
                        String multipartBody = NeoUtils.getData(jsonText, secret, iv).replaceAll("\r\n|\r|\n", "");
                        //RSA encryption is required
                        String deviceFingerprint = NeoUtils.getRSA(iv + secret, NeoData.getInstance().getPublicKey())
                                .replaceAll("\r\n|\r|\n", "");

                        HashMap<String, Object> headerMap = new HashMap<>();
                        headerMap.put("opId", NeoData.getInstance().getOpId());
                        headerMap.put("gameId", NeoData.getInstance().getGameId());
                        headerMap.put("sdkVersion", NeoData.getInstance().getSdkVersion());
                        headerMap.put("sdkResourceVersion", NeoData.getInstance().getSdkResourceVersion());
                        headerMap.put("account", userLoginInfo.getAccount());
                        headerMap.put("secureEmail", secureEmail);

                        //Return data
                        HttpResult httpResult = new HttpResult();

                        // Blocking post. Its reply is parsed exactly like the code request's, with
                        // code, type and msg required.
                        String result = httpResult.dataPost(
                                NeoUrl.bindEmail(), headerMap, multipartBody, deviceFingerprint);

                        NeoLog.i("bindEmailHttp result:" + result);

                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        int type = jsonObject.getInt("type");
                        String msg = jsonObject.getString("msg");
                        // On success the counter resets, the server message is shown and
                        // BindEmailView is notified. This method does not dismiss the bind dialog
                        // itself.
                        if (code == 0) {
                            reCheckBind = 0;
                            //Bind successful
                            ToastHelper.toast(act, msg);
                            // Success is passed to the separate BindEmailView singleton, which
                            // therefore must be ready to receive it whenever this dialog was
                            // opened.
                            BindEmailView.getInstance().bindSuccess();
                        } else {
                            if (code == 118) {
                                ToastHelper.toast(act, "code:" + code + " ,msg:" + msg);
                                LoginManager.getInstance().checkLogout();
                            } else if (code == 101) {
                                reBindEmailHttp(secureEmail, emailCode, code, "bindEmailHttp error code:" + code + " , msg" + msg);
                            } else if (code == 104) {
                                // Code 104 first calls NeoUtils.getTimes(true), while every
                                // request build calls it with false, and then retries through the
                                // same capped helper.
                                NeoUtils.getTimes(true);
                                reBindEmailHttp(secureEmail, emailCode, code, "bindEmailHttp error code:" + code + " , msg" + msg);
                            } else {
                                if (type == 1) {
                                    ToastHelper.toast(act, "code:" + code + " , msg" + msg);
                                }
                            }
                        }
                    } else {
                        // The failure code passed here is the one shown if the retries run out, so
                        // a run that ends on a missing timestamp reports BNID_EMAIL_FAILED.
                        reBindEmailHttp(secureEmail, emailCode, NeoResultCode.BNID_EMAIL_FAILED, "bindEmailHttp timeStamp error:getTimestamp is null");
                    }
                } catch (SocketTimeoutException e) {
                    NeoLog.e("bindEmailHttp SocketTimeoutException:" + e.getLocalizedMessage());
                    reBindEmailHttp(secureEmail, emailCode, NeoResultCode.TIME_OUT, "bindEmailHttp SocketTimeoutException:" + e.getMessage());
                } catch (Exception e) {
                    NeoLog.e("bindEmailHttp Exception:" + e.getLocalizedMessage());
                    reBindEmailHttp(secureEmail, emailCode, NeoResultCode.BNID_EMAIL_FAILED, "bindEmailHttp Exception:" + e.getMessage());
                } finally {
                    // Closes the progress dialog opened at the start of this attempt, on every
                    // exit path including caught exceptions.
                    ProgressUtil.getInstance().closeProgressDialog();
                }
            }
        });
    }
}
