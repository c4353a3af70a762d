/*
 * Fetches the subject list. The URL carries only the session id, and onGetBean stores the response
 * as a StructBean in mBean, where each subject holds its id, name, picture, title, registration
 * and exam times, and two flags that say whether registration and exams are open.
 */
package tv.galsania.onlinegrading.struct.impl;

import java.util.List;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

/**
 * 课程列表
 */
public class StructSubjects extends StructBase {
    public StructBean mBean;

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getSubjectUrl(getSessionId());
    }

    @Override
    protected Class<?> getBeanClass() {
        return StructBean.class;
    }

    @Override
    protected void onGetBean(BaseBean bean) {
        mBean = (StructBean) bean;
    }

    public static class StructBean extends BaseBean {
        /**
         * This is the list itself, not a DataBean wrapper as in the other beans here.
         */
        public List<ItemBean> datas;

        public static class ItemBean {
            public String sid;                // -- 科目
            public String subject;            // 科目名称
            public String pic;                // 科目图片
            public String title;            // 标题
            /**
             * The times are kept as strings, so callers must parse them before comparing or
             * ordering them.
             */
            public String querytime;
            public String examstartime;

            public boolean is_reg;            // 是否可报考
            public String examendtime;        // 考试时间
            public String regstarttime;
            public boolean is_exam;            //  是否可考试
            public String regendtime;        // 报名截至
        }
    }

}
