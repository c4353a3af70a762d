/*
 * Loads one message by its mid. setMid stores the id, getParams sends it as the mid field, and the
 * URL is built from the session id. onGetBean keeps the StructBean reply in mBean, whose datas
 * carries the ids, read flag, title, content, time and name.
 */
package tv.galsania.onlinegrading.struct.impl;

import com.loopj.android.http.RequestParams;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

public class StructMessageDetail extends StructBase {

    private String mMid;

    /**
     * Call this before the request; if it is never called, mid is null when getParams runs.
     */
    public void setMid(String id) {
        mMid = id;
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getMessageDetailUrl(getSessionId());
    }

    @Override
    protected RequestParams getParams() {

        RequestParams param = new RequestParams();
        param.put("mid", mMid);

        return param;
    }

    @Override
    protected Class<?> getBeanClass() {
        return StructBean.class;
    }

    @Override
    protected void onGetBean(BaseBean bean) {
        mBean = (StructBean) bean;
    }

    public StructBean mBean;

    public static class StructBean extends BaseBean {


        public DataBean datas;

        public static class DataBean {

            public String mid;

            public String eid;

            public int isread;

            public String title;

            public String content;

            public String time;

            public String truename;

        }
    }
}
