/*
 * Resets the password of an account by phone with a verification code, and on success stores the
 * returned session in AppPrefs. setInfo stores the phone, new password and code, getParams sends
 * all three, and onGetBean keeps the StructBean reply in mBean.
 */
package tv.galsania.onlinegrading.struct.impl;

import com.loopj.android.http.RequestParams;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;
import tv.galsania.onlinegrading.ui.AppPrefs;

public class StructResetPassword extends StructBase {

    private String mPhone;
    private String mPassword;
    private String mCode;

    public void setInfo(String phone, String newPassword, String verification) {
        mPhone = phone;
        mPassword = newPassword;
        mCode = verification;
    }

    @Override
    protected RequestParams getParams() {
        RequestParams param = new RequestParams();
        param.put("phone", mPhone);
        param.put("password", mPassword);
        param.put("code", mCode);

        return param;
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getPwdByPhoneUrl(getSessionId());
    }


    @Override
    protected void onGetBean(BaseBean bean) {
        mBean = (StructBean) bean;
    }

    @Override
    protected Class<?> getBeanClass() {
        return StructBean.class;
    }

    /**
     * Saves the returned session id from mBean, which onGetBean set, not from the bean argument.
     * The username saved is the phone passed to setInfo, and the login type is set to 1.
     */
    @Override
    protected void onResponseSuccess(BaseBean bean) {
        AppPrefs.getInstance().setUserSessionId(mBean.PHPSESSID);
        AppPrefs.getInstance().setUsername(mPhone);
        AppPrefs.getInstance().setLoginType(1);
    }


    public class StructBean extends BaseBean {


        public String PHPSESSID;

    }

    public StructBean mBean;
}
