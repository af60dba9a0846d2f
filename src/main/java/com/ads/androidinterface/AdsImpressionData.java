/*
 * Copies three string fields out of an impression's JSON object into an immutable value that
 * impression listeners read through getters.
 */
package com.ads.androidinterface;

import org.json.JSONObject;

/**
 * The impression payload the SDK sends with EmitImpressionTrackedEvent; a missing value reads as "".
 */
public class AdsImpressionData {

    private final String mNetworkName;
    private final String mAdUnitName;
    private final String mAdGroupName;

    private AdsImpressionData(String networkName, String adUnitName, String adGroupName) {
        mNetworkName = networkName;
        mAdUnitName = adUnitName;
        mAdGroupName = adGroupName;
    }

    /**
     * A null json throws NullPointerException. A value that is present but not a string, such as a
     * number, comes back in its string form.
     */
    public static AdsImpressionData create(JSONObject json) {
        return new AdsImpressionData(json.optString("networkName"), json.optString("adUnitName"),
                json.optString("adGroupName"));
    }

    public String getNetworkName() {
        return mNetworkName;
    }

    public String getAdUnitName() {
        return mAdUnitName;
    }

    public String getAdGroupName() {
        return mAdGroupName;
    }
}
