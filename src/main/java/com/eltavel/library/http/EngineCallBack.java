package com.eltavel.library.http;

import android.content.Context;

import java.util.Map;

/**
 * 网络请求的回调：发送前可加参数，结果在主线程返回
 */
public interface EngineCallBack {
    void onPreExecute(Context context, Map<String, Object> params);

    void onSuccess(String result);

    void onError(Exception e);
}
