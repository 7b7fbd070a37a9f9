/*
 * Wraps a WebView in a RelativeLayout with a thin horizontal progress bar over its top edge and
 * reports page events to an optional listener. Every constructor builds both children and calls
 * initSetting, which enables scripts and DOM storage and installs a chrome client that drives the
 * bar and a view client that routes links. loadUrlWithPro stores the listener and starts loading;
 * until it is called, every callback is skipped by its null check.
 */
package com.synerix.intention.discovery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.synerix.intention.R;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.UIHelper;

public class ProWebView extends RelativeLayout {
    public static final String TAG = ProWebView.class.getName();

    private Context context;
    private WebView webView;
    private ProgressBar proBar;
    private String url;
    private LoadUrlListener loadUrlListener;


    public ProWebView(Context context) {
        this(context, null);
    }

    public ProWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors chain here. The bar is added after the WebView so it draws above it; it is
     * 3 dp high, and its range of 0 to 100 matches the progress values WebView reports.
     */
    public ProWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        webView = new WebView(context);
        webView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(webView);

        proBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        proBar.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIHelper.dip2px(context, 3f)));
        proBar.setMax(100);
        proBar.setProgressDrawable(getResources().getDrawable(R.drawable.style_web_pro));
        addView(proBar);

        initSetting();
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initSetting() {
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setUseWideViewPort(true);
        // Wide viewport together with overview mode fits the page width to the view.
        ws.setLoadWithOverviewMode(true);
        ws.setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress below 100 shows and advances the bar; reaching 100 hides it, as
                // onPageFinished also does.
                if (newProgress < 100) {
                    proBar.setVisibility(View.VISIBLE);
                    proBar.setProgress(newProgress);
                } else {
                    proBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (loadUrlListener != null)
                    loadUrlListener.onReceiveTitle(title);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DeLog.d(TAG, "shouldOverrideUrlLoading,url-----------------------" + url);
                // Links starting with http are reported to onLink and then loaded in this same
                // view; other schemes are handed to another app through ACTION_VIEW and only
                // logged when no app can open them. Returning true tells the WebView this method
                // has handled every URL.
                if (url.startsWith("http") || url.startsWith("https")) {
                    if (loadUrlListener != null)
                        loadUrlListener.onLink(url);
                    view.loadUrl(url);
                } else {
                    Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        getContext().startActivity(in);
                    } catch (android.content.ActivityNotFoundException e) {
                        DeLog.d(TAG, "no activity for url-----------------------" + url);
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                DeLog.d(TAG, "onPageFinished,url-----------------------" + url);

                super.onPageFinished(view, url);
                proBar.setVisibility(View.GONE);
                if (loadUrlListener != null)
                    loadUrlListener.onSuccess(url);
            }
        });

    }

    /**
     * Replaces any earlier listener, so only the latest caller receives events.
     */
    public void loadUrlWithPro(String url, LoadUrlListener lpl) {
        this.url = url;
        this.loadUrlListener = lpl;

        webView.loadUrl(url);
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Empty implementation of every callback, so callers override only the ones they need.
     */
    public static class LoadUrlListener implements LoadCallBack {

        @Override
        public void onLink(String url) {
        }

        @Override
        public void onSuccess(String url) {
        }

        @Override
        public void onReceiveTitle(String title) {
        }

    }

    /**
     * onLink fires before an http link loads in place, onReceiveTitle when the page title arrives
     * and onSuccess when a page finishes.
     */
    public interface LoadCallBack {
        void onSuccess(String url);

        void onReceiveTitle(String title);

        void onLink(String url);
    }
}
