/*
 * Builds the plugin's full-screen web page through the base activity's hooks. handlerBefore copies
 * jumpEnable and makes this page MangoAd's activity. getContentView stacks a JavaScript-enabled
 * WebView under a centred spinning image and starts loading PluginWebView.webUrl, and handlerAfter
 * asks MangoAd for a bottom-centre banner. On destroy, MangoAd is pointed back at
 * PlatformSystem.activity before removeAd runs, and isCreated is reset.
 */
package com.jalnoren.bbmodule.plugin.webview.activity;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalnoren.bbmodule.plugin.webview.PluginWebView;
import com.jalnoren.bbmodule.plugin.webview.R;
import com.jalnoren.bbmodule.plugin.webview.ad.MangoAd;
import com.jalnoren.bbmodule.plugin.webview.notification.BBNotificationDownloadManager;
import com.jalnoren.bbmodule.system.jni.PlatformSystem;
import com.jalnoren.common.wiget.BBThirdNoFrameworkActivity;

/**
 * 网页界面：显示PluginWebView.webUrl，页面加载完之前显示旋转的loading图，底部显示广告
 */
public class WebActivity extends BBThirdNoFrameworkActivity {
    /** 网页界面是否已打开，关闭时清除 */
    public static boolean isCreated = false;

    private WebView webView;
    private ImageView loadingView;

    @Override
    public void handlerBefore() {
        jumpEnable = PluginWebView.jumpEnable;
        // Set here, before any content exists, so MangoAd's later banner calls act on this page
        // rather than the game screen.
        MangoAd.activity = this;
    }

    @Override
    public View getContentView(FrameLayout.LayoutParams params) {
        FrameLayout rootView = new FrameLayout(this);
        rootView.setLayoutParams(params);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Passing true also deletes cached files on disk, not only the in-memory cache.
        if (PluginWebView.cleanCache) {
            webView.clearCache(true);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The spinner is hidden after the first finished load, and nothing shows it again
                // for later pages.
                loadingView.clearAnimation();
                loadingView.setVisibility(View.GONE);
            }
        });
        // A download link in the page asks to download the app, named after its file.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Example: a URL whose guessed file name is game.apk gives "game". Only a trailing
                // .apk is stripped, so other extensions stay in the name.
                String appName = URLUtil.guessFileName(url, contentDisposition, mimetype).replaceFirst("\\.apk$", "");
                BBNotificationDownloadManager.getInstance().startDownload(WebActivity.this, appName, appName, url);
            }
        });
        rootView.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        loadingView = new ImageView(this);
        loadingView.setImageResource(R.drawable.loading);
        // Added after the WebView, so it is drawn on top of the page at the centre.
        rootView.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.imofan_round_progress_bar_1));

        // Loading starts last, once the client and loadingView exist, so onPageFinished can always
        // reach the spinner.
        webView.loadUrl(PluginWebView.webUrl);
        return rootView;
    }

    @Override
    public void handlerAfter() {
        MangoAd.addAd(MangoAd.ADLayout.BOTTOM_CENTER);
    }

    @Override
    public void handlerExit() {
    }

    @Override
    protected void onDestroy() {
        // Leaves the banner plugin on the game screen; removeAd still detaches this page's banner.
        MangoAd.activity = PlatformSystem.activity;
        MangoAd.removeAd();
        isCreated = false;
        super.onDestroy();
    }
}
