/*
 * Disables a button and shows the remaining seconds while a CountDownTimer runs. When it finishes,
 * or when stop ends it early, the button gets back the label it had at construction and is enabled
 * again.
 */
package com.norrenor.m.utils;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 功能：获取验证码按钮的倒计时，计时期间按钮不可点击
 */
public class CountDownUtil extends CountDownTimer {
    private Button button;
    private CharSequence text;

    public CountDownUtil(Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        // Captured once here, so a label set after construction is replaced by this one on finish.
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Integer division truncates, so 59400 ms shows 59.
        button.setText(millisUntilFinished / 1000 + "秒后重发");
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText(text);
    }

    public void stop() {
        cancel();
        // cancel alone does not call onFinish, so it is called here to restore the button.
        onFinish();
    }
}
