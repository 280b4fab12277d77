/*
 * Reuses the name-editing flow for the extension item, with its own layout and input field.
 */
package com.norrenor.m.activity;

import com.norrenor.m.R;

/**
 * 功能：修改邀请码
 */
public class ChangeInviteCodeActivity extends ChangeNameActivity {
    public ChangeInviteCodeActivity() {
        super(R.layout.change_invite_code_activity, R.id.et_invite_code, "extension");
    }
}
