/*
 * Builds the user-center dialog entirely in code and shows it. toCenter creates an untitled,
 * non-cancelable dialog with a transparent window background, unless one is already showing.
 * centerView then fills a 300 by 280 dp white panel with a back icon, a title, a divider and a
 * centered column of buttons. The upgrade and bind buttons appear only while the stored flags are
 * "0", and the support button always appears. Each button hands off to NeoUpGradeView,
 * BindDialogView or LoginManager. Every builder reads the act field set by toCenter, so toCenter
 * has to run before centerView.
 */
package com.fenlevo.neosdk.module.center;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.fenlevo.neosdk.base.NeoLanguageData;
import com.fenlevo.neosdk.base.NeoUtils;
import com.fenlevo.neosdk.base.ProgressUtil;
import com.fenlevo.neosdk.base.ResUtil;
import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.module.NeoManager;
import com.fenlevo.neosdk.module.bind.BindDialogView;
import com.fenlevo.neosdk.module.login.LoginManager;
import com.fenlevo.neosdk.module.login.SaveUserInfo;
import com.fenlevo.neosdk.module.loginview.NeoUpGradeView;

public class NeoUserCenterView {
    /**
     * Single instance, created on the first getInstance call.
     */
    private static NeoUserCenterView neoView;
    /**
     * Activity from the latest toCenter call; every builder uses it for context, resources and
     * stored user info.
     */
    private Activity act;
    /**
     * Dialog from the latest toCenter; it is kept after dismissal so the next toCenter can check
     * isShowing.
     */
    private Dialog dialog;

    private NeoUserCenterView() {
    }

    public static NeoUserCenterView getInstance() {
        if (neoView == null) {
            neoView = new NeoUserCenterView();
        }
        return neoView;
    }

    /**
     * Also used by the back icon. The progress dialog is closed even when no center dialog exists,
     * and any exception is logged and swallowed.
     */
    public void dismiss() {
        NeoLog.e("NeoUserCenterView dismiss:");
        try {
            ProgressUtil.getInstance().closeProgressDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            NeoLog.e("dismiss Exception" + e.getLocalizedMessage());
        }
    }

    public void toCenter(Activity activity) {
        // act is replaced even when the call below is ignored because a dialog is already showing.
        act = activity;
        NeoLog.e("NeoUserCenterView :");
        try {
            if (dialog != null && dialog.isShowing()) {

                NeoLog.e("NeoUserCenterView Not closed, no operation！");
            }
            else {
                dialog = new Dialog(act);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Not cancelable, so the back key and outside taps leave it open; only the back
                // icon closes it, through dismiss.
                dialog.setCancelable(false);
                centerView(dialog);
                dialog.show();
            }
        } catch (Exception e) {
            NeoLog.e("NeoUserCenterView login Exception:" + e.getLocalizedMessage());
        }
    }

