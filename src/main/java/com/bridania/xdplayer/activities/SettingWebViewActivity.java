package com.bridania.xdplayer.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;

import java.util.Locale;

import app.context.SingleFragmentActivity;
import app.playlist2.AppConstants;
import app.playlist2.FileUtils;
import app.utils.PreferenceUtils;
import player.videoplayer.xdplayer.R;

/**
 * Shows one of the app's web pages, named by the "content" extra: "Help", "ThankYou", "Legal",
 * "Policy" or "CastHelp". The page is <base>/<content>.html in the device language, where base
 * is the app's site or the "web_page_url" setting. Without a network, or when loading fails, the
 * page's place is taken by an error message with a retry button.
 */
public class SettingWebViewActivity extends SingleFragmentActivity implements View.OnClickListener {
    public static final String PREF_BASE_URL = "web_page_url";

    public WebView webView;
    public ProgressBar progressBar;
    public View errorView;
    public String content;
    public boolean loadFailed;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_setting_webview;
    }

    public static String getBaseUrl() {
        return FileUtils.getPrefString(PREF_BASE_URL, "https://" + AppConstants.domain + "/website/XPlayer/");
    }

    /**
     * The address of a page, e.g. "https://videoapp.example/website/XPlayer/Help.html?lang=en".
     */
    public static String pageUrl(String content) {
        String base = getBaseUrl();
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        return base + content + ".html?lang=" + Locale.getDefault().getLanguage();
    }

    /**
     * The title string of a page; an unknown page is titled with the app name.
     */
    public static int titleOf(String content) {
        if ("Help".equals(content) || "CastHelp".equals(content)) {
            return R.string.help;
        } else if ("ThankYou".equals(content)) {
            return R.string.setting_thank_you;
        } else if ("Legal".equals(content)) {
            return R.string.setting_legal;
        } else if ("Policy".equals(content)) {
            return R.string.policy;
        }
        return R.string.app_name;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        content = getIntent().getStringExtra("content");
        if (TextUtils.isEmpty(content)) {
            content = "Help";
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowHomeEnabled(true);
            bar.setHomeAsUpIndicator(R.drawable.ic_back);
            bar.setTitle(titleOf(content));
        }
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.web_progress);
        errorView = findViewById(R.id.web_error);
        findViewById(R.id.web_retry).setOnClickListener(this);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                // A failed page also finishes; it must stay hidden behind the error state.
                if (!loadFailed) {
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only the page itself counts; a missing image on a loaded page does not.
                if (request.isForMainFrame()) {
                    showError();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                showError();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }
        });
        load();
    }

    /**
     * Loads the page, or shows the error state at once when there is no network.
     */
    public void load() {
        loadFailed = false;
        errorView.setVisibility(View.GONE);
        if (!PreferenceUtils.isNetworkAvailable(this)) {
            showError();
            return;
        }
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(pageUrl(content));
    }

    public void showError() {
        loadFailed = true;
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.web_retry) {
            load();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first, as in a browser.
        if (webView != null && webView.canGoBack() && !loadFailed) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
