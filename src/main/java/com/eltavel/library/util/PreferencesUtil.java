package com.eltavel.library.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences的封装，取值的类型由默认值决定
 */
public class PreferencesUtil {
    private static final String FILE_NAME = "share_data";
    private static final String IS_LOGIN = "isLogin";
    private final SharedPreferences sp;

    private PreferencesUtil(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static PreferencesUtil getInstance(Context context) {
        return new PreferencesUtil(context);
    }

    public void saveParam(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public Object getParam(String key, Object defaultValue) {
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        return sp.getString(key, (String) defaultValue);
    }

    /**
     * 退出登录（false）时清除登录和各界面保存的数据
     */
    public void setLogin(boolean isLogin) {
        SharedPreferences.Editor editor = sp.edit();
        if (!isLogin) {
            editor.clear();
        }
        editor.putBoolean(IS_LOGIN, isLogin).apply();
    }
}
