/*
 * Loads one examinee's record. setId supplies the eid, which goes into the examinee-info URL along
 * with the session id. getBeanClass names StructBean as the response type, and onGetBean keeps the
 * parsed bean in mBean for callers to read. mEid stays null until setId is called.
 */
package tv.galsania.onlinegrading.struct.impl;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

public class StructStudentInfo extends StructBase {
    public static class StructBean extends BaseBean {
        public DataBean datas;

        public static class DataBean {
            public String eid;
            public String truename;        // 考生姓名
            /**
             * This is a string such as "1", while SEX_MALE and SEX_FEMALE are ints, so it must be
             * parsed before comparing.
             */
            public String sex;            // 考生性别1：男2：女
            public String idcard;         // 身份证号码
            public String birthday;       // 生日
            public String phone;          // 报考手机号码
            public String ctid;           // 邮寄国家ID
            public String address;        // 地址
            public String nationality;    // 国籍
            public String ethnic;        // 民族
            public String photo;        // 照片URL
        }
    }

    public static final int SEX_MALE = 1;
    public static final int SEX_FEMALE = 2;

    private String mEid;

    public void setId(String id) {
        mEid = id;
    }

    @Override
    protected String getRequestUrl() {
    	return ApiUrls.getExamineeInfoUrl(mEid, getSessionId());
    }

    @Override
    protected void onGetBean(BaseBean bean) {
        // The cast expects the bean to be the StructBean named by getBeanClass.
        mBean = (StructBean) bean;
    }

    @Override
    protected Class<?> getBeanClass() {
        return StructBean.class;
    }

    public StructBean mBean;
}
