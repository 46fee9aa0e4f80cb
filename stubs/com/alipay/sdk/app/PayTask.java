// Stand-in for the Alipay SDK's payment task (billing; SDK not served by any registry here).
// No payment is ever made: payV2 answers "6001" (not paid). Only a test may set another answer,
// through setResultForTest.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String testResultStatus;

    public PayTask(Activity activity) {
    }

    // for tests only
    public static void setResultForTest(String resultStatus) {
        testResultStatus = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        HashMap<String, String> result = new HashMap<>();
        if (testResultStatus != null) {
            result.put("resultStatus", testResultStatus);
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "未支付");
        }
        return result;
    }
}
