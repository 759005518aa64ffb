/*
 * Base callback that copies the stored user_id and auth_key into every request's parameters, then
 * calls the no-argument onPreExecute hook that subclasses may override.
 */
package fr.daldanix.com.call;

import android.content.Context;

import com.eltavel.library.http.EngineCallBack;
import com.eltavel.library.util.PreferencesUtil;

import java.util.Map;

public abstract class HttpHasCallBack implements EngineCallBack {
    @Override
    public void onPreExecute(Context context, Map<String, Object> params) {
        // Missing preferences default to empty strings, so both keys are always put.
        String user_id = (String) PreferencesUtil.getInstance(context).getParam("user_id", "");
        String auth_key = (String) PreferencesUtil.getInstance(context).getParam("auth_key", "");
        params.put("user_id", user_id);
        params.put("auth_key", auth_key);
        onPreExecute();
    }

    public void onPreExecute() {

    }
}
