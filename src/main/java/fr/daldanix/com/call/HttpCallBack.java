/*
 * Base callback for requests that adds a token built from the stored phone and device id to every
 * request, parses the raw response text with Gson into the subclass's type argument T, and hands
 * the result to onSuccess(T).
 */
package fr.daldanix.com.call;

import android.content.Context;
import android.util.Log;

import com.eltavel.library.http.EngineCallBack;
import com.eltavel.library.http.HttpUtils;
import com.eltavel.library.util.PreferencesUtil;
import com.google.gson.Gson;

import java.util.Map;

public abstract class HttpCallBack<T> implements EngineCallBack {
    @Override
    public void onPreExecute(Context context, Map<String, Object> params) {
        String phone = (String) PreferencesUtil.getInstance(context).getParam("phone", "");
        String deviceId = (String) PreferencesUtil.getInstance(context).getParam("deviceId", "");
        // The token is the phone and the device id joined by a dot.
        params.put("token", phone + "." + deviceId);
        onPreExecute();
    }

    public void onPreExecute() {

    }

    @Override
    public void onSuccess(String result) {
        try {
            Log.e("原始信息", result);
            Gson gson = new Gson();
            T objResult = gson.fromJson(result, HttpUtils.getTypeClass(this));
            onSuccess(objResult);
        } catch (Exception e) {
            // Any exception lands here with the raw text, including one thrown inside a subclass's
            // onSuccess(T), because that call sits inside the try.
            onError(e, result);
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Exception e) {
        onError(e, "");
    }

    public abstract void onSuccess(T result);

    public abstract void onError(Exception e, String result);
}
