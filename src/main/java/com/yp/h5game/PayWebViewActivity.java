package com.yp.h5game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yp.h5game.utils.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付页面：加载H5支付链接，并把weixin://交给微信
 */
public class PayWebViewActivity extends Activity implements View.OnClickListener {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_PAY_TYPE = "payType";
    private static final String REFERER = "http://gw.h5portal.example";

    public static Intent createPayWebViewActivityIntent(Context context, String url, String payType) {
        Intent intent = new Intent(context, PayWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_PAY_TYPE, payType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Resources are found by name at runtime, so renaming activity_main, title, back or
        // webviewLayout breaks this screen without a compile error.
        setContentView(ResourceUtil.getLayoutId(this, "activity_main"));
        ((TextView) findViewById(ResourceUtil.getId(this, "title"))).setText(getIntent().getStringExtra(EXTRA_PAY_TYPE));
        findViewById(ResourceUtil.getId(this, "back")).setOnClickListener(this);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The WebView cannot load this scheme itself, so the URL is sent as an ACTION_VIEW
                // intent. Returning true stops the WebView from trying. If no app handles the
                // intent, the exception is printed and the page stays as it is.
                if (url.startsWith("weixin://")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Any other URL, including redirects inside the payment flow, loads in this same
                // WebView.
                return false;
            }
        });
        ((LinearLayout) findViewById(ResourceUtil.getId(this, "webviewLayout"))).addView(webView,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Referer", REFERER);
        // The Referer header applies only to this first load; later navigations are made without
        // these extra headers.
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL), extraHeaders);
    }

    @Override
    public void onClick(View view) {
        finish();
    }
}
