package com.eltavel.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

/**
 * 自定义内容的对话框：new AlertDialog.Builder(context).setContentView(layout)...show()
 */
public class AlertDialog extends Dialog {
    private View mContentView;

    private AlertDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
    }

    public <T extends View> T getView(int viewId) {
        return mContentView.findViewById(viewId);
    }

    public void setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
    }

    public static class Builder {
        private final AlertDialog mDialog;
        private boolean mFullWidth;
        private int mGravity = Gravity.CENTER;

        public Builder(Context context) {
            mDialog = new AlertDialog(context);
        }

        public Builder setContentView(int layoutId) {
            mDialog.mContentView = LayoutInflater.from(mDialog.getContext()).inflate(layoutId, null);
            mDialog.setContentView(mDialog.mContentView);
            return this;
        }

        public Builder fullWidth() {
            mFullWidth = true;
            return this;
        }

        /**
         * 从底部弹出，isAnimation为动画开关
         */
        public Builder fromBottom(boolean isAnimation) {
            mGravity = Gravity.BOTTOM;
            return this;
        }

        public Builder showInCenter(boolean center) {
            mGravity = center ? Gravity.CENTER : Gravity.BOTTOM;
            return this;
        }

        public AlertDialog show() {
            Window window = mDialog.getWindow();
            window.setGravity(mGravity);
            if (mFullWidth) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            mDialog.show();
            return mDialog;
        }
    }
}
