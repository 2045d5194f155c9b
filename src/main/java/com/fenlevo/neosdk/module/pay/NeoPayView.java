/*
 * Builds and shows a modal payment-method picker with two selectable options and a confirm button
 * that starts order creation through PayManager. showPayView creates a Dialog on the given
 * Activity, and showView fills a fixed 300x280 dp panel by calling the set* builders in a set
 * order. Each builder places its views with dip top and start margins measured from the panel's
 * top-left. The shared singleton keeps the Activity, the Dialog, both option layouts and the
 * selected option in pay. Because pay is never reset, the last choice carries over to the next
 * showing. showPayView must run first, since every builder reads the act field it sets.
 */
package com.fenlevo.neosdk.module.pay;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenlevo.neosdk.base.NeoLanguageData;
import com.fenlevo.neosdk.base.NeoResultCode;
import com.fenlevo.neosdk.base.NeoUtils;
import com.fenlevo.neosdk.base.ProgressUtil;
import com.fenlevo.neosdk.base.ResUtil;
import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.callback.InitCallBack;
import com.fenlevo.neosdk.module.NeoManager;
import com.fenlevo.neosdk.module.init.InitManager;

import java.util.Map;

public class NeoPayView {


    /**
     * Created on the first getInstance call and reused afterwards, so every field below outlives
     * any single dialog.
     */
    private  static NeoPayView neoView;
    /**
     * Activity from the latest showPayView call. Every builder uses it as the view context and for
     * dip-to-pixel conversion, so the builders cannot run before showPayView.
     */
    private Activity act;
    /**
     * The dialog currently built. showPayView will not replace it while it is showing, and dismiss
     * closes it.
     */
    private  Dialog dialog;
    /**
     * Both option layouts are kept as fields so each option's click listener can reset the other
     * option's background.
     */
    RelativeLayout payMentWallLayout;
    RelativeLayout googleLayout;
    /**
     * Selected option: 1 is the option built by setPayMentWallLayout and 2 is the Google option.
     * It is public, so a caller can preset it before showPayView, and the initial backgrounds
     * follow its value.
     */
    public int pay=1;
    private NeoPayView(){

    }

    public static NeoPayView getInstance(){
        if(neoView==null){
            neoView=new NeoPayView();
        }
        return neoView;
    }

    /**
     * Closes the progress dialog as well as the picker. Any exception is only logged, so callers
     * get no failure signal. The close icon calls this without invoking any payment callback.
     */
    public void dismiss(){
        NeoLog.e("NeoPayView dismiss:");
        try {
            ProgressUtil.getInstance().closeProgressDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
        }catch (Exception e){
            NeoLog.e("dismiss Exception"+e.getLocalizedMessage());
        }
    }




    /**
     * Entry point for the picker. If setup throws anywhere, including inside the layout builders,
     * the catch reports it through callback.onPayFail with NeoResultCode.PAY_OPEN_EXCEPTION.
     */
    public  void  showPayView(Activity act, final Map<String,String> mapInfo,final InitCallBack callback){
        this.act=act;
        NeoLog.e("NeoPayView pay:");
        try {
            // A second call while the picker is visible returns without touching the callback.
            // That caller therefore gets neither success nor failure from this method.
            if(dialog!=null&&dialog.isShowing()){
                NeoLog.e("NeoPayView Not closed, no operation！");
                return;
            }
            // A new Dialog is built on each call that gets past the guard. The reference to any
            // earlier, non-showing dialog is dropped.
            dialog = new Dialog(act);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets the panel's own rounded white drawable define
            // the visible shape instead of the default dialog frame.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Back presses and outside touches cannot close the picker. Only the close icon or a
            // dismiss call removes it.
            dialog.setCancelable(false);
            showView(dialog,mapInfo,callback);
            // The progress dialog is closed right before showing the picker, so the two are not on
            // screen together.
            ProgressUtil.getInstance().closeProgressDialog();
            dialog.show();

        }catch (Exception e){
            NeoLog.e("NeoPayView pay Exception:"+e.getLocalizedMessage());
            callback.onPayFail(String.valueOf(NeoResultCode.PAY_OPEN_EXCEPTION), "NeoPayView pay Exception:"+e.getLocalizedMessage());
        }
    }



