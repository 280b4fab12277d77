/*
 * Binds a phone number with an SMS code or, when the caller passes isPhoneBinded, unbinds the
 * current number. Both paths go through save, which updates the tel item on the server. On OK,
 * save writes the new number into the PersonInfo received from the caller and returns it with
 * RESULT_OK. In unbind mode the number field is locked, the code row is hidden and any click saves
 * an empty value. The send-code button starts a 60-second countdown at once and stops it if the
 * server does not answer OK.
 */
package com.norrenor.m.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norrenor.m.R;
import com.norrenor.m.model.PersonInfo;
import com.norrenor.m.protocol.CallBack;
import com.norrenor.m.service.PersonalService;
import com.norrenor.m.service.UserService;
import com.norrenor.m.service.VerificationService;
import com.norrenor.m.utils.CountDownUtil;
import com.norrenor.m.utils.DialogUtils;

/**
 * 功能：未绑定时凭短信验证码绑定手机号，已绑定时解除绑定；把修改过的 "personInfo" 交回个人资料页面
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
    private PersonInfo personInfo;
    private boolean isPhoneBinded;
    private EditText et_phone_num, et_verification_code;
    private Button btn_get_verification_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_phone_activity);
        personInfo = (PersonInfo) getIntent().getSerializableExtra("personInfo");
        isPhoneBinded = getIntent().getBooleanExtra("isPhoneBinded", false);
        et_phone_num = (EditText) findViewById(R.id.et_phone_num);
        et_verification_code = (EditText) findViewById(R.id.et_verification_code);
        btn_get_verification_code = (Button) findViewById(R.id.btn_get_verification_code);
        btn_get_verification_code.setOnClickListener(this);
        Button btn_bind_phone = (Button) findViewById(R.id.btn_bind_phone);
        btn_bind_phone.setOnClickListener(this);
        if (isPhoneBinded) {
            et_phone_num.setText(personInfo.tel);
            et_phone_num.setEnabled(false);
            ((View) et_verification_code.getParent()).setVisibility(View.GONE);
            btn_bind_phone.setText("解除绑定");
        }
    }

    @Override
    public void onClick(View v) {
        final String phoneNum = et_phone_num.getText().toString();
        if (isPhoneBinded) {
            // Sends an empty value to the server, while tel is set to null locally on success.
            save("", null);
        } else if (!phoneNum.matches("[1][3578]\\d{9}")) {
            Toast.makeText(this, "您输入的手机号码有误", Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.btn_get_verification_code) {
            // Counts down 60 seconds in 1-second ticks on the send button, starting before the
            // request returns.
            final CountDownUtil countDownUtil = new CountDownUtil(btn_get_verification_code, 60 * 1000L, 1000L);
            countDownUtil.start();
            VerificationService.getVerificationCode(phoneNum, "reg", new CallBack<String>() {
                @Override
                public void callBack(String data) {
                    if ("OK".equalsIgnoreCase(data)) {
                        Toast.makeText(BindPhoneActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                    } else {
                        // Stops the countdown on any reply other than OK; PHONENUMEXIST gets its
                        // own message.
                        countDownUtil.stop();
                        DialogUtils.showDialog(BindPhoneActivity.this, "PHONENUMEXIST".equalsIgnoreCase(data)
                                ? "该手机号已被其它账号绑定" : "验证码发送失败");
                    }
                }
            });
        } else if (et_verification_code.getText().toString().isEmpty()) {
            Toast.makeText(this, "您输入的验证码有误", Toast.LENGTH_SHORT).show();
        } else {
            save(phoneNum, phoneNum);
        }
    }

    /** 保存到服务器，成功后交回资料 */
    private void save(String value, final String tel) {
        DialogUtils.showLoadingDialog(this, false, "正在保存...");
        // value is what the server receives and tel is what gets stored locally, so unbinding
        // sends an empty string but records null. The code field's text is always sent, even when
        // the field is hidden.
        PersonalService.updatePersonInfo(UserService.getUser(this).getUid(), "tel", value,
                et_verification_code.getText().toString(), new CallBack<String>() {
            @Override
            public void callBack(String status) {
                DialogUtils.dismissLoadingDialog();
                if ("OK".equalsIgnoreCase(status)) {
                    personInfo.tel = tel;
                    Intent intent = new Intent();
                    intent.putExtra("personInfo", personInfo);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    DialogUtils.showDialog(BindPhoneActivity.this, "EXIST".equalsIgnoreCase(status)
                            ? "该手机号已被其它账号绑定" : "CODEERROR".equalsIgnoreCase(status)
                            ? "您输入的验证码有误" : "保存失败，请稍后重试");
                }
            }
        });
    }
}
