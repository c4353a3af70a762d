/*
 * Asks for the activation email to be sent again. setInfo stores the address, getParams sends it
 * as the email field, and the URL is built from the session id.
 */
package tv.galsania.onlinegrading.struct.impl;

import com.loopj.android.http.RequestParams;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

public class StructMailActivate extends StructBase {

    private String mEmail;

    public void setInfo(String email) {
        mEmail = email;
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getSendEmailAgainUrl(getSessionId());
    }

    @Override
    protected RequestParams getParams() {

        RequestParams param = new RequestParams();
        param.put("email",mEmail);
        return param;
    }
}
