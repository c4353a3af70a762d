/*
 * Builds a send-email request. A caller fills a MailInfo and hands it to setInfo, and getParams
 * copies its six values into form fields named email, sid, lid, eid, url and type, while
 * getRequestUrl puts the session id into the send-email URL. setInfo must run before getParams,
 * because getParams reads mInfo without a null check.
 */
package tv.galsania.onlinegrading.struct.impl;

import com.loopj.android.http.RequestParams;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

public class StructSendMail extends StructBase {
    /**
     * Its fields are set only in the constructor and read only by the outer getParams, so a
     * MailInfo keeps the values it was built with.
     */
    public static class MailInfo {
        private String mEmail; // 邮箱
        private String mSid;   // 科目ID
        private String mLid;   // 级别ID
        private String mEid;   // 考生ID
        private String mUrl;
        private String mType;  // 邮件类型

        public MailInfo(String email, String sid, String lid, String eid, String url, String type) {
            mEmail = email;
            mSid = sid;
            mLid = lid;
            mEid = eid;
            mUrl = url;
            mType = type;
        }
    }

    private MailInfo mInfo;

    public void setInfo(MailInfo info) {
        mInfo = info;
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getSendEmailUrl(getSessionId());
    }

    @Override
    protected RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.put("email", mInfo.mEmail);
        params.put("sid", mInfo.mSid);
        params.put("lid", mInfo.mLid);
        params.put("eid", mInfo.mEid);
        params.put("url", mInfo.mUrl);
        params.put("type", mInfo.mType);

        return params;
    }
}
