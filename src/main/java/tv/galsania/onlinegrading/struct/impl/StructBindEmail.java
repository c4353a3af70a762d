/*
 * Binds an email address to the current session's account by sending it as the "email" parameter;
 * setInfo must run before the request, since getParams reads mEmail when the parameters are built.
 */
package tv.galsania.onlinegrading.struct.impl;

import com.loopj.android.http.RequestParams;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

/**
 * 绑定邮箱
 */
public class StructBindEmail extends StructBase {
    private String mEmail;

    public void setInfo(String email) {
        this.mEmail = email;
    }

    @Override
    protected RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.put("email", mEmail);
        return params;
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getBindEmailUrl(getSessionId());
    }
}
