/*
 * Wraps the caller's registration map and AppInfo by reference, with no copy; keys come from the
 * map's own key iterator, so a LinkedHashMap yields them in insertion order.
 */
package com.belmetix.mobile.sdk;

import com.belmetix.mobile.models.AppInfo;

import java.util.Iterator;
import java.util.Map;

/**
 * Holds the app's registration data, iterated in the order of the map given, and its AppInfo.
 */
public class AdManager {

    private Map<String, String> registrationData;
    private AppInfo appInfo;

    public AdManager(Map<String, String> registrationData, AppInfo appInfo) {
        this.registrationData = registrationData;
        this.appInfo = appInfo;
    }

    public Iterator<String> getRegistrationKeysIterator() {
        return registrationData.keySet().iterator();
    }

    /**
     * Gives null for an absent key, as Map.get does.
     */
    public String getRegistrationData(String key) {
        return registrationData.get(key);
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }
}
