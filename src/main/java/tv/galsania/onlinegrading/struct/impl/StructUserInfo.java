/*
 * Fetches the profile tied to the current session id and stores the parsed StructBean in mBean. It
 * also defines the sex codes: StructUpdateUserInfo treats SEX_UNDEFINE as "do not send sex".
 */
package tv.galsania.onlinegrading.struct.impl;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

public class StructUserInfo extends StructBase {
    public static final int SEX_UNDEFINE = 0;
    public static final int SEX_MALE = 1;
    public static final int SEX_FEMALE = 2;

    public StructBean mBean;

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getUserInfoUrl(getSessionId());
    }

    @Override
    protected void onGetBean(BaseBean bean) {
        mBean = (StructBean) bean;
    }

    @Override
    protected Class<?> getBeanClass() {
        return StructBean.class;
    }

    public class StructBean extends BaseBean {
        public DataBean datas;

        public class DataBean {
            public long uid;
            public String nickname;
            public String truename;
            /**
             * This is an int that matches the SEX_ constants, so 2 means SEX_FEMALE, unlike
             * StructStudentInfo, where sex is a string.
             */
            public int sex;
            public String birthday;
            public String phone;
            public String email;
            public String address;
            public String avatar;
        }
    }
}
