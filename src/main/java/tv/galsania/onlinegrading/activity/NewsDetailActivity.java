/*
 * Shows one news article. On create it takes the title and id from the intent, registers as the
 * result listener of StructNewsDetail, starts its request and shows a loading indicator. When the
 * result arrives, the indicator is hidden, and on success the article HTML is loaded into the
 * WebView. The listener is removed on destroy.
 */
package tv.galsania.onlinegrading.activity;

import android.webkit.WebView;

import roboguice.context.event.OnCreateEvent;
import roboguice.context.event.OnDestroyEvent;
import roboguice.event.Observes;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.struct.base.BaseStruct;
import tv.galsania.onlinegrading.struct.impl.StructNewsDetail;
import tv.galsania.onlinegrading.widget.LoadingProgress;

@ContentView(R.layout.activity_news_detail)
public class NewsDetailActivity extends BusBaseActivity implements BaseStruct.ResultListener {

    @InjectView(R.id.webview)
    WebView webView;
    @InjectView(R.id.wait)
    LoadingProgress loadingProgress;
    private StructNewsDetail newsDetail = new StructNewsDetail();

    private void onCreateEvent(@Observes OnCreateEvent event) {
        setTitleText(getIntent().getStringExtra("title"));
        newsDetail.setId(getIntent().getStringExtra("nid"));
        newsDetail.addOnResultListener(this);
        newsDetail.request();
        // The indicator is hidden again in onResult whatever the result code.
        loadingProgress.show();
    }

    private void onDestroyEvent(@Observes OnDestroyEvent event) {
        // Removing the listener pairs with addOnResultListener in onCreateEvent.
        newsDetail.removeOnResultListener(this);
    }

    @Override
    public void onResult(BaseStruct struct, BaseStruct.ResultCode resultCode, String message) {
        loadingProgress.hide();
        if (resultCode == BaseStruct.ResultCode.Success) {
            // The content is loaded as HTML in UTF-8 with an empty base URL and no history URL.
            webView.loadDataWithBaseURL("", newsDetail.mBean.datas.content, "text/html", "UTF-8", null);
        }
    }
}
