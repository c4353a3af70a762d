/*
 * Submits the details of an uploaded video. setInfo stores aid, ecid and the upload id, and
 * getParams sends them as aid, ecid and upload_id to the submit-video-info URL, which carries the
 * session id.
 */
package tv.galsania.onlinegrading.struct.impl;

import com.loopj.android.http.RequestParams;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

public class StructSubmit extends StructBase {
    private String mAid;
    private String mEcid;
    /**
     * This is a long that stays 0 until setInfo runs, and in that case upload_id is sent as 0.
     */
    private long mUploadId;

    public void setInfo(String aid, String ecid, long uploadId) {
        mAid = aid;
        mEcid = ecid;
        mUploadId = uploadId;
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getSubmitVideoInfoUrl(getSessionId());
    }

    @Override
    protected RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.put("aid", mAid);
        params.put("ecid", mEcid);
        params.put("upload_id", mUploadId);

        return params;
    }
}
