/*
 * Stand-in for com.bigkoo:svprogresshud (not served by any registry here): a small progress
 * overlay with a message, holding only the members this app calls.
 */
package com.bigkoo.svprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SVProgressHUD {
    private final Dialog mDialog;
    private final TextView mMessage;

    public enum SVProgressHUDMaskType {
        None, Clear, Black, Gradient
    }

    public SVProgressHUD(Context context) {
        mDialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(48, 48, 48, 48);
        layout.setBackgroundColor(0xCC000000);
        layout.addView(new ProgressBar(context));
        mMessage = new TextView(context);
        mMessage.setTextColor(Color.WHITE);
        layout.addView(mMessage);
        mDialog.setContentView(layout);
        mDialog.setCancelable(false);
    }

    public void showWithProgress(String message, SVProgressHUDMaskType maskType) {
        mMessage.setText(message);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                maskType == SVProgressHUDMaskType.Black ? 0x66000000 : Color.TRANSPARENT));
        show();
    }

    public void show() {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
