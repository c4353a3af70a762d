/*
 * Passes the async HTTP client's results to the owning structure: a success body is decoded with
 * the platform default charset and handed to onResponse, while a failure first marks the status as
 * failed and then calls onRequestError.
 */
package tv.galsania.onlinegrading.struct.base;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class ResponseHandler extends AsyncHttpResponseHandler {

    final StructBase owner;

    ResponseHandler(StructBase structure) {
        owner = structure;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] data) {
        owner.onResponse(new String(data));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable tr) {
        owner.setStatus(BaseStruct.RequestStatus.Status_RequestFailure);
        owner.onRequestError();
    }
}
