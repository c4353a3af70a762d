/*
 * Fetches the app configuration for the session. The reply is typed as StructBean and kept in
 * mBean, whose nested info, andriod and open_exercise fields carry the one value this class
 * exposes. mBean stays null until onGetBean runs.
 */
package tv.galsania.onlinegrading.struct.impl;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

public class StructConfig extends StructBase {

    public StructBean mBean;

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getConfigUrl(getSessionId());
    }

    public class StructBean extends BaseBean {
        public InfoBean info;

        public class InfoBean {
            public AndroidBean andriod;

            public class AndroidBean {

                public int open_exercise;
            }
        }
    }

    @Override
    protected void onGetBean(BaseBean bean) {
        mBean = (StructBean) bean;
    }

    @Override
    protected Class<?> getBeanClass() {
        return StructBean.class;
    }
}
