package tv.galsania.onlinegrading.struct.base;

import com.b.a.a.h;

import org.apache.http.Header;

class ResponseHandler extends h {

    final StructBase owner;

    ResponseHandler(StructBase structure) {
        owner = structure;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] data) {
        // The body is decoded with the platform default charset.
        owner.onResponse(new String(data));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable tr) {
        // The failure status is set before the error callback, so the owner already sees it there.
        owner.setStatus(StructStatus.RequestStatus.Status_RequestFailure);
        owner.onRequestError();
    }
}
