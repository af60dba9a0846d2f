/*
 * An interstitial ad unit; its events reach only the base, which logs them.
 */
package com.ads.androidinterface;

public class AdsInterstitialAndroid extends AdsAndroidBS {

    public AdsInterstitialAndroid(String adUnitId) {
        super(adUnitId);
    }
}
