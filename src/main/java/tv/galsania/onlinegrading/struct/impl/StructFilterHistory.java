/*
 * Fetches the choices for filtering exam history, using a URL built from the session id and no
 * extra fields. onGetBean keeps the StructBean reply in mBean. Its datas lists the year, score and
 * subject values as strings.
 */
package tv.galsania.onlinegrading.struct.impl;

import java.util.List;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

public class StructFilterHistory extends StructBase {

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getConditionUrl(getSessionId());
    }

    @Override
    protected Class<?> getBeanClass() {
        return StructBean.class;
    }

    @Override
    protected void onGetBean(BaseBean bean) {
        mBean = (StructBean)bean;
    }

    public StructBean mBean;

    public static class StructBean extends BaseBean {


        public DataBean datas;


        public static class DataBean {

            public List<String> year;

            public List<String> score;

            public List<String> subject;

        }
    }
}
