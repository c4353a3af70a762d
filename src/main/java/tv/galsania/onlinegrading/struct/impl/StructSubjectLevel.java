/*
 * Requests the levels of one subject. setSubjectId sets sid, the only form field sent, and the URL
 * carries the session id. The response is kept in mBean, whose datas holds the postage, the
 * category description and a list of levels, each with an id, a name and a price. getParams sends
 * mSid whether or not it is set, so setSubjectId must come first.
 */
package tv.galsania.onlinegrading.struct.impl;

import com.loopj.android.http.RequestParams;

import java.util.List;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

/**
 * 获课程级别
 */
public class StructSubjectLevel extends StructBase {
    public StructBean mBean;
    private String mSid;

    public void setSubjectId(String sid) {
        mSid = sid;
    }

    @Override
    protected RequestParams getParams() {
        RequestParams params = new RequestParams();

        params.put("sid", mSid);

        return params;
    }

    @Override
    protected Class<?> getBeanClass() {
        return StructBean.class;
    }

    @Override
    protected void onGetBean(BaseBean bean) {
        mBean = (StructBean) bean;
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getSubLevelUrl(getSessionId());
    }

    public static class StructBean extends BaseBean {
        public DataBean datas;

        public static class DataBean {
            public String postage;
            public String declare; // 课程分类介绍
            public List<ItemBean> levels;
        }

        /**
         * ItemBean sits beside DataBean rather than inside it, and DataBean.levels is typed with
         * it. The price is a string, so it must be parsed before any arithmetic.
         */
        public static class ItemBean {
            public String lid;
            public String levelname;    // 级别名称
            public String price;        // 该级别价格
        }
    }

}
