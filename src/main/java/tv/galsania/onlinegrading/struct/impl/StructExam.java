/*
 * Requests the exam information for one course and exam pair. setInfo stores the two ids,
 * getParams sends them as the lid and aid fields, and getRequestUrl builds the address from the
 * session id. onGetBean casts the reply to StructBean and keeps it in mBean. The reply holds the
 * examination, with its video link, topics and standard, plus a list of video entries.
 */
package tv.galsania.onlinegrading.struct.impl;

import com.loopj.android.http.RequestParams;

import java.util.List;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

public class StructExam extends StructBase {

    private String mLid;
    private String mAid;

    /**
     * Call this before the request is made, because getParams reads these fields; if it is never
     * called, both lid and aid are null when getParams runs.
     */
    public void setInfo(String courseId, String examId) {
        mLid = courseId;
        mAid = examId;
    }

    @Override
    protected RequestParams getParams() {

        RequestParams param = new RequestParams();
        param.put("lid", mLid);
        param.put("aid", mAid);

        return param;
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getExamInfoUrl(getSessionId());
    }

    @Override
    protected void onGetBean(BaseBean bean) {
        mBean = (StructBean) bean;
    }

    @Override
    protected Class<?> getBeanClass() {
        return StructBean.class;
    }

    public StructBean mBean;

    public static class StructBean extends BaseBean {

        public DataBean datas;

        public static class DataBean {

            public ExamBean examination;

            public List<VideoBean> video_info;

            public static class ExamBean {


                public String video_url;

                public List<TopicBean> topic;

                public String standard;

                public static class TopicBean {

                    public String content;


                    public String ecid;

                }
            }

            public static class VideoBean {


                public String creatime;

                public String checkstate;

                public String isvalid;

                public String duration;

                public String vid;

                public String ecid;

            }

        }
    }
}
