package fr.daldanix.com.call;

import android.content.Context;

import com.eltavel.library.http.EngineCallBack;
import com.eltavel.library.http.HttpUtils;
import com.google.gson.Gson;

import java.util.Map;

/**
 * 不带token的请求（登录前），解析失败时走onError(Exception)
 */
public abstract class HttpAbnormalCallBack<T> implements EngineCallBack {
    @Override
    public void onPreExecute(Context context, Map<String, Object> params) {
    }

    @Override
    public void onSuccess(String result) {
        T objResult;
        try {
            objResult = new Gson().fromJson(result, HttpUtils.getTypeClass(this));
        } catch (Exception e) {
            onError(e);
            return;
        }
        onSuccess(objResult);
    }

    public abstract void onSuccess(T result);
}
