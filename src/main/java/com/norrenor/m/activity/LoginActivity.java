/*
 * Runs the sign-in screen, with a password form and an SMS-code form that the user switches
 * between, plus buttons that hand off to QQ, WeChat, registration, password reset, quick login and
 * the Baixing login screen. If a stored user exists at creation, it goes straight to HomeActivity
 * and finishes without inflating the layout. Password and SMS logins call LoginService with this
 * activity as the CallBack. Registration, reset, QQ and WeChat results come back through
 * onActivityResult, keyed by request codes 0 to 3. Both paths end the same way: a valid user is
 * stored, home is started and this activity finishes.
 */
package com.norrenor.m.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.session.model.Session;
import com.norrenor.m.R;
import com.norrenor.m.dialog.UpdateDialog;
import com.norrenor.m.model.User;
import com.norrenor.m.protocol.CallBack;
import com.norrenor.m.service.LoginService;
import com.norrenor.m.service.UpdateService;
import com.norrenor.m.service.UserService;
import com.norrenor.m.service.VerificationService;
import com.norrenor.m.utils.CountDownUtil;
import com.norrenor.m.utils.DialogUtils;
import com.norrenor.m.wxapi.WXActivity;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener, CallBack<User> {

    private TextView tv_normal_login;
    private TextView tv_sms_login;
    private Button btn_baixing_login;

    /**
     * Exactly one of these two form containers is visible at a time; the tv_normal_login and
     * tv_sms_login tabs swap them.
     */
    private ViewGroup normalLoginLayout;
    private ViewGroup smsLoginLayout;

    private EditText et_name;
    private EditText et_pwd;

    private Button btn_normal_login;
    private Button btn_reset_password;

    private EditText et_phone_num;
    private EditText et_verification_code;

    private Button btn_get_verification_code;
    private Button btn_sms_login;

    private TextView tv_reg;

    /**
     * onCreate replaces this with a new list that holds the current instance.
     */
    public static List<Activity> activities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities = new ArrayList<Activity>();
        activities.add(this);

        // When a user is already stored, setContentView and initComponents never run, so every
        // view field stays null and the update check is skipped.
        if(isLogined()){
            showHome();
            finish();
        } else {
            setContentView(R.layout.login_activity);
            initComponents();
            checkUpdate();
        }
    }

    /**
     * UpdateService decides whether the callback fires; when it does, the URL it passes goes
     * straight into an UpdateDialog that is shown at once.
     */
    private void checkUpdate(){
        UpdateService.checkUpdate(this, new CallBack<String>() {
            @Override
            public void callBack(String url) {
                UpdateDialog dialog = new UpdateDialog(LoginActivity.this, url);
                dialog.show();
            }
        });

    }

    /**
     * Every clickable view gets this activity as its listener, so all taps are dispatched by view
     * id in onClick. The quick-login, QQ and WeChat views are wired here but not kept in fields.
     */
    private void initComponents() {
        btn_baixing_login = (Button) findViewById(R.id.btn_baixing_login);
        btn_baixing_login.setOnClickListener(this);

        tv_reg = (TextView) findViewById(R.id.tv_reg);
        tv_reg.setOnClickListener(this);
        findViewById(R.id.tv_quick_login).setOnClickListener(this);
        tv_normal_login = (TextView) findViewById(R.id.tv_normal_login);
        tv_normal_login.setOnClickListener(this);
        tv_sms_login = (TextView) findViewById(R.id.tv_sms_login);
        tv_sms_login.setOnClickListener(this);

        normalLoginLayout = (ViewGroup) findViewById(R.id.normal_login_content);
        smsLoginLayout = (ViewGroup) findViewById(R.id.sms_login_content);

        et_name = (EditText) findViewById(R.id.et_name);
        et_pwd = (EditText) findViewById(R.id.et_pwd);

        btn_normal_login = (Button) findViewById(R.id.btn_normal_login);
        btn_normal_login.setOnClickListener(this);
        btn_reset_password = (Button) findViewById(R.id.btn_reset_password);
        btn_reset_password.setOnClickListener(this);

        et_phone_num = (EditText) findViewById(R.id.et_phone_num);
        et_verification_code = (EditText) findViewById(R.id.et_verification_code);

        btn_get_verification_code = (Button) findViewById(R.id.btn_get_verification_code);
        btn_get_verification_code.setOnClickListener(this);
        btn_sms_login = (Button) findViewById(R.id.btn_sms_login);
        btn_sms_login.setOnClickListener(this);

        findViewById(R.id.btn_qq_login).setOnClickListener(this);
        findViewById(R.id.btn_weixin_login).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_verification_code:
                getVerificationButtonClicked();
                break;
            case R.id.tv_reg:
                regTextViewClicked();
                break;
            case R.id.tv_quick_login:
                startActivity(new Intent(this, QuickLoginActivity.class));
                break;
            case R.id.tv_normal_login:
                normalLoginTextViewClicked();
                break;
            case R.id.tv_sms_login:
                smsLoginTextViewClicked();
                break;
            case R.id.btn_normal_login:
                normalLoginButtonClicked();
                break;
            case R.id.btn_baixing_login:
                Intent intent = new Intent(this, BaixingLoginActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_reset_password:
                resetPasswordButtonClicked();
                break;
            case R.id.btn_qq_login:
                qqLoginButtonClicked();
                break;
            case R.id.btn_weixin_login:
                wxLoginButtonClicked();
                break;
            case R.id.btn_sms_login:
                smsLoginButtonClicked();
                break;
            default:
                break;
        }

    }

    /**
     * Uses request code 3; onActivityResult then logs in with the phoneNum and pwd extras the
     * registration screen returns.
     */
    private void regTextViewClicked() {
        Intent intent = new Intent(this, RegActivity.class);
        startActivityForResult(intent, 3);
    }

    /**
     * Highlights the password tab and shows its form while hiding the SMS form;
     * smsLoginTextViewClicked does the exact mirror.
     */
    private void normalLoginTextViewClicked() {
        tv_normal_login.setTextColor(getResources().getColor(R.color.pink));
        tv_sms_login.setTextColor(getResources().getColor(R.color.dark_gray));
        normalLoginLayout.setVisibility(View.VISIBLE);
        smsLoginLayout.setVisibility(View.GONE);
    }

    private void smsLoginTextViewClicked() {
        tv_normal_login.setTextColor(getResources().getColor(R.color.dark_gray));
        tv_sms_login.setTextColor(getResources().getColor(R.color.pink));
        normalLoginLayout.setVisibility(View.GONE);
        smsLoginLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The || short-circuits, so a blank name shows only the name toast and the password is not
     * checked. The loading dialog opened here is dismissed at the start of callBack.
     */
    private void normalLoginButtonClicked() {
        if(!checkName() || !checkPwd()){
            return;
        }
        String name = et_name.getText().toString();
        String pwd = et_pwd.getText().toString();

        LoginService.loginByName(name, pwd, this);
        DialogUtils.showLoadingDialog(this, false, "正在登录...");
    }

    private void getVerificationButtonClicked() {
        // The countdown runs for 60,000 ms in 1,000 ms steps, which is 60 one-second ticks on the
        // get-code button. It is built before validation but started only when the phone number
        // passes.
        final CountDownUtil countDownUtil = new CountDownUtil(btn_get_verification_code, 60 * 1000L, 1000L);
        if (!checkPhoneNum()) {
            return;
        }
        countDownUtil.start();
        String phoneNum = et_phone_num.getText().toString();
        // Uses the "login" scene. Only "OK" leaves the countdown running. "NONE", "MORE" and any
        // other reply stop it with a matching message. A null reply also falls into the last
        // branch, because equalsIgnoreCase is called on the literal.
        VerificationService.getVerificationCode(phoneNum, "login", new CallBack<String>() {
            @Override
            public void callBack(String data) {
                if("OK".equalsIgnoreCase(data)){
                    Toast.makeText(LoginActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                } else if("NONE".equalsIgnoreCase(data)) {
                    DialogUtils.showDialog(LoginActivity.this, "当前手机号码尚未注册");
                    countDownUtil.stop();
                } else if("MORE".equalsIgnoreCase(data)) {
                    DialogUtils.showDialog(LoginActivity.this, "当前手机号绑定了多个帐号");
                    countDownUtil.stop();
                } else {
                    Toast.makeText(LoginActivity.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
                    countDownUtil.stop();
                }
            }

        });
    }

    /**
     * The phone number is checked first; the code field is only checked if the number passes, so
     * at most one toast appears.
     */
    private void smsLoginButtonClicked() {
        if(checkPhoneNum() && checkVerificationCode()){
            String phoneNum = et_phone_num.getText().toString();
            String verificationCode = et_verification_code.getText().toString();
            LoginService.loginBySms(phoneNum, verificationCode, this);
            DialogUtils.showLoadingDialog(this, false, "正在登录...");
        }
    }

    /**
     * Uses request code 2, which shares the automatic login-by-name branch with registration in
     * onActivityResult.
     */
    private void resetPasswordButtonClicked() {
        Intent intent = new Intent(this, ResetPasswordActivity.class);
        startActivityForResult(intent, 2);
    }

    /**
     * Request code 0 marks QQ in onActivityResult. The loading dialog shown here stays up until
     * that result arrives.
     */
    private void qqLoginButtonClicked() {
        Intent intent = new Intent(this, TencentActivity.class);
        intent.putExtra("action", "login");
        startActivityForResult(intent, 0);
        DialogUtils.showLoadingDialog(this, false, "正在登录...");
    }

    /**
     * Request code 1 marks WeChat; otherwise this follows the same flow as the QQ login.
     */
    private void wxLoginButtonClicked() {
        Intent intent = new Intent(this, WXActivity.class);
        intent.putExtra("action", "login");
        startActivityForResult(intent, 1);
        DialogUtils.showLoadingDialog(this, false, "正在登录...");
    }

    private void tbLoginButtonClicked() {
        com.alibaba.sdk.android.login.LoginService service = AlibabaSDK.getService(com.alibaba.sdk.android.login.LoginService.class);
        service.showLogin(this, new LoginCallback() {//auth 回调接口
            @Override
            public void onSuccess(Session session) {
                System.out.println(session.getUser());
            }

            @Override
            public void onFailure(int code, String message) {
                System.out.println("i:" + code + ",s:" + message);
            }
        });
    }

    /**
     * The value is trimmed before the check, so a name of only spaces counts as empty. checkPwd
     * applies the same rule to the password.
     */
    private boolean checkName() {
        String name = et_name.getText().toString();
        if(name.trim().isEmpty()){
            Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    private boolean checkPwd() {
        String pwd = et_pwd.getText().toString();
        if(pwd.trim().isEmpty()){
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * The number is not trimmed, and it must be exactly 11 digits: a 1, then one of 3, 5, 7 or 8,
     * then nine more digits. For example, "13812345678" passes, while "12812345678" and the
     * ten-digit "1381234567" get the error toast. Both failure branches fall through to return
     * false.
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

    /**
     * Any non-empty text passes; the code's length and format are left for the server to judge.
     */
    private boolean checkVerificationCode() {
        String verificationCode = et_verification_code.getText().toString();
        if (verificationCode.isEmpty()) {
            Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    private boolean isLogined() {
        User user = UserService.getUser(this);
        return user != null;
    }

    private void showHome(){
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
    }

    /**
     * Shared result handler for loginByName and loginBySms, including the logins that
     * onActivityResult starts after registration or reset. A null user gets a generic failure
     * dialog. An invalid user whose status is "CODEERROR", in any case, gets the wrong-code
     * message; any other invalid user gets the wrong name or password message.
     */
    @Override
    public void callBack(User data) {
        DialogUtils.dismissLoadingDialog();
        if(data != null){
            if(data.isValid()){
                showHome();
                UserService.store(data, this);
                finish();
            } else {
                DialogUtils.showDialog(this, "CODEERROR".equalsIgnoreCase(data.getStatus()) ? "您输入的验证码有误" : "用户名或密码错误");
            }
        } else {
            DialogUtils.showDialog(this, "貌似出了一点小故障,请稍后再试");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1: //weixin
            case 0: //qq
                DialogUtils.dismissLoadingDialog();
                if(data != null){
                    User user = (User) data.getSerializableExtra("user");
                    if(user != null){
                        if (user.isValid()) {
                            showHome();
                            UserService.store(user, this);
                            finish();
                        } else{
                            // requestCode picks the label here, for example 0 gives the QQ wording
                            // and 1 the WeChat wording.
                            String msg = "当前" + (requestCode == 0 ? "QQ" : "微信") + "号尚未绑定任何帐号,请尝试使用手机验证码登录或注册新帐号";
                            DialogUtils.showDialog(this, msg);
                        }
                    }
                }
                break;
            case 2: //resetPwd
            case 3: //register
                if(data != null){
                    String phoneNum = data.getStringExtra("phoneNum");
                    String pwd = data.getStringExtra("pwd");
                    LoginService.loginByName(phoneNum, pwd, this);
                    DialogUtils.showLoadingDialog(this, false, "正在登录...");
                }
                break;
        }
    }

}
