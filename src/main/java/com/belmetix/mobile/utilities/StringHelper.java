/*
 * Keeps one process-wide cache of localized strings, loaded through PackageHelper, and serves
 * lookups from it. The first getInstance or createInstance call needs a non-null context and loads
 * the strings. updateStrings reloads them when the default locale no longer matches the recorded
 * one.
 */
package com.belmetix.mobile.utilities;

import android.content.Context;

import java.util.Locale;
import java.util.Properties;

public class StringHelper {

    private Locale locale = Locale.getDefault();
    private Properties stringCache;
    private static StringHelper _instance = null;

    public static StringHelper getInstance(Context context) {
        if (_instance == null) {
            _instance = StringHelper.createInstance(context);
        }
        if (_instance == null) {
            throw new IllegalStateException();
        }
        return _instance;
    }

    public static StringHelper createInstance(Context context) {
        if (_instance == null) {
            if (context == null) {
                throw new IllegalArgumentException();
            }
            _instance = new StringHelper(context);
        }
        return _instance;
    }

    private StringHelper(Context context) {
        loadStrings(context);
    }

    public String getString(String key) {
        // A missing key gives an empty string, not null.
        return getStrings().getProperty(key, "");
    }

    private Properties getStrings() {
        return stringCache;
    }

    private void loadStrings(Context context) {
        PackageHelper pkgHelper = PackageHelper.getInstance(context);
        stringCache = pkgHelper.loadBelmetixStrings(context);
    }

    public void updateStrings(Context context) {
        // Example: built under en_US, then switched to fr_FR. The first call reloads and records
        // fr_FR, and a second call does nothing. setLocale changes only the recorded value, not
        // the strings.
        if (!Locale.getDefault().equals(this.locale)) {
            if (context == null) {
                throw new IllegalArgumentException();
            }
            loadStrings(context);
            this.locale = Locale.getDefault();
        }
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }
}
