/*
 * Fetches a text page from the regulations URL built from the session id, with no extra fields.
 * onGetBean keeps the StructBean reply in mBean, whose datas holds a title, time and content.
 */
package tv.galsania.onlinegrading.struct.impl;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

// 报名协议
public class StructProtocol extends StructBase {

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getRegulationsUrl(getSessionId());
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