    /**
     * Builds the panel. RelativeLayout draws later-added children over earlier ones. The vertical
     * plan in dp is title at 12, divider at 43, first option from 53 to 133, second option from
     * 137 to 217, and the button from 225 to 262. All of this fits inside the 280 dp height.
     */
    public  void  showView(Dialog dialog, Map<String,String> mapInfo, InitCallBack initCallBack){


            RelativeLayout layout=new RelativeLayout(act);
            layout.setBackground(NeoUtils.createRectangleDrawable(Color.WHITE,Color.WHITE,0,20f));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // dp sizes are converted to pixels with the screen density. At density 2.0, 280 x 300
            // dp becomes 560 x 600 px.
            layoutParams.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, act.getResources().getDisplayMetrics());
            layoutParams.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, act.getResources().getDisplayMetrics());
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
            setBack(layout);
            setLogo(layout);
            setLine1(layout);
            setPayMentWallLayout(layout);
            setGoogleLayout(layout);
            setPayBtn(layout,mapInfo,initCallBack);
            // The size and centering rules reach the panel only through these params passed with
            // setContentView.
            dialog.setContentView(layout, layoutParams);

    }
    //关闭按钮
    private  void  setBack(RelativeLayout layout){
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, act.getResources().getDisplayMetrics());
        layoutParams.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, act.getResources().getDisplayMetrics());
        layoutParams.setMarginStart((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, act.getResources().getDisplayMetrics()));
        layoutParams.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, act.getResources().getDisplayMetrics());
        TextView textView =new TextView(act);
        textView.setBackground(new BitmapDrawable(act.getResources(), ResUtil.getBitmap(act,"fenlevo/img/delet")));
        textView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Dismissing here only closes the UI. InitCallBack is not called, so the payment
                // caller is not told the user backed out.
                dismiss();
            }
        });
        layout.addView(textView,layoutParams);

    }

    // Title
    private  void  setLogo(RelativeLayout layout){
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        layoutParams.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, act.getResources().getDisplayMetrics());
        TextView textView =new TextView(act);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(16);
        // The "" + concatenation shows the text "null" instead of throwing when the language map
        // lacks the key. The same pattern is used for every localized label below.
        textView.setText(""+ NeoLanguageData.getInstance().getMap().get("Neo_pay_title"));
        layout.addView(textView,layoutParams);

    }

    //分隔线1
    private  void  setLine1(RelativeLayout layout){
        // A 1 dp rule, 260 dp wide to match the option boxes and the button, coloured from the
        // neo_text_color resource looked up by name.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, act.getResources().getDisplayMetrics());
        layoutParams.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, act.getResources().getDisplayMetrics());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        layoutParams.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 43, act.getResources().getDisplayMetrics());
        TextView textView =new TextView(act);
        textView.setText("");
        textView.setBackgroundColor(act.getResources().getColor(ResUtil.getInstance(act).getIdentifier("neo_text_color","color")));
        layout.addView(textView,layoutParams);
    }
    //PayMentWall 选项

    private   void  setPayMentWallLayout(RelativeLayout layout){
        payMentWallLayout=new RelativeLayout(act);
        if(pay==1){
            payMentWallLayout.setBackgroundResource(ResUtil.getInstance(act).getIdentifier("pay_layout_selected","drawable"));
        }else if(pay==2){
            payMentWallLayout.setBackgroundResource(ResUtil.getInstance(act).getIdentifier("pay_layout_normal","drawable"));
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, act.getResources().getDisplayMetrics());
        layoutParams.width=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, act.getResources().getDisplayMetrics());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        // Top margin 53 places this 80 dp box just under the divider at 43 to 44 dp. It ends at
        // 133, 4 dp above the second option.
        layoutParams.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 53, act.getResources().getDisplayMetrics());
        setPayMentView(payMentWallLayout);
        setPayMentText(payMentWallLayout);
        setPayMentText1(payMentWallLayout);
        setPayMentText2(payMentWallLayout);
        setPayMentText3(payMentWallLayout);
        // Tapping selects this option by setting pay to 1 and swapping both backgrounds. The null
        // check covers googleLayout, which showView assigns only after this method returns.
        payMentWallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay=1;
                payMentWallLayout.setBackgroundResource(ResUtil.getInstance(act).getIdentifier("pay_layout_selected","drawable"));
                if(googleLayout!=null) {
                    googleLayout.setBackgroundResource(ResUtil.getInstance(act).getIdentifier("pay_layout_normal", "drawable"));
                }
            }
        });
        layout.addView(payMentWallLayout,layoutParams);
    }
    /**
     * Icon of 33x40 dp at start 22 and top 19. It occupies 19 to 59 dp of the 80 dp box and ends
     * 55 dp from the left edge.
     */
    private  void  setPayMentView(RelativeLayout layout){
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, act.getResources().getDisplayMetrics());
        layoutParams.width=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33, act.getResources().getDisplayMetrics());
        layoutParams.setMarginStart((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, act.getResources().getDisplayMetrics()));
        layoutParams.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19, act.getResources().getDisplayMetrics());
        ImageView imageView=new ImageView(act);
        imageView.setImageBitmap(ResUtil.getBitmap(act,"fenlevo/img/neocraf_ico"));
        layout.addView(imageView,layoutParams);
    }

    /**
     * Badge in the option's top-right corner. Start 190 plus width 70 equals the box width of 260,
     * so it sits flush with the right edge at top 0. The text inside is centered in a nested
     * layout that carries the pay_text_normal drawable.
     */
    private  void  setPayMentText(RelativeLayout layout){
        RelativeLayout layout1=new RelativeLayout(act);
        layout1.setBackgroundResource(ResUtil.getInstance(act).getIdentifier("pay_text_normal","drawable"));
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, act.getResources().getDisplayMetrics());
        layoutParams.width=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, act.getResources().getDisplayMetrics());
        layoutParams.setMarginStart((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190, act.getResources().getDisplayMetrics()));
        layoutParams.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, act.getResources().getDisplayMetrics());
        TextView textView=new TextView(act);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(8);
        textView.setText(""+NeoLanguageData.getInstance().getMap().get("Neo_pay_tj_text"));
        layout1.addView(textView,layoutParams1);
        layout.addView(layout1,layoutParams);
    }

    /**
     * Text column starts at 81 dp, 26 dp right of the icon's edge at 55. The three rows of this
     * option sit at top margins 15, 30 and 55.
     */
    private  void  setPayMentText1(RelativeLayout layout){
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginStart((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 81, act.getResources().getDisplayMetrics()));
        layoutParams.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, act.getResources().getDisplayMetrics());
        TextView textView=new TextView(act);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(14);
        textView.setText(""+NeoLanguageData.getInstance().getMap().get("Neo_pay_quack_text"));
        layout.addView(textView,layoutParams);
    }

    /**
     * Line whose localized template has its "20" replaced by the value from
     * InitManager.getPaymentWall.
     */
    private  void  setPayMentText2(RelativeLayout layout){
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginStart((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 81, act.getResources().getDisplayMetrics()));
        layoutParams.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, act.getResources().getDisplayMetrics());
        TextView textView=new TextView(act);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(10);
        String paymentWall=InitManager.getInstance().getPaymentWall();
        String str=""+NeoLanguageData.getInstance().getMap().get("Neo_pay_text1");
        // String.replace swaps every occurrence of "20". For example, a template "Get 20% more"
        // with a value of "15" becomes "Get 15% more".
        String str1=str.replace("20",paymentWall);
        NeoLog.i("NeoPlatformDialog str:"+str+" , str1 = "+str1);
        textView.setText(str1);
        // An empty value or a numeric zero hides the line with GONE, but the view is still added.
        // A non-numeric value makes Integer.parseInt throw NumberFormatException, which reaches
        // showPayView's catch and is reported as PAY_OPEN_EXCEPTION.
        if(TextUtils.isEmpty(paymentWall)){
            textView.setVisibility(View.GONE);
        }else{
            int pW=Integer.parseInt(paymentWall);
            if(pW==0){
                textView.setVisibility(View.GONE);
            }
        }
        layout.addView(textView,layoutParams);
    }

    private  void  setPayMentText3(RelativeLayout layout){
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginStart((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 81, act.getResources().getDisplayMetrics()));
        layoutParams.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, act.getResources().getDisplayMetrics());
        TextView textView=new TextView(act);
        // The colour comes from the neo_payment_color resource, looked up by name at runtime
        // through ResUtil and resolved with ContextCompat.
        textView.setTextColor(ContextCompat.getColor(act,ResUtil.getInstance(act).getIdentifier("neo_payment_color","color")));
        textView.setTextSize(9);
        textView.setText(""+NeoLanguageData.getInstance().getMap().get("Neo_pay_text2"));
        layout.addView(textView,layoutParams);
    }

    /**
     * Mirror of the first option, placed at top 137 so it spans 137 to 217 dp. Its starting
     * background is the reverse of the first option's for the same pay value.
     */
    private   void  setGoogleLayout(RelativeLayout layout){
        googleLayout=new RelativeLayout(act);
        if(pay==1){
            googleLayout.setBackgroundResource(ResUtil.getInstance(act).getIdentifier("pay_layout_normal","drawable"));
        }else   if(pay==2){
            googleLayout.setBackgroundResource(ResUtil.getInstance(act).getIdentifier("pay_layout_selected","drawable"));
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, act.getResources().getDisplayMetrics());
        layoutParams.width=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, act.getResources().getDisplayMetrics());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        layoutParams.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 137, act.getResources().getDisplayMetrics());
        setGoogleView(googleLayout);
        setGoogleText1(googleLayout);
        setGoogleText2(googleLayout);
        googleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting this option sets pay to 2. The first option's background is reset when
                // that layout exists.
                pay=2;
                googleLayout.setBackgroundResource(ResUtil.getInstance(act).getIdentifier("pay_layout_selected","drawable"));
                if(payMentWallLayout!=null){
                    payMentWallLayout.setBackgroundResource(ResUtil.getInstance(act).getIdentifier("pay_layout_normal","drawable"));
                }
            }
        });
        layout.addView(googleLayout,layoutParams);
    }
    private  void  setGoogleView(RelativeLayout layout){
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, act.getResources().getDisplayMetrics());
        layoutParams.width=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33, act.getResources().getDisplayMetrics());
        layoutParams.setMarginStart((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, act.getResources().getDisplayMetrics()));
        layoutParams.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19, act.getResources().getDisplayMetrics());
        ImageView imageView=new ImageView(act);
        imageView.setImageBitmap(ResUtil.getBitmap(act,"fenlevo/img/googlepay_logo"));
        layout.addView(imageView,layoutParams);
    }
    private  void  setGoogleText1(RelativeLayout layout){
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginStart((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 81, act.getResources().getDisplayMetrics()));
        layoutParams.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, act.getResources().getDisplayMetrics());
        TextView textView=new TextView(act);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(14);
        // This label is a fixed string. Unlike the other labels, it is not read from
        // NeoLanguageData.
        textView.setText("Google Pay");
        layout.addView(textView,layoutParams);
    }
    private  void  setGoogleText2(RelativeLayout layout){
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginStart((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 81, act.getResources().getDisplayMetrics()));
        layoutParams.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, act.getResources().getDisplayMetrics());
        TextView textView=new TextView(act);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(10);
        textView.setText(""+NeoLanguageData.getInstance().getMap().get("Neo_pay_text3"));
        layout.addView(textView,layoutParams);
    }
    //付款按钮
    private  void  setPayBtn(RelativeLayout layout,final Map<String,String> payParams, final InitCallBack initCallBack){
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37, act.getResources().getDisplayMetrics());
        layoutParams.width=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, act.getResources().getDisplayMetrics());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        layoutParams.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 225, act.getResources().getDisplayMetrics());
        Button payBtn=new Button(act);
        payBtn.setPadding(0, 0, 0, 0);
        payBtn.setTextColor(Color.WHITE);
        payBtn.setText(""+ NeoLanguageData.getInstance().getMap().get("Neo_sure"));
        payBtn.setAllCaps(false);
        payBtn.setBackground(NeoUtils.createRectangleDrawable(act.getResources().getColor(
                ResUtil.getInstance(act).getIdentifier("colorMediumSeaGreen","color")),Color.WHITE,0,10f));
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A true result from NeoUtils.onCheck ends the click. No order is requested and
                // the callback is not invoked.
                boolean onCheckFlag=NeoUtils.onCheck("pay",act,true);
                if(onCheckFlag){
                    return;
                }
                // Both branches make the same getOrderId call. The first branch only resets an
                // out-of-range pay to 1 and logs. In the code shown here, the selected option
                // affects only the value stored in pay, not the arguments of getOrderId.
                if(!(pay==1||pay==2)) {
                    pay=1;
                    NeoLog.i("未选择支付方式，默认官方支付：");
                    // The picker stays open after confirming. Closing it is left to dismiss, which
                    // can be called on the shared instance.
                    PayManager.getInstance().getOrderId(act, payParams, NeoManager.getInstance().getGameData(), initCallBack);
                }else{
                    PayManager.getInstance().getOrderId(act, payParams, NeoManager.getInstance().getGameData(), initCallBack);
                }


            }
        });
        layout.addView(payBtn,layoutParams);
    }

}
