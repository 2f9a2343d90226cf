// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk), a service not rebuilt here: every payment answers that the
// user cancelled it (unpaid), unless a test has set the next answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String USER_CANCELLED = "resultStatus={6001};memo={用户取消};result={}";
    private static String sNextResult;

    public PayTask(Activity activity) {
    }

    /** For tests only: the answer of the next pay call instead of the cancelled one. */
    public static synchronized void setNextResultForTest(String result) {
        sNextResult = result;
    }

    private static synchronized String takeNextResult() {
        String result = sNextResult;
        sNextResult = null;
        return result;
    }

    public String pay(String orderInfo) {
        String result = takeNextResult();
        return result != null ? result : USER_CANCELLED;
    }
}
