/*
 * Builds the app's default title bar on AbsNavigationBar. The Builder setters write the title,
 * right-hand text, icons, click listeners and left-icon visibility into a DefaultNavigationParams
 * object P. builder() then wraps that same P in a DefaultNavigationBar. applyView() pushes each
 * stored value onto its view in R.layout.title_layout. The builder and every bar it builds share
 * one params object, so a setter called after builder() changes the params of bars already built.
 */
package fr.daldanix.com.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.eltavel.library.navigationbar.AbsNavigationBar;

import fr.daldanix.com.R;

/**
 * 封装一个默认的导航条
 */
public class DefaultNavigationBar extends AbsNavigationBar<DefaultNavigationBar.Builder.DefaultNavigationParams> {
    public DefaultNavigationBar(DefaultNavigationBar.Builder.DefaultNavigationParams params) {
        super(params);
    }

    @Override
    public int bindLayoutId() {
        return R.layout.title_layout;
    }

    @Override
    public void applyView() {
        // Every field is applied, including unset ones: strings stay null and icon resources stay
        // 0 unless a setter gave a value.
        setText(R.id.right_text_, getParams().mRightText);
        setText(R.id.title_center, getParams().mTitle);
        setOnClickListener(R.id.right_text_, getParams().mRightClickListener);
        // The right text and the right image share one listener, so a tap on either runs
        // mRightClickListener.
        setOnClickListener(R.id.right_image_, getParams().mRightClickListener);
        setOnClickListener(R.id.left_image, getParams().mLeftClickListener);
        setImageRes(R.id.right_image_, getParams().mRightRes);
        setImageRes(R.id.left_image, getParams().mLeftRes);
        setVisibility(R.id.left_image, getParams().mLeftVisible);
    }

    public static class Builder extends AbsNavigationBar.Builder {
        /**
         * Package-private and created in both constructors, so it is never null after
         * construction.
         */
        DefaultNavigationParams P;

        public Builder(Context context, ViewGroup parent) {
            super(context, parent);
            P = new DefaultNavigationParams(context, parent);
        }

        public Builder(Context context) {
            // Passes a null parent both to the superclass and to the params.
            super(context, null);
            P = new DefaultNavigationParams(context, null);
        }

        @Override
        public DefaultNavigationBar builder() {
            return new DefaultNavigationBar(P);
        }

        public DefaultNavigationBar.Builder setTitle(String title) {
            P.mTitle = title;
            return this;
        }

        public DefaultNavigationBar.Builder hideLeftIcon(){
            // INVISIBLE rather than GONE, so the hidden left icon still takes up its space and the
            // title's position does not move.
            P.mLeftVisible= View.INVISIBLE;
            return  this;
        }

        public DefaultNavigationBar.Builder setRightText(String rightText) {
            P.mRightText = rightText;
            return this;
        }

        public DefaultNavigationBar.Builder setLeftIcon(int leftRes) {
            P.mLeftRes = leftRes;
            return this;
        }


        public DefaultNavigationBar.Builder setRightIcon(int rightRes) {
            P.mRightRes = rightRes;
            return this;
        }


        public DefaultNavigationBar.Builder setRightListener(View.OnClickListener rightListener) {
            P.mRightClickListener = rightListener;
            return this;
        }

        public DefaultNavigationBar.Builder setLeftListener(View.OnClickListener leftListener) {
            P.mLeftClickListener = leftListener;
            return this;
        }

        public static class DefaultNavigationParams extends AbsNavigationBar.Builder.AbsNavigationParams {
            public String mTitle;
            public int mLeftVisible = View.VISIBLE;
            public String mRightText;
            public int mLeftRes;
            public int mRightRes;
            /**
             * By default, tapping the left icon casts mContext to Activity and finishes it. If the
             * builder received a non-Activity Context, this throws ClassCastException unless
             * setLeftListener replaced it.
             */
            public View.OnClickListener mLeftClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Activity) mContext).finish();
                }
            };
            public View.OnClickListener mRightClickListener;

            DefaultNavigationParams(Context context, ViewGroup parent) {
                super(context, parent);
            }
        }
    }
}
