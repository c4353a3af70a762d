package tv.galsania.onlinegrading.struct.base;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import tv.galsania.onlinegrading.ui.HttpHelper;

/**
 * A server call answered with the JSON envelope {"status": ..., "msg": ..., payload}. Without
 * parameters it is a GET, with them a POST (multipart when a file is attached).
 */
public abstract class StructBase extends BaseStruct {

    private static final Gson GSON = new Gson();

    private String resultCode;

    public static class BaseBean {
        public static final String STATUS_SUCCESS = "1";

        public String status;
        public String msg;
    }

    protected abstract String getRequestUrl();

    protected RequestParams getParams() {
        return null;
    }

    protected Class<?> getBeanClass() {
        return BaseBean.class;
    }

    protected void onGetBean(BaseBean bean) {
    }

    protected void onResponseSuccess(BaseBean bean) {
    }

    /**
     * The status of the last reply, e.g. "-1002" for an e-mail account not yet activated.
     */
    public String getResultCode() {
        return resultCode;
    }

    @Override
    public void request() {
        setStatus(RequestStatus.Status_Fetching);
        String url = getRequestUrl();
        RequestParams params = getParams();
        if (params == null) {
            HttpHelper.get(url, new ResponseHandler(this));
        } else {
            HttpHelper.post(url, params, new ResponseHandler(this));
        }
    }

    void onResponse(String body) {
        BaseBean bean;
        try {
            bean = (BaseBean) GSON.fromJson(body, getBeanClass());
        } catch (RuntimeException e) {
            bean = null;
        }
        resultCode = bean == null ? null : bean.status;
        if (bean != null && BaseBean.STATUS_SUCCESS.equals(bean.status)) {
            setStatus(RequestStatus.Status_Success);
            onGetBean(bean);
            onResponseSuccess(bean);
            onResultSuccess(bean.msg);
        } else {
            setStatus(RequestStatus.Status_ResultError);
            onResultError(bean == null ? null : bean.msg);
        }
    }
}
