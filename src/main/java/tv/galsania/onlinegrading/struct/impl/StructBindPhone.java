/*
 * Binds a phone number to the current session's account, sending the number and its code as the
 * "phone" and "code" parameters; call setInfo first, because getParams reads both fields when
 * building the request.
 */
package tv.galsania.onlinegrading.struct.impl;

import com.loopj.android.http.RequestParams;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

/**
 * 绑定手机
 */
public class StructBindPhone extends StructBase {
    private String mPhone;
    private String mCode;

    public void setInfo(String phone, String code) {
        this.mPhone = phone;
        this.mCode = code;
    }

    @Override
    protected RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.put("phone", mPhone);
        params.put("code", mCode);
        return params;
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getBindPhoneUrl(getSessionId());
    }
}
