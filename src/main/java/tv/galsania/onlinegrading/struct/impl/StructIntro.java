/*
 * Loads one introduction entry by its coid. setInfo stores the id, getParams sends it as the coid
 * field, and the URL is built from the session id. onGetBean keeps the StructBean reply in mBean,
 * whose datas holds a title, time and content.
 */
package tv.galsania.onlinegrading.struct.impl;

import com.loopj.android.http.RequestParams;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

public class StructIntro extends StructBase {

    private String mCoid;

    /**
     * Call this before the request; if it is never called, coid is null when getParams runs.
     */
    public void setInfo(String id) {
        mCoid = id;
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getIntroduceInfoUrl(getSessionId());
    }

    @Override
    protected RequestParams getParams() {

        RequestParams param = new RequestParams();
        param.put("coid",mCoid);

        return param;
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

    public static class StructBean extends BaseBean {


        public DataBean datas;

        public static class DataBean {

            public String title;

            public String time;

            public String content;

        }
    }
}
