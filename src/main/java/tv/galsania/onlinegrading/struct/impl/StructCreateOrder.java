/*
 * Places an order: callers set the sid, lid and eid list, and getParams turns them into the "sid",
 * "lid" and "eids" parameters for the apply endpoint. The reply, typed as StructBean, lands in
 * mBean with the order's oid and figures. All three setters should run before the request, because
 * getParams reads the fields directly.
 */
package tv.galsania.onlinegrading.struct.impl;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

/**
 *下单操作
 */
public class StructCreateOrder extends StructBase{


    public static class StructBean extends BaseBean {

        public DataBean datas;

        public static class DataBean {
            public String title;
            public int postage;
            public int price;
            public int num;
            public int total;
            public String oid;
        }

    }
    public StructBean mBean;
    private String mSid;
    private String mLid;

    private static class EidBean{
        String eid;
    }

    private ArrayList<EidBean>mEids=new ArrayList<EidBean>();

    public void setEids(ArrayList<String>eids){
        // Clearing first makes each call replace the previous selection instead of adding to it; a
        // null list would throw in the for-each.
        mEids.clear();
        for(String eid:eids){
            EidBean bean=new EidBean();
            bean.eid=eid;
            mEids.add(bean);
        }
    }

    public void setSid(String sid) {
        this.mSid = sid;
    }

    public void setLid(String lid) {
        this.mLid = lid;
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getExamineeApplyUrl(getSessionId());
    }

    @Override
    protected RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.put("sid", mSid);
        params.put("lid", mLid);
        params.put("eids", EidListFormatter.format(mEids));
        return params;
    }

    @Override
    protected Class<?> getBeanClass() {
        return StructBean.class;
    }

    @Override
    protected void onGetBean(BaseBean bean) {
        mBean = (StructBean) bean;
    }
}
