/*
 * Registers an account either by phone with a verification code or by email, and on success saves
 * the session in AppPrefs. Whether mPhone is null decides the mode: isByPhone, getParams and
 * getRequestUrl all branch on it. onResponseSuccess stores the returned session id, the phone or
 * email as the username, and login type 1.
 */
package tv.galsania.onlinegrading.struct.impl;

import com.loopj.android.http.RequestParams;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;
import tv.galsania.onlinegrading.ui.AppPrefs;

public class StructRegister extends StructBase {

    private String mPhone;
    private String mPassword;
    private String mEmail;
    private String mVerify;

    public boolean isByPhone() {
        return mPhone != null;
    }

    /**
     * Setting phone mode clears mEmail, and the email overload clears mPhone, so whichever
     * overload is called last decides the mode.
     */
    public void setRegisterInfo(String phone, String password, String verification) {

        mPhone = phone;
        mPassword = password;
        mVerify = verification;

        mEmail = null;
    }

    public void setRegisterInfo(String email, String password) {
        mEmail = email;
        mPassword = password;

        mPhone = null;
    }

    @Override
    protected RequestParams getParams() {

        RequestParams param = new RequestParams();
        // For an email registration the request carries email, password and repassword with no
        // phone or code, and it goes to the email URL.
        if (mPhone != null) {
            param.put("phone", mPhone);
            param.put("code", mVerify);
        } else {
            param.put("email", mEmail);
        }

        param.put("password", mPassword);
        param.put("repassword", mPassword);

        return param;
    }

    @Override
    protected String getRequestUrl() {
        return mPhone != null ? ApiUrls.getRegPhoneUrl(getSessionId()) : ApiUrls.getRegEmailUrl(getSessionId());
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
     * Reads mBean stored by onGetBean. The username saved is mPhone, or mEmail when registering by
     * email.
     */
    @Override
    protected void onResponseSuccess(BaseBean bean) {
        AppPrefs.getInstance().setUserSessionId(mBean.PHPSESSID);
        AppPrefs.getInstance().setUsername(mPhone != null ? mPhone : mEmail);
        AppPrefs.getInstance().setLoginType(1);
    }

    public class StructBean extends BaseBean {
        public String PHPSESSID;
    }

    public StructBean mBean;
}
