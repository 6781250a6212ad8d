/*
 * Shows a web page in an embedded WebView under a title bar, with both the title and the address
 * taken from the launching intent's extras. JavaScript is on, and links open inside the view. Back
 * steps through the page history before it leaves the activity, and the view is destroyed along
 * with the activity.
 */
package com.elbelix.smartbra.activity.setting;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.activity.base.BaseTitleActivity;
import com.elbelix.smartbra.utils.DebugLog;

/**
 * 网页：帮助与反馈、用户协议 (extras "title", "url")
 */
public class WebActivity extends BaseTitleActivity {

    public static final String TITLE = "title";
    public static final String URL = "url";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTop(R.layout.activity_web);
        setTitleText(getIntent().getStringExtra(TITLE));

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(URL);
        DebugLog.e("WebActivity url: " + url);
        // Without a url extra the page stays blank and only the title is set.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history, and the activity closes only when there is nothing
        // left to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity itself is torn down.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
