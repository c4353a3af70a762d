/*
 * Loads the user agreement for the current session: the URL carries the session id, getBeanClass
 * names StructBean as the response type, and onGetBean keeps the parsed bean in mBean, which stays
 * null until then.
 */
package tv.galsania.onlinegrading.struct.impl;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

/**
 * 用户协议Struct
 */
public class StructAgreement extends StructBase{

    public static class StructBean extends BaseBean{

        public DataBean datas;

        public static class DataBean{
            public String time;
            public String content;
            public String title;
        }
    }

    public StructBean mBean;

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getAgreementUrl(getSessionId());
    }

    @Override
    protected void onGetBean(BaseBean bean) {
        mBean = (StructBean)bean;
    }

    @Override
    protected Class<?> getBeanClass() {
        return StructBean.class;
    }
}
