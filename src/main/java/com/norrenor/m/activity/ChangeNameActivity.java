/*
 * Edits one text item of PersonInfo chosen by key; the no-argument constructor picks full_name,
 * and subclasses pass another layout, input id and key. The key is both the item name sent to the
 * server and, through reflection in value, the public PersonInfo field that is read and written,
 * so it must name a public String field. On OK the edited PersonInfo is returned with RESULT_OK,
 * and for extension the locally stored user is updated too.
 */
package com.norrenor.m.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norrenor.m.R;
import com.norrenor.m.model.PersonInfo;
import com.norrenor.m.model.User;
import com.norrenor.m.protocol.CallBack;
import com.norrenor.m.service.PersonalService;
import com.norrenor.m.service.UserService;
import com.norrenor.m.utils.DialogUtils;

import java.lang.reflect.Field;

/**
 * 功能：修改姓名。保存到服务器后，把修改过的 "personInfo" 交回个人资料页面。
 * 子类以同样的方式修改另一项资料。
 */
public class ChangeNameActivity extends BaseActivity implements View.OnClickListener {
    private final int layout;
    private final int editTextId;
    /** 资料项，即 PersonInfo 的字段名 */
    private final String key;

    private PersonInfo personInfo;
    private EditText editText;

    public ChangeNameActivity() {
        this(R.layout.change_name_activity, R.id.et_name, "full_name");
    }

    /**
     * Subclasses still need a public no-argument constructor that calls this one, because Android
     * creates activities through that constructor.
     */
    protected ChangeNameActivity(int layout, int editTextId, String key) {
        this.layout = layout;
        this.editTextId = editTextId;
        this.key = key;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        personInfo = (PersonInfo) getIntent().getSerializableExtra("personInfo");
        editText = (EditText) findViewById(editTextId);
        // Shows the current value. This throws IllegalStateException when key names no public
        // field, and the cast requires that field to be a String.
        editText.setText((String) value(null));
        findViewById(R.id.tv_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The input is trimmed, so whitespace-only text counts as empty and is never sent.
        final String value = editText.getText().toString().trim();
        if (value.isEmpty()) {
            Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
            return;
        }
        DialogUtils.showLoadingDialog(this, false, "正在保存...");
        PersonalService.updatePersonInfo(UserService.getUser(this).getUid(), key, value, null, new CallBack<String>() {
            @Override
            public void callBack(String status) {
                DialogUtils.dismissLoadingDialog();
                if ("OK".equalsIgnoreCase(status)) {
                    // personInfo is changed only after the server accepts the value, so a failed
                    // save leaves the data unchanged.
                    value(value);
                    if ("extension".equals(key)) { // 邀请链接读取本机保存的邀请码
                        User user = UserService.getUser(ChangeNameActivity.this);
                        user.setExtension(value);
                        UserService.store(user, ChangeNameActivity.this);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("personInfo", personInfo);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if ("EXIST".equalsIgnoreCase(status)) {
                    DialogUtils.showDialog(ChangeNameActivity.this, "修改失败，已被其它账号使用");
                } else {
                    DialogUtils.showDialog(ChangeNameActivity.this, "修改失败，请稍后重试");
                }
            }
        });
    }

    /** 读取资料项；value 不为 null 时先写入 */
    private Object value(String value) {
        try {
            Field field = PersonInfo.class.getField(key);
            if (value != null) {
                field.set(personInfo, value);
            }
            return field.get(personInfo);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
