/*
 * Signs in by phone number with an SMS code and an optional invite code. The get-code button
 * requests a code for the "reg" scene and runs a 60-second countdown on itself; the reply decides
 * whether the countdown keeps going. The login button checks the phone number, then the code, then
 * calls loginBySms with the invite code and an inline callback. That callback stores a valid user,
 * opens HomeActivity and finishes; otherwise it shows a message chosen by the returned status.
 */
package com.norrenor.m.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norrenor.m.R;
import com.norrenor.m.model.User;
import com.norrenor.m.protocol.CallBack;
import com.norrenor.m.service.LoginService;
import com.norrenor.m.service.UserService;
import com.norrenor.m.service.VerificationService;
import com.norrenor.m.utils.CountDownUtil;
import com.norrenor.m.utils.DialogUtils;

public class QuickLoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_phone_num;
    private EditText et_verification_code;

    private Button btn_get_verification_code;
    private EditText et_invite_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_login_activity);
		initComponents();
	}

	private void initComponents() {
		btn_get_verification_code = (Button)findViewById(R.id.btn_get_verification_code);
		btn_get_verification_code.setOnClickListener(this);

		et_phone_num = (EditText) findViewById(R.id.et_phone_num);
		et_verification_code = (EditText)findViewById(R.id.et_verification_code);
		et_invite_code = (EditText)findViewById(R.id.et_invite_code);

		findViewById(R.id.btn_login).setOnClickListener(this);
	}

	private void getVerificationButtonClicked(){
		final CountDownUtil countDownUtil = new CountDownUtil(btn_get_verification_code, 60 * 1000L, 1000L);
		if (checkPhoneNum()) {
			countDownUtil.start();
			String phoneNum = et_phone_num.getText().toString();
			// Unlike the "login" scene used on the main sign-in screen, this requests the code
			// with the "reg" scene. The reply handling below matches the main screen: only "OK"
			// keeps the countdown running.
			VerificationService.getVerificationCode(phoneNum, "reg", new CallBack<String>() {
				@Override
				public void callBack(String data) {
					if("OK".equalsIgnoreCase(data)){
						Toast.makeText(QuickLoginActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
					} else if("NONE".equalsIgnoreCase(data)) {
						DialogUtils.showDialog(QuickLoginActivity.this, "当前手机号码尚未注册");
						countDownUtil.stop();					
					} else if("MORE".equalsIgnoreCase(data)) {
						DialogUtils.showDialog(QuickLoginActivity.this, "当前手机号绑定了多个帐号");
						countDownUtil.stop();
					} else {
						Toast.makeText(QuickLoginActivity.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
						countDownUtil.stop();
					}
				}

			});
		}
	}

	private void loginButtonClicked() {
		if (checkPhoneNum() && checkVerificationCode()) {
			String phoneNum = et_phone_num.getText().toString();
			// The invite code is sent exactly as typed; it may be empty, since nothing here checks
			// it.
			String inviteCode = et_invite_code.getText().toString();
			LoginService.loginBySms(phoneNum, et_verification_code.getText().toString(), inviteCode, new CallBack<User>() {
				@Override
				public void callBack(User user) {
					DialogUtils.dismissLoadingDialog();
					if (user != null && user.isValid()) {
						UserService.store(user, QuickLoginActivity.this);
						startActivity(new Intent(QuickLoginActivity.this, HomeActivity.class));
						finish();
					} else {
						// Messages are chosen in this order: a null user gets the generic failure
						// text, status "RECOMCODENONE" says the invite code does not exist,
						// "CODEERROR" says the SMS code is wrong, and anything else gets a plain
						// login-failed message.
						DialogUtils.showDialog(QuickLoginActivity.this, user == null ? "貌似出了一点小故障,请稍后再试"
								: "RECOMCODENONE".equalsIgnoreCase(user.getStatus()) ? "邀请码不存在"
								: "CODEERROR".equalsIgnoreCase(user.getStatus()) ? "您输入的验证码有误" : "登录失败");
					}
				}
			});
			// The dialog opens after the request is sent, and it is dismissed first thing in the
			// callback.
			DialogUtils.showLoadingDialog(this, false, "正在登录...");
		}
	}

	/**
	 * Same rule as the main sign-in screen: exactly 11 untrimmed digits, a 1 followed by 3, 5, 7
	 * or 8, so "15912345678" passes.
	 */
	private boolean checkPhoneNum() {
	    String phoneNum = et_phone_num.getText().toString();
	    if (phoneNum.isEmpty()) {
	        Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
	    } else if (!phoneNum.matches("[1][3578]\\d{9}")) {
	        Toast.makeText(this, "您输入的手机号码有误", Toast.LENGTH_SHORT).show();
	    } else {
	        return true;
	    }
	    return false;
	}

	private boolean checkVerificationCode() {
	    String verificationCode = et_verification_code.getText().toString();
	    if (verificationCode.isEmpty()) {
	        Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
	    } else {
	        return true;
	    }
	    return false;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_get_verification_code:
				getVerificationButtonClicked();
				break;
			case R.id.btn_login:
				loginButtonClicked();
				break;
			default:
				break;
		}
	}

}
