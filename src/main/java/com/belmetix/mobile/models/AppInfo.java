/*
 * Holds one sub-source id, fixed at construction since no setter exists.
 */
package com.belmetix.mobile.models;

/**
 * What the SDK knows of the app that links it.
 */
public class AppInfo {

    private String subSourceId;

    public AppInfo(String subSourceId) {
        this.subSourceId = subSourceId;
    }

    public String getSubSourceId() {
        return subSourceId;
    }
}
