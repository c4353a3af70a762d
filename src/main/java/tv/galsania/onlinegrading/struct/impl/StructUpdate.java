/*
 * Checks for an app update on the channel given to the constructor. The channel and the session id
 * go into the check-version URL, and the parsed reply is kept in mBean, with its details under
 * info rather than datas.
 */
package tv.galsania.onlinegrading.struct.impl;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

/**
 * 检查更新
 */
public class StructUpdate extends StructBase {

    public StructBean mBean;
    private String mChannel;

    public StructUpdate(String channel) {
        mChannel = channel;
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getCheckVersionUrl(mChannel, getSessionId());
    }

    @Override
    protected Class<?> getBeanClass() {
        return StructBean.class;
    }

    @Override
    protected void onGetBean(BaseBean bean) {
        mBean = (StructBean) bean;
    }

    /**
     * StructBean and DataBean are inner classes rather than static ones, so creating either of
     * them requires an enclosing instance.
     */
    public class StructBean extends BaseBean {
        public DataBean info;

        public class DataBean {
            public String version;
            public String version_name;
            public String url;
            public String coerce_version;
            public String desc;
            public String channel;
            public String platform;
        }
    }
}
