/*
 * Shows a web page in a WebView, with the page title and address taken from the launching intent's
 * "title" and "webview_url" extras. onCreate registers the activity on FoodActivitesManager's
 * stack, shows the loading indicator, then builds the title bar and the WebView, which starts
 * loading the address at once. The nested client hides the indicator when a page finishes.
 * onDestroy takes the activity off the stack again.
 */
package com.dalranor.xunshizheshuo.business.me;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.business.base.BaseFoodActivity;
import com.dalranor.xunshizheshuo.common.BaseTitlebar;
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;

public class WebViewIntroduceActivity extends BaseFoodActivity {

    private WebView webview_introduce;
    private String title;
    private String web_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        FoodActivitesManager.pushStackActivity(this);
        // getStringExtra returns null when an extra is missing, and both values are then used as
        // they are.
        title = getIntent().getStringExtra("title");
        web_url = getIntent().getStringExtra("webview_url");
        showLoading();
        initTitleBar();
        initView();
    }

    private void initView() {
        webview_introduce = (WebView) findViewById(R.id.webview_introduce);
        WebSettings webSettings = webview_introduce.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        showLoading();
        // The client is set before loadUrl so that the first page's onPageFinished already reaches
        // hideLoading.
        webview_introduce.setWebViewClient(new webViewCilent());
        webview_introduce.loadUrl(web_url);
    }

    /**
     * Only onPageFinished and onReceivedSslError change behaviour here; the other two overrides
     * just defer to WebViewClient.
     */
    class webViewCilent extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            hideLoading();
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书无效时不继续加载
            handler.cancel();
        }
    }

    public void initTitleBar() {
        // title_bar is looked up in the layout from setContentView, so this must run after it in
        // onCreate.
        mTitleBar = (BaseTitlebar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(title);
        mTitleBar.setBackButton(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FoodActivitesManager.popStackActivity(this);
    }

    @Override
    public void onBackPressed() {
        // System back finishes the page, the same as the title bar's back button.
        finish();
    }
}
