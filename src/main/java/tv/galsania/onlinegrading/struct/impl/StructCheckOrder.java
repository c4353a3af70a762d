/*
 * Checks one order's state: setOid stores the order id, and getParams sends it as "oid" to the
 * order-check endpoint for the session. The reply, typed by getBeanClass as StructBean, is kept in
 * mBean so callers can read orstate. mBean is null until a reply has been stored.
 */
package tv.galsania.onlinegrading.struct.impl;

import com.loopj.android.http.RequestParams;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

public class StructCheckOrder extends StructBase {

    public class StructBean extends BaseBean {
        public int orstate;

    }

    public static final int OrderNotPay=0;
    public static final int OrderPayed=1;
    public static final int OrderPayFail=2;

    public StructBean mBean;
    private String mOid;

    public void setOid(String oid) {
        this.mOid = oid;
    }

    @Override
    protected RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.put("oid", mOid);
        return params;
    }


    @Override
    protected String getRequestUrl() {
        return ApiUrls.getOrderCheckUrl(getSessionId());
    }

    @Override
    protected Class<?> getBeanClass() {
        return StructBean.class;
    }

    @Override
    protected void onGetBean(BaseBean bean) {
        mBean=(StructBean)bean;
    }
}
