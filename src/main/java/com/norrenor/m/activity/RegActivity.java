/*
 * Collects a phone number, SMS code, password pair and invite code, and submits them as a phone
 * registration. Requesting a code first checks the phone number, starts a countdown on the code
 * button and reports the verification service's reply. The register button runs four checks in
 * order and sends the form, and the reply comes back through callBack(User). On success the
 * entered phone number and password go back to the caller as the activity result before this
 * screen closes. Only format and presence are checked here; the SMS code itself is judged by the
 * server.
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
import com.norrenor.m.model.User;
import com.norrenor.m.protocol.CallBack;
import com.norrenor.m.service.RegService;
import com.norrenor.m.service.VerificationService;
import com.norrenor.m.utils.CountDownUtil;
import com.norrenor.m.utils.DialogUtils;
import com.norrenor.m.widget.XDialog;

/**
 * Acts as the click listener for both buttons and as the registration callback, so the service
 * reply arrives in callBack below.
 */
public class RegActivity extends BaseActivity implements OnClickListener, CallBack<User>{
	private EditText et_phone_num, et_verification_code, et_pwd, et_pwd2, et_invite_code;
	private Button btn_reg, btn_get_verification_code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_activity);
		
		initComponents();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	/**
	 * 初始化组件
	 */
	private void initComponents(){
		btn_reg = (Button)findViewById(R.id.btn_reg);/*注册按钮*/
		btn_reg.setOnClickListener(this);
		btn_get_verification_code = (Button)findViewById(R.id.btn_get_verification_code);/*获取验证码*/
		btn_get_verification_code.setOnClickListener(this);
		et_phone_num = (EditText)findViewById(R.id.et_phone_num);/*手机号码*/
		et_verification_code = (EditText)findViewById(R.id.et_verification_code);/*验证码*/
		et_pwd = (EditText)findViewById(R.id.et_pwd);/*密码*/
		et_pwd2 = (EditText)findViewById(R.id.et_pwd2);/*密码2*/
		et_invite_code = (EditText)findViewById(R.id.et_invite_code);/*邀请码*/
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_verification_code:/*获取验证码*/
			getVerificationButtonClicked();
			break;
		case R.id.btn_reg:/*点击注册按钮*/
			regButtonClicked();
			break;
		}
	}

	/**
	 * 点击注册按钮
	 */
	private void regButtonClicked() {
		// The && chain stops at the first failing check, so only one toast shows at a time, in the
		// order phone, code, password, invite code.
		if(checkPhoneNum() && checkVerificationCode() && checkPassword() && checkInviteCode()){
			String phoneNum = et_phone_num.getText().toString();
			String pwd = et_pwd.getText().toString();
			String inviteCode = et_invite_code.getText().toString();
			String verificationCode = et_verification_code.getText().toString();/*由服务器核对*/
			RegService.regByPhone(phoneNum, verificationCode, pwd, inviteCode, RegActivity.this);
			// Shown after the request is issued; callBack(User) dismisses it whichever way the
			// reply goes.
			DialogUtils.showLoadingDialog(this, false, "正在注册...");
		}
	}

	/**
	 * 点击获取验证码按钮
	 */
	private void getVerificationButtonClicked() {
		// Each click makes a new counter tied to the code button, with 60 000 ms in 1000 ms steps;
		// it is started only when the phone number passes the check.
		final CountDownUtil countDownUtil = new CountDownUtil(btn_get_verification_code, 60 * 1000, 1000);
		if(checkPhoneNum()){/*输入手机号码正确*/
			countDownUtil.start();
			String phoneNum = et_phone_num.getText().toString();
			// "reg" is passed as the purpose of the code, and the reply status is matched without
			// regard to case.
			VerificationService.getVerificationCode(phoneNum, "reg", new CallBack<String>() {
				@Override
				public void callBack(String msg) {
					// Only an OK reply leaves the countdown running; every other branch stops it.
					if("OK".equalsIgnoreCase(msg)){/*发送成功*/
						Toast.makeText(RegActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
					}else if("PHONENUMEXIST".equalsIgnoreCase(msg)){
						DialogUtils.showDialog(RegActivity.this, "当前手机号已注册,请直接登录");
						countDownUtil.stop();
					}else if("MORE".equalsIgnoreCase(msg)){
						DialogUtils.showDialog(RegActivity.this, "手机号码存在异常,请联系客服");
						countDownUtil.stop();
					}else{
						Toast.makeText(RegActivity.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
						countDownUtil.stop();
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
			Toast.makeText(RegActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		}else{/*手机号码格式是否正确*/
			// Accepts exactly 11 digits: a 1, then 3, 5, 7 or 8, then nine digits. "13912345678"
			// passes, while "12912345678" and the ten-digit "1391234567" fail.
			if(!phoneNum.matches("[1][3578]\\d{9}")){
				Toast.makeText(RegActivity.this, "您输入的手机号码有误", Toast.LENGTH_SHORT).show();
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
			Toast.makeText(RegActivity.this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
		}else{
			result = true;
		}
		return result;
	}
	
	/**
	 * 检查密码
	 * @return
	 */
	private boolean checkPassword(){
		boolean result = false;
		String pwd = et_pwd.getText().toString();
		String pwd2 = et_pwd2.getText().toString();
		// Length is judged on the trimmed text, but the match with the second field uses the raw
		// text. So "  abcde  " fails with 5 characters, and "abcdef" against "abcdef " fails as a
		// mismatch.
		if(pwd.trim().isEmpty()){
			Toast.makeText(RegActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
		}else if(pwd.trim().length()<6){
			Toast.makeText(RegActivity.this, "密码长度小于6位", Toast.LENGTH_SHORT).show();
		}else if(!pwd.equals(pwd2)){
			Toast.makeText(RegActivity.this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
		}else{
			result = true;
		}
		return result;
	}
	
	/**
	 * 检查邀请码
	 * @return
	 */
	private boolean checkInviteCode(){
		boolean result = false;
		String inviteCode = et_invite_code.getText().toString();
		if(inviteCode.isEmpty()){
			Toast.makeText(RegActivity.this, "请输入电商云邀请码", Toast.LENGTH_SHORT).show();
		}else{
			result = true;
		}
		return result;
	}

	/**
	 * A null user gets the generic fault message; otherwise the status string picks the message.
	 */
	@Override
	public void callBack(User user) {
		DialogUtils.dismissLoadingDialog();
		if(user != null){
			String status = user.getStatus();
			if("OK".equalsIgnoreCase(status)){
				/*注册成功*/
				XDialog dialog = new XDialog(this, null, "注册成功", "登录", null, XDialog.STYLE_OK, new CallBack() {
					
					@Override
					public void callBack(Object obj) {
						Intent intent = new Intent();
						// The fields are read when the dialog button is pressed and returned with
						// result code 0 to the screen that started this one.
						intent.putExtra("phoneNum", et_phone_num.getText().toString());
						intent.putExtra("pwd", et_pwd.getText().toString());
						setResult(0, intent);
						finish();
					}
				});
				dialog.show();
				
			}else if("CODEERROR".equalsIgnoreCase(status)){
				DialogUtils.showDialog(this, "您输入的验证码有误");
			}else if("RECOMCODENONE".equalsIgnoreCase(status)){
				DialogUtils.showDialog(this, "邀请码不存在");
			}else if("NORESPONSE".equalsIgnoreCase(status)){
				DialogUtils.showDialog(this, "服务器未响应,请稍后再试");
			}else{
				// Any status not listed above, a null status included, ends here.
				DialogUtils.showDialog(this, "注册失败");
			}
		}else{
			DialogUtils.showDialog(this, "貌似出了一点小故障,请稍后再试");
		}
	}

}
