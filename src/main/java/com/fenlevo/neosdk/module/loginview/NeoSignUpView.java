/*
 * Builds an email sign-up panel in code and sets it as a dialog's content. The panel is a 300 by
 * 280 dp RelativeLayout whose children are each placed by start and top margins from its top-left
 * corner. One shared instance keeps the widgets and the entered credentials, so the public methods
 * setCodeLayout and toSaveUser act on whatever the last signUpView call built and the last sign-up
 * click stored. signUpView must run first, because it stores the Activity that every builder
 * reads. The sign-up click cleans and validates the input, writes it into SDKData's snap map and
 * passes it to LoginManager.loginVerify.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlevo.neosdk.base.NeoLanguageData;
import com.fenlevo.neosdk.base.NeoUtils;
import com.fenlevo.neosdk.base.ProgressUtil;
import com.fenlevo.neosdk.base.ResUtil;
import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.base.baseutils.ToastHelper;
import com.fenlevo.neosdk.config.SDKData;
import com.fenlevo.neosdk.module.login.LoginManager;

public class NeoSignUpView {

	/**
	 * Created lazily by getInstance and then reused, so widgets and credentials from an earlier
	 * signUpView call stay in the fields until a later call overwrites them.
	 */
	private static NeoSignUpView neoView;
	private Activity act;
	/**
	 * True while the password is shown in plain text; setShowPassWord resets it to false each time
	 * the panel is built.
	 */
	private boolean isShowS = false;
	EditText userName;
	EditText passWord;
	Button toLogin;
	TextView agree, text2, text1;
	/**
	 * State of the agree checkbox. setAgree resets it to true, and setNeoLogin reads it to choose
	 * the button's colour and click listener.
	 */
	boolean isAgree = true;
	/**
	 * codeView and verifyCode form the verification row; both start hidden and only setCodeLayout
	 * makes them visible.
	 */
	private ImageView codeView;
	private EditText verifyCode;

	private NeoSignUpView() {

	}

	public static NeoSignUpView getInstance() {
		if (neoView == null) {
			neoView = new NeoSignUpView();
		}
		return neoView;
	}

	/**
	 * The builders run in a fixed order and each adds its child to the panel. setPassWord must
	 * come before setShowPassWord, which sets passWord's transformation, and setAgree must come
	 * before setNeoLogin so isAgree is already true. The agree listener uses toLogin, which does
	 * not exist until setNeoLogin runs, but no click can arrive before this method returns.
	 */
	public void signUpView(Activity act, Dialog dialog) {
		this.act = act;
		RelativeLayout relativeLayout = new RelativeLayout(this.act);
		relativeLayout.setBackground(NeoUtils.createRectangleDrawable(Color.WHITE,
						Color.WHITE, 0, 20));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// applyDimension turns dp into pixels using the screen density. At density 2.0, 280 dp
		// becomes 560 px and 300 dp becomes 600 px; the int cast drops any fraction.
		layoutParams.height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, this.act.getResources().getDisplayMetrics()));
		layoutParams.width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, this.act.getResources().getDisplayMetrics()));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		setBack(relativeLayout, dialog);
		setLogo(relativeLayout);
		setLine1(relativeLayout);
		setUser(relativeLayout);
		setPassWord(relativeLayout);
		setAgree(relativeLayout);
		setText1(relativeLayout);
		setText2(relativeLayout);
		setShowPassWord(relativeLayout);
		setVerifyCode(relativeLayout);
		setCodeView(relativeLayout);
		setNeoLogin(relativeLayout);
		// The content view is replaced, so the dialog now shows only this panel.
		dialog.setContentView(relativeLayout, layoutParams);
	}

	private void setBack(RelativeLayout relativeLayout, Dialog dialog) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, act.getResources().getDisplayMetrics()));
		layoutParams.width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, act.getResources().getDisplayMetrics()));
		layoutParams.setMarginStart((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, act.getResources().getDisplayMetrics())));
		layoutParams.topMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, act.getResources().getDisplayMetrics()));
		TextView back = new TextView(act);
		back.setBackground(new BitmapDrawable(act.getResources(), ResUtil.getBitmap(act,"fenlevo/img/back")));
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Goes back only when NeoUtils.onCheck returns false for this key.
				if (!NeoUtils.onCheck("signUpBack",act,true)){
					// Hides this panel, then NeoViewLogin.addNeoView builds the login view into
					// the same dialog.
					relativeLayout.setVisibility(View.GONE);
					NeoViewLogin.getInstance().addNeoView(act,dialog);
				}
			}
		});
		NeoUtils.setOnTouch(back,true);
		relativeLayout.addView(back,layoutParams);
	}

	private void setLogo(RelativeLayout relativeLayout) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMarginStart((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, act.getResources().getDisplayMetrics())));
		layoutParams.topMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, act.getResources().getDisplayMetrics()));
		TextView logo = new TextView(act);
		logo.setTextColor(Color.BLACK);
		logo.setTextSize(16);
		// Concatenating an empty string turns the map value into a String; a missing key would
		// show as the text null.
		logo.setText(NeoLanguageData.getInstance()
				.getMap().get("Neo_sign_up")+"");
		relativeLayout.addView(logo, layoutParams);
	}

	private void setUser(RelativeLayout relativeLayout) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37, act.getResources().getDisplayMetrics()));
		layoutParams.width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, act.getResources().getDisplayMetrics()));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		layoutParams.topMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 53, act.getResources().getDisplayMetrics()));
		userName = new EditText(act);
		NeoUtils.setZifu(userName);
		userName.setTextSize(12);
		userName.setTextColor(Color.BLACK);
		// The two leading spaces indent the hint from the field's left edge.
		userName.setHint("  "+NeoLanguageData.getInstance()
				.getMap().get("Neo_login_email"));
		userName.setBackground(NeoUtils.createRectangleDrawable(act.getResources()
				.getColor(ResUtil.getInstance(act).getIdentifier("neo_backgroud_color", "color")), Color.WHITE, 0, 5));
		// The focus listener only writes log lines and does not change the field.
		userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					NeoLog.i("userName Got the focus。。。。。。");
				} else {
					NeoLog.i("userName Lost focus。。。。。。");
				}
			}
		});

		// IME_FLAG_NO_FULLSCREEN stops the keyboard from taking over the whole screen in
		// landscape, so the dialog stays visible while the user types.
		userName.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
		userName.setSingleLine();
		relativeLayout.addView(userName, layoutParams);
	}

	private void setPassWord(RelativeLayout relativeLayout) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37, act.getResources().getDisplayMetrics()));
		layoutParams.width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, act.getResources().getDisplayMetrics()));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// The field sits 99 dp from the top and is 37 dp tall, so it covers 99 to 136 dp, just
		// below the user field at 53 to 90 dp.
		layoutParams.topMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 99, act.getResources().getDisplayMetrics()));
		passWord = new EditText(act);
		NeoUtils.setZifu(passWord);
		passWord.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		passWord.setTextSize(12);
		passWord.setTextColor(Color.BLACK);
		passWord.setHint("  "+NeoLanguageData.getInstance()
				.getMap().get("Neo_login_password"));
		passWord.setBackground(NeoUtils.createRectangleDrawable(act.getResources()
				.getColor(ResUtil.getInstance(act).getIdentifier("neo_backgroud_color", "color")), Color.WHITE, 0, 5));
		passWord.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
		passWord.setSingleLine();
		relativeLayout.addView(passWord, layoutParams);
	}

	private void setShowPassWord(RelativeLayout relativeLayout) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, act.getResources().getDisplayMetrics()));
		layoutParams.width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, act.getResources().getDisplayMetrics()));
		// The password field is 260 dp wide and centred in the 300 dp panel, so it spans 20 to 280
		// dp. A 250 dp start margin puts this 20 dp icon at 250 to 270 dp, inside the field's
		// right end. A 108 dp top margin centres it vertically: it spans 108 to 128 dp, while the
		// field spans 99 to 136 dp.
		layoutParams.setMarginStart((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, act.getResources().getDisplayMetrics())));
		layoutParams.topMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 108, act.getResources().getDisplayMetrics()));
		final TextView showPassWord = new TextView(act);
		final Bitmap img3 = ResUtil.getBitmap(act,"fenlevo/img/show_view_off");
		showPassWord.setBackground(new BitmapDrawable(act.getResources(), img3));
		NeoUtils.setOnTouch(showPassWord);
		// The flag, the transformation and the icon are reset together, so each new panel starts
		// with a masked password and the closed-eye icon.
		isShowS = false;
		passWord.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		final BitmapDrawable drawable3 = new BitmapDrawable(
				act.getResources(), ResUtil.getBitmap(act,"fenlevo/img/show_view_off"));
		showPassWord.setBackground(drawable3);

		showPassWord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips isShowS and switches both the password transformation and the
				// icon, so the icon always matches how the text is shown.
				if (!isShowS) {
					isShowS = true;
					// HideReturnsTransformationMethod shows the typed characters as they are.
					passWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					showPassWord.setBackground(new BitmapDrawable(act
							.getResources(), ResUtil.getBitmap(act,"fenlevo/img/show_view")));
				} else {
					isShowS = false;
					passWord.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					showPassWord.setBackground(new BitmapDrawable(act
							.getResources(), ResUtil.getBitmap(act,"fenlevo/img/show_view_off")));
				}
			}
		});
		relativeLayout.addView(showPassWord, layoutParams);
	}

	private void setLine1(RelativeLayout relativeLayout) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, act.getResources().getDisplayMetrics()));
		layoutParams.width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, act.getResources().getDisplayMetrics()));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// A 1 dp divider at 43 dp, under the title, which has a top margin of 18 dp.
		layoutParams.topMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 43, act.getResources().getDisplayMetrics()));
		TextView line2 = new TextView(act);
		line2.setText("");
		line2.setBackgroundColor(act.getResources().getColor(ResUtil.getInstance(act).getIdentifier("neo_text_color", "color")));
		relativeLayout.addView(line2, layoutParams);
	}

	private void setAgree(RelativeLayout relativeLayout) {
		// Each newly built panel starts with the box ticked.
		isAgree = true;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, act.getResources().getDisplayMetrics()));
		layoutParams.width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, act.getResources().getDisplayMetrics()));
		layoutParams.setMarginStart((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, act.getResources().getDisplayMetrics())));
		// The checkbox sits at start 20 dp and top 145 dp. text1 (top 140 dp) and text2 (top 154
		// dp) sit beside it at a start of 40 dp.
		layoutParams.topMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 145, act.getResources().getDisplayMetrics()));
		agree = new TextView(act);
		agree.setBackground(new BitmapDrawable(act.getResources(), ResUtil.getBitmap(act,"fenlevo/img/on_in")));
		agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unticking paints the button in the text colour and gives it an empty listener.
				// Ticking restores the green colour and the sign-up listener. The button stays
				// clickable in both states; only its handler changes.
				if (isAgree) {
					isAgree = false;
					agree.setBackground(new BitmapDrawable(act
							.getResources(), ResUtil.getBitmap(act,"fenlevo/img/no_in")));
					toLogin.setBackground(NeoUtils.createRectangleDrawable(act.getResources()
							.getColor(ResUtil.getInstance(act).getIdentifier("neo_text_color", "color")), Color.WHITE, 0, 10));
					setToLogin(false);
				} else {
					isAgree = true;
					agree.setBackground(new BitmapDrawable(act
							.getResources(), ResUtil.getBitmap(act,"fenlevo/img/on_in")));
					toLogin.setBackground(NeoUtils.createRectangleDrawable(act.getResources()
							.getColor(ResUtil.getInstance(act).getIdentifier("colorMediumSeaGreen", "color")), Color.WHITE, 0, 10));
					setToLogin(true);
				}
			}
		});

		relativeLayout.addView(agree, layoutParams);
	}

	private void setText1(RelativeLayout relativeLayout) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMarginStart((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, act.getResources().getDisplayMetrics())));
		layoutParams.topMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, act.getResources().getDisplayMetrics()));
		text1 = new TextView(act);
		text1.setTextColor(Color.BLUE);
		text1.setTextSize(12);
		text1.setText("  "+NeoLanguageData.getInstance()
				.getMap().get("Neo_confirm_text1"));
		text1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		text1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The terms page opens only when onCheck returns false. The link's colour then
				// changes to neo_text2_color, so it looks visited.
				if (!NeoUtils.onCheck("terms",act,true)) {
					text1.setTextColor(act.getResources().getColor(ResUtil.getInstance(act).getIdentifier("neo_text2_color", "color")));
					LoginManager.getInstance().showIntent("https://www.sdk-vendor.example/terms");
				}
			}
		});
		NeoUtils.setOnTouch(text1);
		relativeLayout.addView(text1, layoutParams);
	}

	private void setText2(RelativeLayout relativeLayout) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMarginStart((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, act.getResources().getDisplayMetrics())));
		layoutParams.topMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 154, act.getResources().getDisplayMetrics()));
		text2 = new TextView(act);
		text2.setTextColor(Color.BLUE);
		text2.setTextSize(12);
		text2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		text2.setText("  "+NeoLanguageData.getInstance()
				.getMap().get("Neo_confirm_text3"));
		text2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Works like the terms link, using the privacy key and page.
				if (!NeoUtils.onCheck("privacy",act,true)) {
					text2.setTextColor(act.getResources().getColor(ResUtil.getInstance(act).getIdentifier("neo_text2_color", "color")));
					LoginManager.getInstance().showIntent("https://www.sdk-vendor.example/privacy");
				}
			}
		});
		NeoUtils.setOnTouch(text2);
		relativeLayout.addView(text2, layoutParams);
	}

	private void setNeoLogin(RelativeLayout relativeLayout) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37, act.getResources().getDisplayMetrics()));
		layoutParams.width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, act.getResources().getDisplayMetrics()));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// The button spans 215 to 252 dp from the top, which fits inside the 280 dp panel.
		layoutParams.topMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 215, act.getResources().getDisplayMetrics()));
		toLogin = new Button(act);
		toLogin.setPadding(0, 0, 0, 0);
		toLogin.setTextColor(Color.WHITE);
		toLogin.setText(NeoLanguageData.getInstance()
				.getMap().get("Neo_sign_up")+"");
		toLogin.setAllCaps(false);
		// setAgree has just set isAgree to true during the same signUpView call, so a freshly
		// built panel starts with the green, active button.
		if (isAgree) {
			toLogin.setBackground(NeoUtils.createRectangleDrawable(act.getResources()
					.getColor(ResUtil.getInstance(act).getIdentifier("colorMediumSeaGreen", "color")), Color.WHITE, 0, 10));
			setToLogin(true);
		} else {
			toLogin.setBackground(NeoUtils.createRectangleDrawable(act.getResources()
					.getColor(ResUtil.getInstance(act).getIdentifier("neo_text_color", "color")), Color.WHITE, 0, 10));
			setToLogin(false);
		}
		NeoUtils.setOnTouch(toLogin);
		relativeLayout.addView(toLogin, layoutParams);
	}

	/**
	 * Each call replaces the button's listener, so only one handler is attached at a time.
	 */
	private void setToLogin(boolean isLoginCan) {
		if (isLoginCan){
			toLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click is logged before onCheck runs, so taps that onCheck blocks are
					// logged too.
					NeoUtils.logOnClick("dc_neo_sdk_new_login_method",4);
					if (!NeoUtils.onCheck("tosignLogin",act,true)) {
						userId = userName.getText().toString().trim().replaceAll(" ", "");
						passWords = passWord.getText().toString().trim().replaceAll(" ", "");
						// Input is checked in this order. An empty email or password shows
						// Neo_account_null. Text that is not an email shows Neo_not_neEmail. If
						// either password check returns true, Neo_password_ditto is shown.
						if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(passWords)){
							if (NeoUtils.isEmail(userId)){
								// Sign-up goes ahead only when both NeoUtils.checkPasswordlength
								// and NeoUtils.checkPasswordditto return false.
								if (!NeoUtils.checkPasswordlength(passWords) && !NeoUtils.checkPasswordditto(passWords)){

									ProgressUtil.getInstance().openProgressDialog(act);
									NeoLog.i("neo sign up:"+userId);
									// The code field is read even while hidden, so it is empty
									// until setCodeLayout has shown it and the user has typed a
									// code.
									String vercode = verifyCode.getText().toString().trim().replaceAll(" ","");
									try {
										String type = "0";
										// Both branches store the cleaned code, so an empty code
										// is stored as an empty string.
										if (TextUtils.isEmpty(vercode)){
											SDKData.getInstance().setSnapMap("verifyCode","");
										}else {
											SDKData.getInstance().setSnapMap("verifyCode",vercode);
										}
										// Every value goes into SDKData's snap map as a String:
										// type is "0", email is empty and isLogin is "false".
										SDKData.getInstance().setSnapMap("userName",userId);
										SDKData.getInstance().setSnapMap("passWord",passWords);
										SDKData.getInstance().setSnapMap("email","");
										SDKData.getInstance().setSnapMap("type",type);
										SDKData.getInstance().setSnapMap("isLogin","false");
										// Receives the same cleaned user id, password and code
										// that were just stored.
										LoginManager.getInstance().loginVerify(false,userId, passWords, 0,"",vercode);
									} catch (Exception e) {
										NeoLog.i("neo sign is Exception:"+e.getLocalizedMessage());
									}
								}else {
									act.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(act,""+NeoLanguageData.getInstance().getMap().get("Neo_password_ditto"),Toast.LENGTH_LONG).show();
										}
									});
								}
							}else {
										ToastHelper.toast(act, ""
														+ NeoLanguageData.getInstance()
														.getMap().get("Neo_not_neEmail"));
								}
						}else {
								ToastHelper.toast(act, ""
														+ NeoLanguageData.getInstance()
														.getMap().get("Neo_account_null"));
						}
					}
				}
			});
		}else {
			toLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sign-up disabled: clicks are ignored
				}
			});
		}
	}

	/**
	 * Hold the last submitted credentials from the sign-up click until toSaveUser uses and clears
	 * them; they are null before the first click.
	 */
	private String userId, passWords;
	/**
	 * Hands the credentials to NeoViewLogin and calls saveAccountInfo only when both are
	 * non-empty; TextUtils.isEmpty treats null and "" alike. Both fields are cleared to "" in
	 * every case, so a second call with no new click saves nothing.
	 */
	public void toSaveUser(){
		NeoLog.i("toSaveUser userId:"+userId);
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(passWords)){
			NeoLog.i("toSaveUser userId:"+userId);
			NeoViewLogin.getInstance().setUserId(userId);
			NeoViewLogin.getInstance().setPassWords(passWords);
			NeoViewLogin.getInstance().saveAccountInfo();
		}
		userId = "";
		passWords = "";
	}

	private void setVerifyCode(RelativeLayout relativeLayout) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33, act.getResources().getDisplayMetrics()));
		// The code field is 145 dp wide from a start of 20 dp, so it ends at 165 dp. The code
		// image starts at 175 dp and is 105 dp wide, so it ends at 280 dp, the same right edge as
		// the 260 dp fields above. That leaves a 10 dp gap between them.
		layoutParams.width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 145, act.getResources().getDisplayMetrics()));
		layoutParams.setMarginStart((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, act.getResources().getDisplayMetrics())));
		layoutParams.topMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 146, act.getResources().getDisplayMetrics()));
		verifyCode = new EditText(act);
		verifyCode.setPadding(0,0,0,0);
		NeoUtils.setZifu(verifyCode);
		verifyCode.setTextSize(12);
		verifyCode.setTextColor(Color.BLACK);
		verifyCode.setHint("  "+NeoLanguageData.getInstance()
				.getMap().get("Neo_verify_code"));
		verifyCode.setBackground(NeoUtils.createRectangleDrawable(act.getResources()
				.getColor(ResUtil.getInstance(act).getIdentifier("neo_backgroud_color", "color")), Color.WHITE, 0, 5));
		relativeLayout.addView(verifyCode, layoutParams);
		// It is added while hidden, so it takes no space and cannot take input until setCodeLayout
		// shows it.
		verifyCode.setVisibility(View.GONE);

	}

	private void setCodeView(RelativeLayout relativeLayout) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33, act.getResources().getDisplayMetrics()));
		layoutParams.width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 105, act.getResources().getDisplayMetrics()));
		layoutParams.setMarginStart((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 175, act.getResources().getDisplayMetrics())));
		layoutParams.topMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 146, act.getResources().getDisplayMetrics()));
		codeView = new ImageView(act);
		codeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NeoUtils.refreshcode(false);
			}
		});
		NeoUtils.setOnTouch(codeView);
		relativeLayout.addView(codeView, layoutParams);
		// Starts hidden, like the code field; both share top 146 dp and would overlap the agree
		// row if shown without setAgreeLayout.
		codeView.setVisibility(View.GONE);

	}

	/**
	 * Moves the agree row down by 40 dp: the checkbox from 145 to 185 dp, text1 from 140 to 180 dp
	 * and text2 from 154 to 194 dp. This clears the code row, which covers 146 to 179 dp, and
	 * keeps the row above the button at 215 dp.
	 */
	private void setAgreeLayout(){
		RelativeLayout.LayoutParams agreeParams = (RelativeLayout.LayoutParams)agree.getLayoutParams();
		agreeParams.setMarginStart((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, act.getResources().getDisplayMetrics())));
		agreeParams.topMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 185, act.getResources().getDisplayMetrics()));
		// setLayoutParams asks for a new layout pass, so the changed margins take effect on
		// screen.
		agree.setLayoutParams(agreeParams);

		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)text1.getLayoutParams();
		layoutParams1.setMarginStart((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, act.getResources().getDisplayMetrics())));
		layoutParams1.topMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, act.getResources().getDisplayMetrics()));
		text1.setLayoutParams(layoutParams1);
		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams)text2.getLayoutParams();
		layoutParams2.setMarginStart((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, act.getResources().getDisplayMetrics())));
		layoutParams2.topMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 194, act.getResources().getDisplayMetrics()));
		text2.setLayoutParams(layoutParams2);
	}

	/**
	 * Must be called after signUpView, because it uses codeView, verifyCode, agree, text1 and
	 * text2. A null bitmap only logs an error and leaves the code row hidden. Repeated calls swap
	 * in the new image and set the same margins again, so the layout stays the same.
	 */
	public void setCodeLayout(Bitmap bitmap){

		if (bitmap != null){
			codeView.setImageBitmap(bitmap);
			verifyCode.setVisibility(View.VISIBLE);
			codeView.setVisibility(View.VISIBLE);
			setAgreeLayout();
		}else {
			NeoLog.e("Error getting verification code!");
		}

	}

}
