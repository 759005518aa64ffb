/*
 * Stand-in for Alipay's SDK (billing; not served by any registry here). It takes no payment:
 * every payV2 answers unpaid, resultStatus 6001 (the user cancelled). Only a test's own call to
 * setResultForTest gives the next payV2 another status.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String nextStatus;

    public PayTask(Activity activity) {
    }

    public static void setResultForTest(String resultStatus) {
        nextStatus = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", nextStatus == null ? "6001" : nextStatus);
        result.put("result", "");
        result.put("memo", nextStatus == null ? "用户中途取消" : "");
        nextStatus = null;
        return result;
    }
}
