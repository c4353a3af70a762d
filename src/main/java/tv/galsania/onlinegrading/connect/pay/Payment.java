/*
 * Pairs two server requests with a provider payment in between. create registers itself on both
 * request structs, so their replies come to onResult, which tells them apart by identity. pay
 * stores the order id and the order text, then sends payOrder. Its reply opens the provider's app.
 * The return from that app, through a background thread for one provider and onResp for the other,
 * triggers checkOrder. release detaches everything, after which late replies are dropped.
 */
package tv.galsania.onlinegrading.connect.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

import tv.galsania.onlinegrading.connect.WeChatManager;
import tv.galsania.onlinegrading.struct.base.BaseStruct;
import tv.galsania.onlinegrading.struct.impl.StructCheckOrder;
import tv.galsania.onlinegrading.struct.impl.StructPayOrder;
import tv.galsania.onlinegrading.ui.ApiUrls;

/**
 * Pays an order: orderpay asks the server for the amount, the provider's app takes the payment,
 * then ordercheck asks the server whether the provider reported the order paid. Only the server's
 * answer counts, whatever the provider's app returns.
 */
public class Payment implements BaseStruct.ResultListener, WeChatManager.RespListener {

    /**
     * Chooses both the client SDK that is called and the pay type sent to the server.
     */
    public enum PaymentType {
        PayByAlipay, PayByWeixin
    }

    /**
     * StepStartJumpThird comes once the server's amount has arrived. StepStartCheckOrder comes
     * just before the order check is sent.
     */
    public enum PaymentStep {
        StepStartJumpThird, StepStartCheckOrder
    }

    public interface PaymentListener {
        /**
         * result 1 paid, -1 WeChat not installed, -2 WeChat too old, anything else not paid.
         */
        void onPayResult(int result, String msg);

        void onPayStep(PaymentStep step);
    }

    private final PaymentType type;
    private Activity activity;
    private PaymentListener listener;
    private final StructPayOrder payOrder = new StructPayOrder();
    private final StructCheckOrder checkOrder = new StructCheckOrder();
    /**
     * Bound to the main looper, so posted results and the check after the background payment run
     * on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Both fields are set in pay and read later in jumpThird, so a second pay before the server
     * replies replaces them.
     */
    private String payingOrderId;
    private String orderInfo;

    private Payment(PaymentType type, Activity activity, PaymentListener listener) {
        this.type = type;
        this.activity = activity;
        this.listener = listener;
        payOrder.addOnResultListener(this);
        checkOrder.addOnResultListener(this);
    }

    public static Payment create(PaymentType type, Activity activity, PaymentListener listener) {
        return new Payment(type, activity, listener);
    }

    public void pay(String orderId, String subject, String body, double amount, double discount, String user) {
        if (type == PaymentType.PayByWeixin) {
            // For example, WeChat installed but with an unsupported API gives -2. No server
            // request is made in that case.
            final int result = !WeChatManager.isWeChatInstalled(activity) ? -1
                    : !WeChatManager.isApiSupported(activity) ? -2 : 0;
            if (result != 0) {
                // Posted, so it reaches the listener after the caller has shown its spinner.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPayResult(result, null);
                        }
                    }
                });
                return;
            }
        }
        // The charged amount is not taken from the arguments. jumpThird appends the server's
        // paymoney to orderInfo.
        payingOrderId = orderId;
        orderInfo = "out_trade_no=" + orderId + "&subject=" + subject + "&body=" + body
                + "&notify_url=" + ApiUrls.getNotifyUrl();
        payOrder.setOid(orderId);
        payOrder.setType(type == PaymentType.PayByWeixin
                ? StructPayOrder.PayType.PayByWeixin : StructPayOrder.PayType.PayByAlipay);
        // The check is given the same order id now, so checkOrder can later send it without
        // arguments.
        checkOrder.setOid(orderId);
        payOrder.request();
    }

    /**
     * After this, onResult and checkOrder return early, and no pending runnable runs.
     */
    public void release() {
        payOrder.removeOnResultListener(this);
        checkOrder.removeOnResultListener(this);
        handler.removeCallbacksAndMessages(null);
        activity = null;
        listener = null;
    }

    @Override
    public void onResult(BaseStruct source, BaseStruct.ResultCode code, String message) {
        if (listener == null) {
            return;
        }
        // A failure of either request reports 0 with the server's message or the request-fail
        // text.
        if (code != BaseStruct.ResultCode.Success) {
            listener.onPayResult(0, message);
        } else if (source == payOrder) {
            listener.onPayStep(PaymentStep.StepStartJumpThird);
            jumpThird(payOrder.mBean.paymoney);
        } else {
            // Only the OrderPayed state counts as paid, and only then is the message passed on.
            boolean paid = checkOrder.mBean.orstate == StructCheckOrder.OrderPayed;
            listener.onPayResult(paid ? 1 : 0, paid ? message : null);
        }
    }

    private void jumpThird(double payMoney) {
        if (type == PaymentType.PayByWeixin) {
            // WeChatManager delivers the app's response to onResp, so this object must be
            // registered before the request is sent.
            WeChatManager.setPayListener(this);
            PayReq req = new PayReq();
            req.appId = WeChatManager.APP_ID;
            req.extData = payingOrderId;
            WeChatManager.getApi(activity).sendReq(req);
        } else {
            final PayTask task = new PayTask(activity);
            // For example, a paymoney of 12.5 appends "&total_fee=12.5" to the stored order text.
            final String info = orderInfo + "&total_fee=" + payMoney;
            // The provider's call blocks until its app returns, so it runs off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Whatever the call returns, a cancel included, the server check follows.
                    task.pay(info, true);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            checkOrder();
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // The response's own code is not read; every response leads to a server check.
        checkOrder();
    }

    private void checkOrder() {
        // Skipped after release, so a late return from the provider sends no request.
        if (listener != null) {
            listener.onPayStep(PaymentStep.StepStartCheckOrder);
            checkOrder.request();
        }
    }
}
