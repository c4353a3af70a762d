/*
 * Fetches the country list for the session and keeps the typed reply in mBean, where each entry
 * carries a country name, ctid and expense. Because the class is a RoboGuice ContextSingleton,
 * injection gives one shared instance per Context, so every injector in that context sees the same
 * mBean.
 */
package tv.galsania.onlinegrading.struct.impl;

import java.util.List;

import roboguice.inject.ContextSingleton;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

/**
 * 国家列表
 *
 */
@ContextSingleton
public class StructCountries extends StructBase {

    public static class StructBean extends BaseBean{
        public List<ItemBean> datas;

        public static class ItemBean{
            public String country;
            public String ctid;
            public String expense;
        }
    }

    public StructBean mBean;

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getCountryUrl(getSessionId());
    }

    @Override
    protected Class<?> getBeanClass() {
        return StructBean.class;
    }

    @Override
    protected void onGetBean(BaseBean bean) {
        mBean = (StructBean) bean;
    }
}
