/*
 * Shows a static about page: a WebView with JavaScript enabled loads an HTML file bundled in the
 * app's assets, and the back icon closes the screen. The load and describe hooks do nothing.
 */
package com.velvoza.order.activity.more;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.velvoza.order.R;
import com.velvoza.order.common.BaseActivity;

/**
 * 关于我们页面
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class AboutUsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        this.initCurrentView();
    }

    @Override
    protected void initCurrentView() {
        super.initCurrentView();
        WebView about_us_view = (WebView) findViewById(R.id.about_us_view);
        about_us_view.getSettings().setJavaScriptEnabled(true);// 启用JavaScript

        about_us_view.loadUrl("file:///android_asset/webview/html/about_us.html");
        // 加载需要显示的网页

        ImageView go_back_btn = (ImageView) findViewById(R.id.go_back);
        go_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void describeView() {
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void reDescribeView() {
    }

    @Override
    protected void reLoadData() {
    }
}
