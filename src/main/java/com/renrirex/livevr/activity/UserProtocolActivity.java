/*
 * Shows the user agreement by loading its URL in a WebView at the smallest text size. Any link the
 * page tries to open is replaced by reloading the agreement. The TextView is given the URL string
 * through Html.fromHtml, and resume and pause are reported to the analytics agent.
 */
package com.renrirex.livevr.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renrirex.livevr.R;
import com.umeng.analytics.MobclickAgent;

public class UserProtocolActivity extends Activity {

    final String mimeType = "text/html";
    final String encoding = "UTF-8";
    private TextView tv_protocol;
    private WebView webView;
    private String USER_PROTOCOL = "http://www.service.example/agreement.html";
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_protocol);
        tv_protocol= (TextView) findViewById(R.id.tv_user_protocol);
        webView= (WebView) findViewById(R.id.webvew_protocol);
        webView.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
        webView.loadUrl(USER_PROTOCOL);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the clicked URL; the agreement is
                // loaded again instead.
                webView.loadUrl(USER_PROTOCOL);
                return true;
            }
        });
        // fromHtml receives the address itself, not page content, so the label shows the URL as
        // text.
        tv_protocol.setText(Html.fromHtml(USER_PROTOCOL));
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