    public void centerView(Dialog dialog) {
        RelativeLayout layout = new RelativeLayout(act);
        layout.setBackground(NeoUtils.createRectangleDrawable(Color.WHITE,Color.WHITE,0,20));
        LayoutParams params = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // applyDimension converts dp to pixels and the cast truncates; at density 2.0 the panel is
        // 600 px wide and 560 px tall.
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, act.getResources().getDisplayMetrics());
        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, act.getResources().getDisplayMetrics());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // RelativeLayout draws later children on top, so the button column added last covers the
        // header views wherever they overlap.
        setBack(layout);
        setLogo(layout);
        setLine1(layout);
        setLayout(layout);
        dialog.setContentView(layout, params);
    }

    /**
     * Vertical column of buttons centered in the panel; it holds one to three buttons, depending
     * on the stored flags.
     */
    private void setLayout(RelativeLayout layout) {
        LayoutParams params = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        LinearLayout linearLayout = new LinearLayout(act);
        linearLayout.setBackground(NeoUtils.createRectangleDrawable(Color.WHITE,Color.WHITE,0,20));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Like isBind, isUpgrade is compared as the string "0"; any other value only logs.
        if (SaveUserInfo.getInstance().getUserInfo(act).get("isUpgrade").toString().equals("0")){
            setUpgradeBtn(linearLayout);
        }else {
            NeoLog.e("User has been upgraded！");
        }
        if (SaveUserInfo.getInstance().getUserInfo(act).get("isBind").toString().equals("0")){
            setBind(linearLayout);
        }else {
            NeoLog.e("User has bound mailbox！");
        }
        // The support button is added unconditionally and always comes last.
        setSupport(linearLayout);
        layout.addView(linearLayout, params);

    }

    private void setBack(RelativeLayout layout) {
        LayoutParams params = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Back icon is 20 by 20 dp, placed 20 dp from the start edge and 20 dp from the top.
        params.height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20, act.getResources()
                        .getDisplayMetrics());
        params.width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20, act.getResources()
                        .getDisplayMetrics());
       params.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, act.getResources().getDisplayMetrics()));
       params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, act.getResources().getDisplayMetrics());
        TextView textView = new TextView(act);
        NeoUtils.setOnTouch(textView,true);
        // The icon bitmap is loaded through ResUtil from an asset path and set as the TextView
        // background.
        textView.setBackground(new BitmapDrawable(act.getResources(), ResUtil.getBitmap(act,"fenlevo/img/back")));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        layout.addView(textView, params);
    }

    private void setLogo(RelativeLayout layout) {
        LayoutParams params = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 40 dp start margin puts the title just past the back icon, which ends at 20 + 20 dp;
        // the 18 dp top margin aligns it with the icon.
        params.setMarginStart((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, act.getResources().getDisplayMetrics()));
        params.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, act.getResources().getDisplayMetrics());
        TextView textView = new TextView(act);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(16);
        // Concatenating with "" turns a missing language entry into the text "null" rather than
        // throwing.
        textView.setText(NeoLanguageData.getInstance().getMap().get("Neo_user_center") + "");
        layout.addView(textView, params);
    }
    private void setLine1(RelativeLayout layout) {
        LayoutParams params = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 1 dp line, 260 dp wide and centered, leaves 20 dp on each side of the 300 dp panel; it
        // sits 43 dp from the top, below the header.
        params.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, act.getResources().getDisplayMetrics());
        params.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, act.getResources().getDisplayMetrics());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 43, act.getResources().getDisplayMetrics());
        TextView textView = new TextView(act);
        textView.setText("");
        textView.setBackgroundColor(act.getResources().getColor(ResUtil.getInstance(act).getIdentifier("neo_text_color","color")));
        layout.addView(textView, params);
    }

    private void setUpgradeBtn(LinearLayout layout) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37, act.getResources().getDisplayMetrics());
        params.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, act.getResources().getDisplayMetrics());
        // setMargins takes raw pixels, so these 10 px gaps are not scaled by density, unlike the
        // dp height and width.
        params.setMargins(0, 10, 0, 10);
        Button btn = new Button(act);
        NeoUtils.setOnTouch(btn);
        btn.setPadding(0, 0, 0, 0);
        btn.setTextColor(Color.WHITE);
        btn.setText(NeoLanguageData.getInstance().getMap().get("Neo_update_title") + "");
        btn.setAllCaps(false);
        btn.setBackground(NeoUtils.createRectangleDrawable(act.getResources().getColor
                (ResUtil.getInstance(act).getIdentifier("colorMediumSeaGreen", "color")), Color.WHITE, 0, 10));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upgrade view opens with the same activity while this dialog stays open.
                NeoUpGradeView.getInstance().toUpgrade(act);
            }
        });
        layout.addView(btn, params);
    }
    private void setBind(LinearLayout layout) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37, act.getResources().getDisplayMetrics());
        params.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, act.getResources().getDisplayMetrics());
        params.setMargins(0, 10, 0, 10);
        Button btn = new Button(act);
        NeoUtils.setOnTouch(btn);
        btn.setPadding(0, 0, 0, 0);
        btn.setTextColor(Color.WHITE);
        btn.setText(NeoLanguageData.getInstance().getMap().get("Neo_bindneoil") + "");
        btn.setAllCaps(false);
        btn.setBackground(NeoUtils.createRectangleDrawable(act.getResources().getColor
                (ResUtil.getInstance(act).getIdentifier("colorMediumSeaGreen", "color")), Color.WHITE, 0, 10));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Opens the bind dialog directly, without recording role data in SDKData as
               // BindEmailView.showBindView does.
               BindDialogView.getInstance().bind(act);
            }
        });
        layout.addView(btn, params);

    }

    private void setSupport( LinearLayout layout) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37, act.getResources().getDisplayMetrics());
        params.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, act.getResources().getDisplayMetrics());
        params.setMargins(0, 10, 0, 10);
        Button btn = new Button(act);
        NeoUtils.setOnTouch(btn);
        btn.setPadding(0, 0, 0, 0);
        btn.setTextColor(Color.WHITE);
        // Same size, margins and green background as the other two buttons; only the label and the
        // click action differ.
        btn.setText(NeoLanguageData.getInstance().getMap().get("Neo_customer_service") + "");
        btn.setAllCaps(false);
        btn.setBackground(NeoUtils.createRectangleDrawable(act.getResources().getColor
                (ResUtil.getInstance(act).getIdentifier("colorMediumSeaGreen", "color")), Color.WHITE, 0, 10));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Support is opened with the game data currently held by NeoManager.
                LoginManager.getInstance().openSupport(act, NeoManager.getInstance().getGameData());
            }
        });
        layout.addView(btn, params);

    }


}
