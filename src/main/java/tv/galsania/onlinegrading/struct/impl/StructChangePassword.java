/*
 * Changes the session user's password by sending the old and new values as request parameters to
 * the edit-password endpoint; setInfo must be called before the request so that getParams has both
 * values.
 */
package tv.galsania.onlinegrading.struct.impl;

import com.loopj.android.http.RequestParams;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

public class StructChangePassword extends StructBase {

    private String mOldPwd;
    private String mNewPwd;

    public void setInfo(String oldPwd, String newPwd) {
        this.mOldPwd = oldPwd;
        this.mNewPwd = newPwd;
    }

    @Override
    protected RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.put("oldpwd", mOldPwd);
        params.put("newpwd", mNewPwd);
        // The new password doubles as its own confirmation, so "renewpwd" always equals "newpwd".
        params.put("renewpwd", mNewPwd);
        return params;
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getEditPasswordUrl(getSessionId());
    }
}
