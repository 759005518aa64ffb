package com.eltavel.library.ioc;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 注入Activity里用@ViewById标记的控件和@OnClick标记的点击方法
 */
public class ViewUtils {

    public static void inject(Activity activity) {
        for (Field field : activity.getClass().getDeclaredFields()) {
            ViewById viewById = field.getAnnotation(ViewById.class);
            if (viewById != null) {
                View view = activity.findViewById(viewById.value());
                if (view != null) {
                    try {
                        field.setAccessible(true);
                        field.set(activity, view);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        for (final Method method : activity.getClass().getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) {
                continue;
            }
            method.setAccessible(true);
            for (int id : onClick.value()) {
                View view = activity.findViewById(id);
                if (view != null) {
                    view.setOnClickListener(new DeclaredOnClickListener(method, activity));
                }
            }
        }
    }

    private static class DeclaredOnClickListener implements View.OnClickListener {
        private final Method mMethod;
        private final Object mTarget;

        DeclaredOnClickListener(Method method, Object target) {
            mMethod = method;
            mTarget = target;
        }

        @Override
        public void onClick(View v) {
            try {
                if (mMethod.getParameterTypes().length == 0) {
                    mMethod.invoke(mTarget);
                } else {
                    mMethod.invoke(mTarget, v);
                }
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
