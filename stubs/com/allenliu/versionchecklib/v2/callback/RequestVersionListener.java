/*
 * Stand-in for com.allenliu.versionchecklib (not served by any registry here): receives the
 * version check's answer and returns what the update dialog shows, or null for no dialog.
 */
package com.allenliu.versionchecklib.v2.callback;

import com.allenliu.versionchecklib.v2.builder.UIData;

public interface RequestVersionListener {
    UIData onRequestVersionSuccess(String result);

    void onRequestVersionFailure(String message);
}
