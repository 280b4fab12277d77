/*
 * Checks the two new-password fields locally, then asks the server to set the password for the
 * stored user's uid. Phone and code are passed as null, so the uid path is used. On OK it shows a
 * toast and closes; any other reply shows a retry dialog and keeps the page open.
 */
package com.norrenor.m.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norrenor.m.R;
import com.norrenor.m.protocol.CallBack;
import com.norrenor.m.service.PasswordService;
import com.norrenor.m.service.UserService;
import com.norrenor.m.utils.DialogUtils;

/**
 * 功能：修改已登录用户的密码
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_new_pwd, et_new_pwd2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_activity);
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        et_new_pwd2 = (EditText) findViewById(R.id.et_new_pwd2);
        findViewById(R.id.btn_change_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String pwd = et_new_pwd.getText().toString();
        // Length is measured after trimming, but the untrimmed text is sent. For example, "  abcd
        // " fails with 4 characters, while " abcdef" passes and is sent with its leading space.
        if (pwd.trim().length() < 6) {
            Toast.makeText(this, "密码长度小于6位", Toast.LENGTH_SHORT).show();
        } else if (!pwd.equals(et_new_pwd2.getText().toString())) {
            Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
        } else {
            DialogUtils.showLoadingDialog(this, false, "正在修改...");
            PasswordService.resetPassword(UserService.getUser(this).getUid(), null, null, pwd, new CallBack<String>() {
                @Override
                public void callBack(String status) {
                    DialogUtils.dismissLoadingDialog();
                    if ("OK".equalsIgnoreCase(status)) {
                        Toast.makeText(ChangePasswordActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        DialogUtils.showDialog(ChangePasswordActivity.this, "修改失败，请稍后重试");
                    }
                }
            });
        }
    }
}
