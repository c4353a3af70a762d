package tv.galsania.onlinegrading.struct.impl;

import com.b.a.a.al;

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
    protected al getParams() {
        al params = new al();
        params.a("oldpwd", mOldPwd);
        params.a("newpwd", mNewPwd);
        // The same new password fills renewpwd, so callers supply it only once.
        params.a("renewpwd", mNewPwd);
        return params;
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getEditPasswordUrl(getSessionId());
    }
}
