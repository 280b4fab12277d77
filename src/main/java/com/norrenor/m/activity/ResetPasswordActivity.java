/*
 * Resets a forgotten password using a phone number and an SMS code. Requesting a code checks the
 * phone number, starts a countdown on the code button and asks the verification service with the
 * "login" purpose. The reset button checks the phone, the code and the new password pair before
 * calling the password service. A successful reply offers a login button, which returns the phone
 * number and new password as the activity result and closes the screen. The code is only checked
 * for presence here; the server verifies it.
 */
package com.norrenor.m.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norrenor.m.R;
import com.norrenor.m.protocol.CallBack;
import com.norrenor.m.service.PasswordService;
import com.norrenor.m.service.VerificationService;
import com.norrenor.m.utils.CountDownUtil;
import com.norrenor.m.utils.DialogUtils;
import com.norrenor.m.widget.XDialog;

public class ResetPasswordActivity extends BaseActivity implements OnClickListener{
	private Button btn_get_verification_code;
	private EditText et_phone_num, et_verification_code, et_new_pwd, et_new_pwd2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password_activity);
		
		initComponents();
	}
	/**
	 * 初始化组件
	 */
	private void initComponents(){
		btn_get_verification_code = (Button)findViewById(R.id.btn_get_verification_code);
		btn_get_verification_code.setOnClickListener(this);/*发送验证码*/
		et_phone_num = (EditText)findViewById(R.id.et_phone_num);
		et_verification_code = (EditText)findViewById(R.id.et_verification_code);
		et_new_pwd = (EditText)findViewById(R.id.et_new_pwd);
		et_new_pwd2 = (EditText)findViewById(R.id.et_new_pwd2);
		// The reset button is wired by id and not kept in a field, since nothing else here uses
		// it.
		findViewById(R.id.btn_reset).setOnClickListener(this);/*重置密码*/
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_verification_code:
			getVerificationButtonClicked();/*发送验证码*/
			break;
		case R.id.btn_reset:/*点击重置密码按钮*/
			resetButtonClicked();
			break;
		}
	}
	
	/**
	 * 发送验证码
	 */
	private void getVerificationButtonClicked() {
		final CountDownUtil countDownUtil = new CountDownUtil(btn_get_verification_code, 60 * 1000, 1000);
		if(checkPhoneNum()){/*输入手机号码正确*/
			countDownUtil.start();			
			String phoneNum = et_phone_num.getText().toString();
			// In this flow "NONE" means no account exists for the number and "MORE" means several
			// accounts do; only OK keeps the countdown running.
			VerificationService.getVerificationCode(phoneNum, "login", new CallBack<String>() {
				@Override
				public void callBack(String msg) {
					if("OK".equalsIgnoreCase(msg)){/*发送成功*/
						Toast.makeText(ResetPasswordActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
					}else if("NONE".equalsIgnoreCase(msg)){
						DialogUtils.showDialog(ResetPasswordActivity.this, "当前手机号码尚未注册");
						countDownUtil.stop();
					}else if("MORE".equalsIgnoreCase(msg)){
						DialogUtils.showDialog(ResetPasswordActivity.this, "当前手机号绑定了多个帐号");
						countDownUtil.stop();
					}else{
						Toast.makeText(ResetPasswordActivity.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
						countDownUtil.stop();
					}					
				}
			});			
		}
	}
	
	/**
	 * 点击重置密码
	 */
	private void resetButtonClicked() {
		if(checkPhoneNum() && checkVerificationCode() && checkPassword()){
			// Captured as finals when the request is sent, so the result intent carries the
			// submitted values even if the fields change while waiting.
			final String phoneNum = et_phone_num.getText().toString();
			final String verificationCode = et_verification_code.getText().toString();
			final String pwd = et_new_pwd.getText().toString();
			DialogUtils.showLoadingDialog(this, false, "正在找回...");
			// The first argument is null here; the loading dialog is dismissed before the reply
			// string is examined.
			PasswordService.resetPassword(null, phoneNum, verificationCode, pwd, new CallBack<String>() {
				@Override
				public void callBack(String msg) {
					DialogUtils.dismissLoadingDialog();
					if("OK".equalsIgnoreCase(msg)){
						/*成功*/
						XDialog dialog = new XDialog(ResetPasswordActivity.this, null, "密码已找回", "登录", null, XDialog.STYLE_OK, new CallBack() {
							
							@Override
							public void callBack(Object obj) {
								Intent intent = new Intent();
								intent.putExtra("phoneNum", phoneNum);
								intent.putExtra("pwd", pwd);
								setResult(0, intent);
								finish();
							}
						});
						dialog.show();
					}else if("CODEERROR".equalsIgnoreCase(msg)){/*验证码由服务器核对*/
						DialogUtils.showDialog(ResetPasswordActivity.this, "您输入的验证码有误");
					}else{
						// Any reply other than OK or CODEERROR, null included, gets the generic
						// fault message.
						DialogUtils.showDialog(ResetPasswordActivity.this, "貌似出了一点小故障,请稍后再试");
					}
				}
			});
		}
	}
	
	/**
	 * 检查手机号码
	 * @return
	 */
	private boolean checkPhoneNum(){
		boolean result = false;
		String phoneNum = et_phone_num.getText().toString();/*手机号*/
		if(phoneNum.isEmpty()){
			Toast.makeText(ResetPasswordActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		}else{/*手机号码格式是否正确*/
			// Same 11-digit rule as registration: a leading 1, then 3, 5, 7 or 8, then nine
			// digits.
			if(!phoneNum.matches("[1][3578]\\d{9}")){
				Toast.makeText(ResetPasswordActivity.this, "您输入的手机号码有误", Toast.LENGTH_SHORT).show();
			}else{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 检查验证码
	 * @return
	 */
	private boolean checkVerificationCode(){
		boolean result = false;
		String verificationCode = et_verification_code.getText().toString();
		if(verificationCode.isEmpty()){
			Toast.makeText(ResetPasswordActivity.this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
		}else{
			result = true;
		}
		return result;
	}
	
	/**
	 * 检查新密码
	 * @return
	 */
	private boolean checkPassword(){
		boolean result = false;
		String pwd1 = et_new_pwd.getText().toString();
		String pwd2 = et_new_pwd2.getText().toString();
		// The trimmed length must be at least 6, while the match with the repeat field uses the
		// untrimmed text, so trailing spaces on one field count as a mismatch.
		if(pwd1.trim().isEmpty()){
			Toast.makeText(ResetPasswordActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
		}else if(pwd1.trim().length()<6){
			Toast.makeText(ResetPasswordActivity.this, "密码长度小于6位", Toast.LENGTH_SHORT).show();
		}else if(!pwd1.equals(pwd2)){
			Toast.makeText(ResetPasswordActivity.this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
		}else{
			result = true;
		}
		return result;
	}
}
