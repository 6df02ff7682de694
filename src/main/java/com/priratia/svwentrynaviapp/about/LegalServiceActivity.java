/*
 * Shows either the legal notice or the terms of service as a bundled HTML asset in a WebView,
 * chosen by the boolean "legser" intent extra. The page is loaded once in onCreate using the
 * current language and reloaded whenever the application's language listener fires; that listener
 * is set on the application object and cleared in onDestroy.
 */
package com.priratia.svwentrynaviapp.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.about.update.MyApp;
import com.priratia.svwentrynaviapp.base.BaseActivity;
import com.priratia.svwentrynaviapp.log.Logger;
import com.priratia.svwentrynaviapp.util.StringUtil;

public class LegalServiceActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleText;
    private Context context;
    private WebView webView;
    private MyApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_service);
        this.context = this;
        titleText = findViewById(R.id.tv_common_title_text);
        RelativeLayout common_title = findViewById(R.id.common_title);
        setStatusBarMargin(common_title, context);

        // Looked up before applyTheme, which sets this button's image.
        backButton = findViewById(R.id.ll_common_title_back);
        findViewById(R.id.cb_common_title_all).setVisibility(View.GONE);
        webView = findViewById(R.id.legal_service_webview);
        webView.setBackgroundColor(StringUtil.getColor(context, R.color.colorBlack));
        applyTheme();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The initial page follows the application's current language; later changes arrive
        // through the listener below.
        if (StringUtil.isEnglish(getApplicationContext()))
            loadContent(true);
        else
            loadContent(false);

        app = (MyApp) getApplication();
        // The listener is stored on the application object, so it is cleared in onDestroy to stop
        // calls into this finished activity.
        app.setOnLanguageChangeListener(new MyApp.OnLanguageChangeListener() {
            @Override
            public void onLanguageChanged(boolean isEnglish) {
                loadContent(isEnglish);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.setOnLanguageChangeListener(null);
    }

    private void loadContent(boolean isEnglish) {
        Intent intent = getIntent();
        // A missing extra defaults to false, which shows the legal notice.
        boolean showTerms = intent.getBooleanExtra("legser", false);
        if (showTerms) {
            titleText.setText(StringUtil.getString(context, R.string.LANG_TEAMS_OF_SERVICE_Headline));
            // The terms page loads one asset whatever isEnglish is; only the legal notice switches
            // between English and Chinese files.
            webView.loadUrl("file:///android_asset/termsOfServiceInChSvw.html");
        } else {
            titleText.setText(StringUtil.getString(context, R.string.LANG_LEGAL_NOTICE_Headline));
            if (isEnglish)
                webView.loadUrl("file:///android_asset/legalNoticeInEnSvw.html");
            else
                webView.loadUrl("file:///android_asset/legalNoticeInChSvw.html");
        }
    }

    private void applyTheme() {
        findViewById(R.id.ll_legal_top).setBackground(getSkinDrawable(R.drawable.bg_common_title));
        backButton.setImageResource(resolveSkinResId(R.drawable.btn_last));
    }

    @Override
    public void skinChange(boolean isSk) {
        Logger.info("skin", "LegalServiceActivity over");
        // Restyles the title bar and back button with the newly selected skin.
        applyTheme();
    }
}
