/*
 * Pages through news as a ListStruct but fills mList itself in onResponseSuccess, since getList
 * returns null. Each reply holds a pinned list and an unpinned list. Pinned items are flagged
 * isTop and added first. Paging is marked as ended when a page has no items or when the held list
 * is shorter than PAGE_SIZE.
 */
package tv.galsania.onlinegrading.struct.impl;

import java.util.List;

import tv.galsania.onlinegrading.struct.base.ListStruct;
import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

public class StructNews extends ListStruct {

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getNewsUrl(currentPage() + 1, getSessionId());
    }

    @Override
    protected Class<?> getBeanClass() {
        return StructBean.class;
    }

    @Override
    protected List<?> getList(StructBase.BaseBean bean) {
        return null;
    }

    @Override
    protected void onResponseSuccess(StructBase.BaseBean bean) {

        // On page 0 the earlier entries are dropped, so a fresh first page does not append to old
        // items.
        if (mCurrentPage == 0) {
            clear();
        }

        mCurrentPage++;

        StructBean.DataBean data = ((StructBean) bean).datas;

        // pinned news come first and are flagged as top
        if (data.topnews != null && data.topnews.size() > 0) {
            for (StructBean.DataBean.ItemBean item : data.topnews) {
                item.isTop = true;
            }
            mList.addAll(data.topnews);
        }

        // The end flag is set here only when both lists are empty, so a page with only pinned
        // items keeps paging open.
        if (data.nottopnews != null && data.nottopnews.size() > 0) {
            mList.addAll(data.nottopnews);
        } else if (data.topnews == null || data.topnews.size() == 0) {
            mIsEnd = true;
        }

        // This compares the total held in mList across all pages with PAGE_SIZE, not the size of
        // this page.
        if (mList.size() < PAGE_SIZE) {
            mIsEnd = true;
        }
    }

    public static class StructBean extends StructBase.BaseBean {


        public DataBean datas;

        public static class DataBean {

            public List<ItemBean> nottopnews;

            public List<ItemBean> topnews;

            public static class ItemBean {

                public String nid;

                public String title;

                public String time;
                public boolean isTop;

            }
        }
    }
}
