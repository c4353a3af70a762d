/*
 * Sends a password-recovery request by email. setInfo stores the address, and getParams sends it
 * as the only field, email, to a URL built from the session id.
 */
package tv.galsania.onlinegrading.struct.impl;

import com.loopj.android.http.RequestParams;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

public class StructFindPasswordByEmail extends StructBase {

    private String mEmail;

    public void setInfo(String email) {
        mEmail = email;
    }

    @Override
    protected RequestParams getParams() {

        RequestParams param = new RequestParams();
        param.put("email", mEmail);

        return param;
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getPwdByEmailUrl(getSessionId());
    }
}
