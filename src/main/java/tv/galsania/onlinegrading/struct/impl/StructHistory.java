/*
 * Loads the exam history entries for one eid, optionally narrowed by subject, year and score.
 * setEid and setFilter store the values. getParams always sends eid and sends each filter only
 * when it is set. onGetBean keeps the StructBean reply, a list of history items, in mBean.
 */
package tv.galsania.onlinegrading.struct.impl;

import com.loopj.android.http.RequestParams;

import java.util.List;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

public class StructHistory extends StructBase {

    private String mEid;
    private String mSubject;
    private String mYear;
    /**
     * The value -1 marks the score filter as unset, and it stays -1 until setFilter is called.
     */
    private int mStatus = -1;

    public void setEid(String id) {
        mEid = id;
    }


    /**
     * Passing null for subject or year, or -1 for score, leaves that filter out of the request.
     * For example, setFilter("math", null, -1) sends only eid and subject.
     */
    public void setFilter(String subject, String year, int score) {
        mStatus = score;
        mSubject = subject;
        mYear = year;
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getExamHistoryUrl(getSessionId());
    }

    @Override
    protected RequestParams getParams() {

        RequestParams param = new RequestParams();
        param.put("eid",mEid);

        if (mSubject != null) {
            param.put("subject",mSubject);
        }

        if (mStatus != -1) {
            param.put("score",mStatus);
        }

        if (mYear != null) {
            param.put("year",mYear);
        }
        return param;
    }

    @Override
    protected Class<?> getBeanClass() {
        return StructBean.class;
    }

    @Override
    protected void onGetBean(BaseBean bean) {
        mBean = (StructBean) bean;
    }

    public StructBean mBean;

    public static class StructBean extends BaseBean {

        public List<ItemBean> datas;

        public static class ItemBean {

            public String sid;

            public String lid;

            public String score;

            public String comment;

            public String compose;

            public String cert;

            public String tnum;

            public String subject;

            public String levelname;

            public String title;

            public String applytime;

            public String applyinfo;

        }
    }
}
