/*
 * Pages through the list of introductions as a ListStruct, asking each time for the page after
 * currentPage(). getList returns the reply's datas, which is a list of coid and title pairs.
 */
package tv.galsania.onlinegrading.struct.impl;

import java.util.List;

import tv.galsania.onlinegrading.struct.base.ListStruct;
import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

public class StructIntros extends ListStruct {

    @Override
    protected String getRequestUrl() {
        // currentPage() is offset by one, so a currentPage of 0 requests page 1.
        return ApiUrls.getIntroduceListUrl(currentPage() + 1,getSessionId());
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

            public String coid;

            public String title;

        }
    }
}
