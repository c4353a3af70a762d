package tv.galsania.onlinegrading.struct.impl;

import com.loopj.android.http.RequestParams;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

/**
 * Loads one news item by nid, the id that StructNews items carry. nid stays null until setId is
 * called.
 */
public class StructNewsDetail extends StructBase {

    private String mNid;

    public void setId(String id) {
        mNid = id;
    }

    @Override
    protected RequestParams getParams() {

        RequestParams param = new RequestParams();
        param.put("nid", mNid);
        return param;
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getNewsDetailUrl(getSessionId());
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

            public String nid;

            public String title;

            public String time;

            public String content;

        }
    }
}
