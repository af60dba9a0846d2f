/*
 * A banner ad unit; its events reach only the base, which logs them.
 */
package com.ads.androidinterface;

public class AdsBannerAndroid extends AdsAndroidBS {

    public AdsBannerAndroid(String adUnitId) {
        super(adUnitId);
    }
}
