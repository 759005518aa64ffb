package com.eltavel.library.navigationbar;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 导航条基类：把bindLayoutId()的布局加到Activity内容的顶部，再由applyView()绑定
 */
public abstract class AbsNavigationBar<P extends AbsNavigationBar.Builder.AbsNavigationParams> {
    private final P mParams;
    private View mNavigationView;

    public AbsNavigationBar(P params) {
        mParams = params;
        createAndBindView();
    }

    public P getParams() {
        return mParams;
    }

    public abstract int bindLayoutId();

    public abstract void applyView();

    private void createAndBindView() {
        ViewGroup parent = mParams.mParent;
        if (parent == null) {
            ViewGroup content = ((Activity) mParams.mContext).findViewById(android.R.id.content);
            parent = (ViewGroup) content.getChildAt(0);
        }
        mNavigationView = LayoutInflater.from(mParams.mContext).inflate(bindLayoutId(), parent, false);
        parent.addView(mNavigationView, 0);
        applyView();
    }

    public View findViewById(int viewId) {
        return mNavigationView.findViewById(viewId);
    }

    protected void setText(int viewId, String text) {
        TextView tv = (TextView) findViewById(viewId);
        if (text != null) {
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
        }
    }

    protected void setOnClickListener(int viewId, View.OnClickListener listener) {
        findViewById(viewId).setOnClickListener(listener);
    }

    protected void setImageRes(int viewId, int res) {
        ImageView iv = (ImageView) findViewById(viewId);
        if (res != 0) {
            iv.setImageResource(res);
            iv.setVisibility(View.VISIBLE);
        }
    }

    protected void setVisibility(int viewId, int visibility) {
        findViewById(viewId).setVisibility(visibility);
    }

    public abstract static class Builder {

        public Builder(Context context, ViewGroup parent) {
        }

        public abstract AbsNavigationBar builder();

        public static class AbsNavigationParams {
            public Context mContext;
            public ViewGroup mParent;

            public AbsNavigationParams(Context context, ViewGroup parent) {
                mContext = context;
                mParent = parent;
            }
        }
    }
}
