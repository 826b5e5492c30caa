package com.lannovia.exhibition.html;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannovia.exhibition.R;
import com.lannovia.exhibition.base.ServiceFactory;

public class ActivityHtml extends Activity implements View.OnClickListener {

    private TextView tv_title;
    private ImageView img_back;
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);

        String title = getIntent().getStringExtra("title");

        progressBar = findViewById(R.id.progressbar);
        webView = findViewById(R.id.wv);
        tv_title = findViewById(R.id.tv_title);
        img_back = findViewById(R.id.img_back);

        tv_title.setText(title);

        webView.setBackgroundColor(Color.WHITE);
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // 设置支持Zoom
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        webSettings.setJavaScriptEnabled(true);
        setUrl(1);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
            }
        });
        img_back.setOnClickListener(this);

    }

    private void setUrl(int i) {
        if (i == 1 ) {
            webView.loadUrl(ServiceFactory.INSTANCE.getBASE_URL_OFFLINE() +"file/show-yx?type=8");
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
