/*
 * Pages through the message list as a ListStruct. getList returns the reply's datas, a list of
 * items each with a read flag, message id, title and name.
 */
package tv.galsania.onlinegrading.struct.impl;

import java.util.List;

import tv.galsania.onlinegrading.struct.base.ListStruct;
import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

public class StructMessages extends ListStruct {

    @Override
    protected String getRequestUrl() {
        // The page number sent is currentPage() + 1, so a currentPage of 0 asks for page 1.
        return ApiUrls.getMessageListUrl(currentPage() + 1, getSessionId());
    }

    @Override
    protected Class<?> getBeanClass() {
        return StructBean.class;
    }

    @Override
    protected List<?> getList(StructBase.BaseBean bean) {
        return ((StructBean) bean).datas;
    }

    public static class StructBean extends StructBase.BaseBean {


        public List<ItemBean> datas;

        public static class ItemBean {

            public int isread;

            public String mid;

            public String title;

            public String truename;

        }
    }
}
