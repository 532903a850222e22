// Stand-in for the Alipay payment SDK. Billing is not rebuilt: every payment answers unpaid (6001)
// unless a test has called answerPaidForTest(true); then it answers paid (9000) with the order as result.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean answerPaid;

    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", answerPaid ? "9000" : "6001");
        result.put("memo", answerPaid ? "" : "not paid");
        result.put("result", answerPaid ? orderInfo : "");
        return result;
    }
}
