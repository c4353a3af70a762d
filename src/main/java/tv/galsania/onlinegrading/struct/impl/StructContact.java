/*
 * Fetches the contact list for the current session. The reply is typed as StructBean, whose datas
 * list holds one phone and remark per entry, and onGetBean keeps it in mBean for callers to read
 * after the request completes.
 */
package tv.galsania.onlinegrading.struct.impl;

import java.util.List;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

/**
 * 联系方式
 */
public class StructContact extends StructBase{

    public static class StructBean extends BaseBean{

        public List<ItemBean> datas;
        public static class ItemBean{
            public String phone;
            public String remark;
        }
    }

    public StructBean mBean;

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getPhoneUrl(getSessionId());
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
