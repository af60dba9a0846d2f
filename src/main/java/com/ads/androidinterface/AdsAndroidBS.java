package com.ads.androidinterface;

import android.util.Log;

/**
 * Base of the ad objects that AdsAndroidManger builds, one per ad unit id. The manager hands each
 * SDK event led by that id to OpFGEvent; an event the ad type does not handle is only logged.
 */
public class AdsAndroidBS {

    private static final String TAG = "AdsAndroidBS";
    protected final String mAdUnitId;

    public AdsAndroidBS(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void OpFGEvent(String event, String json) {
        Log.d(TAG, "OpFGEvent adUnitId =" + mAdUnitId + " event =" + event + " json =" + json);
    }
}
