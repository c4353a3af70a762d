/*
 * Starts payment of one order. setOid and setType store the order id and the payment channel, and
 * getParams sends them as oid and type. onGetBean keeps the StructBean reply, which carries
 * paymoney, in mBean.
 */
package tv.galsania.onlinegrading.struct.impl;

import com.loopj.android.http.RequestParams;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

public class StructPayOrder extends StructBase {

    private String mOid;
    private String mType;

    public void setOid(String oid) {
        mOid = oid;
    }

    public enum PayType {
        PayByAlipay, // 支付宝
        PayByWeixin, // 微信
    }

    /**
     * Maps the enum to the string that the request sends, "alipay" or "wxpay". A null type matches
     * neither branch and leaves mType as it was, which is null if it was never set.
     */
    public void setType(PayType type) {
        if (type == PayType.PayByAlipay) {
            mType = "alipay";
        } else if (type == PayType.PayByWeixin) {
            mType = "wxpay";
        }
    }

    @Override
    protected RequestParams getParams() {

        RequestParams param = new RequestParams();
        param.put("oid", mOid);
        param.put("type", mType);

        return param;
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getOrderPayUrl(getSessionId());
    }

    @Override
    protected void onGetBean(BaseBean bean) {
        mBean = (StructBean) bean;
    }

    @Override
    protected Class<?> getBeanClass() {
        return StructBean.class;
    }

    public StructBean mBean;

    public class StructBean extends BaseBean {

        public double paymoney;
    }
}
