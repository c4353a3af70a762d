/*
 * Logs in with a username and password and saves the outcome in AppPrefs. setLoginInfo keeps the
 * credentials, getParams sends them, and onGetBean keeps the StructBean reply in mBean.
 * onResponseSuccess then saves the returned session id, the entered username and login type 1. The
 * helper methods report whether a fetch is in progress, whether a login is still needed, and
 * whether the result code was "-1002".
 */
package tv.galsania.onlinegrading.struct.impl;

import com.loopj.android.http.RequestParams;

import tv.galsania.onlinegrading.struct.base.BaseStruct;
import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;
import tv.galsania.onlinegrading.ui.AppPrefs;
import tv.galsania.onlinegrading.ui.LoginChecker;

public class StructLogin extends StructBase {

    private String mUsername;
    private String mPassword;

    public void setLoginInfo(String username, String password) {
        mUsername = username;
        mPassword = password;
    }

    @Override
    protected RequestParams getParams() {

        RequestParams param = new RequestParams();
        param.put("username", mUsername);
        param.put("password", mPassword);

        return param;
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getAppLoginUrl(getSessionId());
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
     * This reads mBean rather than the bean argument, so onGetBean must have stored the reply
     * first. The username saved is the one entered, not one taken from the reply.
     */
    @Override
    protected void onResponseSuccess(BaseBean bean) {
        AppPrefs.getInstance().setUserSessionId(mBean.PHPSESSID);
        AppPrefs.getInstance().setUsername(mUsername);
        AppPrefs.getInstance().setLoginType(1);
    }

    public StructBean mBean;

    public class StructBean extends BaseBean {
        public String PHPSESSID;

    }


    public boolean isLogging() {
        return getStatus() == BaseStruct.RequestStatus.Status_Fetching;
    }

    public boolean needLogin() {
        // Returns false while a fetch is in progress, even if LoginChecker reports that a login is
        // needed.
        return LoginChecker.needsLogin() && getStatus() != BaseStruct.RequestStatus.Status_Fetching;
    }

    public boolean isNotActivated(){
        return "-1002".equals(getResultCode());
    }

}
