/*
 * Countdown that drives a resend label: each tick disables it, greys it and shows the seconds
 * left. Finishing shows the retry text and makes it clickable again.
 */
package fr.daldanix.com.tool;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

public class MyCount extends CountDownTimer {
        private TextView mCount;

        public MyCount(long millisInFuture, long countDownInterval,TextView count) {
            super(millisInFuture, countDownInterval);
            mCount = count;
        }

        @Override
        public void onFinish() {
            mCount.setText("重新验证");
            mCount.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mCount.setClickable(false);
            mCount.setTextColor(Color.GRAY);
            // Integer division truncates, e.g. 59,500 ms left shows 59.
            mCount.setText(millisUntilFinished / 1000 + "秒后重发");
        }
    }
