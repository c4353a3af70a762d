/*
 * Fetches the messages for the home screen, using a URL built from the session id and no extra
 * fields. onGetBean keeps the StructBean reply in mBean. The reply is a list of items, each with a
 * read flag, message id, title and name.
 */
package tv.galsania.onlinegrading.struct.impl;

import java.util.List;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

public class StructHomeMessage extends StructBase {

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getMessageUrl(getSessionId());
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

        public List<ItemBean> datas;

        public static class ItemBean {

            public int isread;

            public String mid;

            public String title;

            public String truename;
        }
    }
}
