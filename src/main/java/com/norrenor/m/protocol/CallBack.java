/*
 * Single-method callback used by every request here; callers treat a null result as failure.
 */
package com.norrenor.m.protocol;

/**
 * 功能：异步回调接口
 */
public interface CallBack<T> {
    void callBack(T data);
}
