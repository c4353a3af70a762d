/*
 * Fetches the ethnic group list for the session and keeps the typed reply in mBean, each entry an
 * etid with its ethnic value. Because the class is a RoboGuice ContextSingleton, one instance is
 * shared per Context, so a list fetched once is visible to every injection in that context.
 */
package tv.galsania.onlinegrading.struct.impl;

import java.util.List;

import roboguice.inject.ContextSingleton;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

/**
 * 民族列表
 *
 */
@ContextSingleton
public class StructEthnic extends StructBase {

    public static class StructBean extends BaseBean{
        public List<ItemBean> datas;

        public static class ItemBean{
            public String etid;
            public String ethnic;
        }
    }

    public StructBean mBean;

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getEthnicUrl(getSessionId());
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
