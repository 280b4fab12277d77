package com.tencent.tauth;

/** Stand-in for the QQ SDK's callback interface. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
