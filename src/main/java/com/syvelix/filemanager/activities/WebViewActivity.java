/*
 * Shows one web page inside the app, with its title and address taken from the starting intent's
 * "title" and "url" string extras.
 */
package com.syvelix.filemanager.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.syvelix.filemanager.R;

public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setTitle(getIntent().getStringExtra("title"));
        // findViewById finds the WebView only after setContentView above has inflated the layout.
        WebView webView = findViewById(R.id.webview);
        // Keeps the policy's links inside this screen
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
