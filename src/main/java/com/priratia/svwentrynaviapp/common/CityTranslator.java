/*
 * Lazily built singleton that maps Chinese city names to English from a string-array resource,
 * loaded once through the app instance's resources.
 */
package com.priratia.svwentrynaviapp.common;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.about.update.MyApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Chinese city names to English, from the "中文名|English" entries of R.array.city_names. A name
 * is found with or without its trailing "市"; unknown names come back unchanged.
 */
public class CityTranslator {
    private static CityTranslator instance;

    private final Map<String, String> names = new HashMap<String, String>();

    private CityTranslator() {
        for (String entry : MyApp.getInstance().getResources().getStringArray(R.array.city_names)) {
            // The pipe is escaped because split takes a regex; each entry must contain it, or
            // parts[1] does not exist.
            String[] parts = entry.split("\\|");
            String chinese = parts[0];
            names.put(chinese, parts[1]);
            if (chinese.endsWith("市")) {
                names.put(chinese.substring(0, chinese.length() - 1), parts[1]);
            }
        }
    }

    /**
     * Synchronized so two threads asking first cannot build and parse the table twice.
     */
    public static synchronized CityTranslator getInstance() {
        if (instance == null) {
            instance = new CityTranslator();
        }
        return instance;
    }

    public String translate(String city) {
        // A null city skips the lookup and comes back as null.
        String english = city == null ? null : names.get(city);
        return english != null ? english : city;
    }
}
