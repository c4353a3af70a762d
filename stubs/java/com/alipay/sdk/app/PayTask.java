// Stand-in for the Alipay client SDK's com.alipay.sdk.app.PayTask (not served). The Alipay app and its payment
// service are not here, so no payment is ever made: every call answers 6001, "not paid, cancelled".
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Returns Alipay's result string: resultStatus={code};memo={text};result={signed reply}. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={Payment not made: Alipay is not available};result={}";
    }
}
