/*
 * Full-screen activity that shows the bundled privacy.html asset in a WebView, with a progress bar
 * until the page has loaded. onCreate sets the header text, hides the option icon and sets zoom,
 * single-column layout, DOM storage and no caching. It then calls init, which loads the page and
 * installs the WebViewClient that hides the bar once loading finishes.
 */
package com.misalio.musicbeatvideomaker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class QTELLO_PrivacyPolicy extends Activity {

    Context context;
    WebView wv;
    TextView header;
    ProgressBar pbar;
    ImageView ivoption;

    @SuppressLint("WrongConstant")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbix_activity_privacy_policy);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = this;
        header = findViewById(R.id.my_header_text);
        ivoption = findViewById(R.id.ivoption);
        pbar = findViewById(R.id.progress_bar);
        wv = findViewById(R.id.wv_privacy_policy);
        header.setText("Privacy Policy");
        ivoption.setVisibility(View.INVISIBLE);
        WebSettings settings = wv.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Loads the page without the cache, so an updated asset shows up on the next open.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        wv.setScrollbarFadingEnabled(true);
        // Uses a hardware layer on KitKat and later, and a software layer on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        init();
    }

    /**
     * Takes a View so it can serve as a click handler; it goes back the same way as the system
     * back key.
     */
    public void back(View view) {
        onBackPressed();
    }


    public void init() {

        wv.loadUrl("file:///android_asset/privacy.html");
        wv.requestFocus();
        // Shown here and hidden only in onPageFinished below, so the bar stays up while the asset
        // loads.
        pbar.setVisibility(View.VISIBLE);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                        pbar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
