/*
 * Asks for the number of unread messages. The URL holds only the session id, and the response is
 * stored in mBean, whose datas.num carries the total.
 */
package tv.galsania.onlinegrading.struct.impl;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

/**
 * Title:      获取未读消息<br>
 */
public class StructUnreadMessage extends StructBase {
    public StructBean mBean;

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getNotReadMessageUrl(getSessionId());
    }

    @Override
    protected Class<?> getBeanClass() {
        return StructBean.class;
    }

    @Override
    protected void onGetBean(BaseBean bean) {
        mBean = (StructBean) bean;
    }


    public static class StructBean extends BaseBean {
        public DataBean datas;

        public static class DataBean {
            /**
             * This is a string, so it must be parsed first, for example "3" to 3, before numeric
             * use.
             */
            public String num;        // 未读总数
        }
    }
}
