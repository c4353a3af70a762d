package tv.galsania.onlinegrading.struct.impl;

import com.b.a.a.al;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

/**
 * 绑定手机
 */
public class StructBindPhone extends StructBase {
    private String mPhone;
    private String mCode;

    /**
     * Both values must be set before the request builds its parameters. A value that was never set
     * stays null.
     */
    public void setInfo(String phone, String code) {
        this.mPhone = phone;
        this.mCode = code;
    }

    @Override
    protected al getParams() {
        al params = new al();
        params.a("phone", mPhone);
        params.a("code", mCode);
        return params;
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getBindPhoneUrl(getSessionId());
    }
}
