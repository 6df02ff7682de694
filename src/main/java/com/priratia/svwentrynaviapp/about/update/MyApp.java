/*
 * Application subclass that stores itself in a static field on creation, keeps a static reference
 * to the main activity that other code sets, and tracks the configuration's language. onCreate
 * records the starting language and sets the AMap location and search SDKs' privacy display and
 * consent flags. onConfigurationChanged compares each new language with the recorded one and
 * reports a change to the single registered listener.
 */
package com.priratia.svwentrynaviapp.about.update;

import android.app.Application;
import android.content.res.Configuration;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.ServiceSettings;
import com.priratia.svwentrynaviapp.base.MainActivity;
import com.priratia.svwentrynaviapp.log.Logger;

/**
 * The application: holds the application instance and the main activity, passes language
 * changes on, and gives the AMap SDKs the privacy consent they need before any use.
 */
public class MyApp extends Application {
    private static final String TAG = "MyApp";
    /**
     * Set in onCreate, so getInstance returns null only before the application has been created.
     */
    private static MyApp instance;
    /**
     * Static, so the activity stays referenced for the life of the process unless setMainActivity
     * replaces it.
     */
    private static MainActivity mainActivity;

    /**
     * Only one listener is held; setting another replaces it.
     */
    private OnLanguageChangeListener languageChangeListener;
    private String language;

    public interface OnLanguageChangeListener {
        void onLanguageChanged(boolean isEnglish);
    }

    public static MyApp getInstance() {
        return instance;
    }

    public static void setMainActivity(MainActivity activity) {
        mainActivity = activity;
    }

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setOnLanguageChangeListener(OnLanguageChangeListener listener) {
        languageChangeListener = listener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        language = getLanguage(getResources().getConfiguration());
        // Privacy show and agree flags are set for both the location SDK and the search SDK.
        AMapLocationClient.updatePrivacyShow(this, true, true);
        AMapLocationClient.updatePrivacyAgree(this, true);
        ServiceSettings.updatePrivacyShow(this, true, true);
        ServiceSettings.updatePrivacyAgree(this, true);
        // Plain HTTP, so the POI search goes through the phone's HTTP proxy setting.
        ServiceSettings.getInstance().setProtocol(ServiceSettings.HTTP);
    }

    /**
     * Calls the language listener when the language differs from the last configuration's.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String newLanguage = getLanguage(newConfig);
        if (!newLanguage.equals(language)) {
            language = newLanguage;
            Logger.i(TAG, "language changed to " + newLanguage);
            if (languageChangeListener != null) {
                // Only the "en" language code reports true; any other code, such as "zh", reports
                // false.
                languageChangeListener.onLanguageChanged("en".equals(newLanguage));
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static String getLanguage(Configuration configuration) {
        // Only the language code is compared, so a change of country alone, such as en_US to
        // en_GB, does not call the listener.
        return configuration.locale.getLanguage();
    }
}
