/*
 * Requests a verification code for the phone number given to setPhone. Each getRequestUrl call
 * draws a new six-digit serial number and puts it into the send-code URL along with the phone
 * number and the session id. The reply, which holds PHPSESSID and code, is kept in mBean.
 */
package tv.galsania.onlinegrading.struct.impl;

import java.util.Random;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

public class StructVerifyCode extends StructBase {
    private StructBean mBean;
    private String mPhoneNum;
    private int mSerialNum;

    public void setPhone(String phone) {
        mPhoneNum = phone;
    }

    @Override
    protected String getRequestUrl() {
        // nextInt(899999) returns 0 to 899998, so the serial runs from 100000 to 999998 and always
        // has six digits. For example, 0 becomes 100000, and every call draws a new number.
        mSerialNum = new Random().nextInt(899999) + 100000;

        return ApiUrls.getSendCodeUrl(String.valueOf(mSerialNum), mPhoneNum, getSessionId());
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
        public String PHPSESSID;
        public String code;
    }
}
