/*
 * Base callback that adds nothing to the request parameters and only forwards to the no-argument
 * onPreExecute hook that subclasses may override.
 */
package fr.daldanix.com.call;

import android.content.Context;

import com.eltavel.library.http.EngineCallBack;

import java.util.Map;

public abstract class HttpNormalCallBack implements EngineCallBack {
    @Override
    public void onPreExecute(Context context, Map<String, Object> params) {
        onPreExecute();
    }

    public void onPreExecute() {

    }
}
