/*
 * Bridges a rewarded video ad SDK to React Native. JS calls requestAd, isReady and showAd, each of
 * which is posted to the main thread, and the SDK's listener callbacks become named events sent
 * through sendEvent. Two ad unit ids are read at construction, while the current unit id and the
 * cached ad instance are static and so shared by every module instance. A load failure switches
 * the current unit, so the next requestAd tries the other one. The mAdLoaded and mAdLoading flags,
 * set by requestAd and cleared by callbacks, block overlapping loads, and clear, run after the ad
 * closes, removes the impression listener.
 */
package io.github.talnetix.sdk.ads.jcad;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ads.androidinterface.AdsAndroidManger;
import com.ads.androidinterface.AdsRewardAndroid;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import io.github.talnetix.sdk.ads.RNSdkAdsRewardedModule;

public class RNSdkJCADRewardedModule extends RNSdkAdsRewardedModule
  implements AdsRewardAndroid.RewardedAdListener{

  private final  String TAG = "RNSdkJCRewardAds";

  /**
   * Set true only by a load success; a close, completion, load failure or show error sets it back
   * to false.
   */
  private boolean mAdLoaded = false;
  /**
   * True from the moment requestAd starts a load until the success or failure callback arrives.
   */
  private boolean mAdLoading = false;
  /**
   * Static, so all module instances share it; the constructor sets it to unit A and swapAdUnitId
   * changes it afterwards.
   */
  private static String mAdUnitId;
  /**
   * Filled in by the impression listener, sent with click events and reset to null by clear.
   */
  private String groupName = null;
  private final String mUnitId_A;
  private final String mUnitId_B;
  /**
   * Built lazily in requestAd; clear removes and nulls it, so the next requestAd registers a new
   * one.
   */
  private AdsAndroidManger.ImpressionListener mListener;
    /**
     * Static cache behind GetCurrentRewardInstBy, replaced whenever a different unit id is asked
     * for.
     */
    private static AdsRewardAndroid mRewardedVideo;

  public RNSdkJCADRewardedModule(ReactApplicationContext reactContext) {
    super(reactContext);
    String[] adsId = RNSdkJCADConstant
            .GetRewardVideoIdxAds(reactContext.getApplicationContext());
    mUnitId_A = adsId[0];
    // With only one configured id, B equals A, so swapping keeps loading the same unit.
    mUnitId_B = adsId.length > 1 ? adsId[1] : mUnitId_A; 
    mAdUnitId = mUnitId_A;
  }

    private boolean isAdLoaded() {
        return mAdLoaded;
    }

    private boolean isAdLoading() {
        return mAdLoading;
    }
       
    // The rewarded video instance of unit adUnitId, built on first use and kept while that unit is current.
    private static AdsRewardAndroid GetCurrentRewardInstBy(String adUnitId) {
        // After a swap the ids differ, so the cached instance is replaced by a new one built for
        // the other unit.
        if (mRewardedVideo != null && mRewardedVideo.getAdUnitId().equals(adUnitId)) {
            return mRewardedVideo;
        }

        mRewardedVideo = AdsAndroidManger.BuildRewardVedio(adUnitId);
        return mRewardedVideo;
    }
 


  @Override
  public void onRewardedAdClicked(AdsRewardAndroid ad) { 
      WritableMap params = Arguments.createMap();
        params.putString("groupName", groupName);
        Log.i(TAG, "onRewardedAdClicked");
        sendEvent("rewardedVideoAdLeftApplication", params);
  }

  @Override
  public void onRewardedAdClosed(AdsRewardAndroid ad) { 
      mAdLoaded = false;
      sendEvent("rewardedVideoAdClosed", null);
      Log.i(TAG, "onRewardedAdClosed");
      // clear is posted to the main thread; it detaches this module from the instance, so a later
      // requestAd must attach it again.
      clear(); 
  }

 @Override
  public void onRewardedAdCompleted(AdsRewardAndroid ad, Integer amount, String type, boolean success) {
      // Only the loaded flag is reset here; the reward event carries the amount, type and success
      // flag as the SDK passed them.
      mAdLoaded = false;
      Log.i(TAG, "VideoCompleted");

      WritableMap params = Arguments.createMap();
      params.putInt("amount", amount);
      params.putString("type", type);
      params.putBoolean("isSuccess", success);

      sendEvent("rewardedVideoAdRewarded", params);
  }

  @Override
  public void onRewardedAdLoadFailure(AdsRewardAndroid ad, String error) { 
      mAdLoaded = false;
      mAdLoading = false;
      // For example "Reward: UnitJC_A <error>", with the unit label taken from the failed ad, not
      // from the current id.
      String showMsg = "Reward: " + adUnitIdName(ad.getAdUnitId()) + " " +  error.toString();
      WritableMap params = Arguments.createMap();
      params.putString("message", showMsg);
      params.putInt("code", 2456); 

      sendEvent("rewardedVideoAdFailedToLoad", params); 
      // The swap comes after the event so the event still names the failed unit; A fails, so the
      // next load uses B, and if B fails the load returns to A.
      swapAdUnitId();
  }

  @Override
  public void onRewardedAdLoadSuccess(AdsRewardAndroid ad) {
      mAdLoaded = true;
      mAdLoading = false;
      WritableMap params = Arguments.createMap();
      params.putString("message", adUnitIdName(ad.getAdUnitId()));
      params.putInt("code", 0);
      sendEvent("rewardedVideoAdLoaded", params); 
  }

  @Override
  public void onRewardedAdShowError(AdsRewardAndroid ad, String msg) {
      String adsId = ad.getAdUnitId();
      mAdLoaded = false;
      WritableMap params = Arguments.createMap();
      // The message carries both the unit label and the raw id, followed by a fixed error code.
      params.putString("message", "[Playback error]: " + adUnitIdName(adsId)
              + " id: " + adsId + "errorCode: 2455"
              + ", message: " + msg.toString());
      sendEvent("rewardedVideoAdRewardAdPlaybackError", params);
  }

 
  @Override
  public void onRewardedAdStarted(AdsRewardAndroid ad) { 
      WritableMap params = Arguments.createMap();
      params.putString("message", adUnitIdName(ad.getAdUnitId()));
      params.putInt("code", 0);
      sendEvent("rewardedVideoAdOpened", params);
  }

 
  @ReactMethod
  @Override
  public void requestAd() {
    Handler handler = new Handler(Looper.getMainLooper());
    // The work runs later on the main looper, so the JS call returns before any load begins.
    handler.post(() -> {

      if (mListener == null) {
        mListener = (adsId, data) -> {
          // Impressions without data, or for a unit other than the current one, are ignored.
          if (data == null || !adsId.equals(mAdUnitId)) {
            return;
          }

          this.groupName = RNSdkJCADConstant.GetGroupNameFrom(data);
          WritableMap params = Arguments.createMap();
          params.putString("groupName", this.groupName);
          this.sendEvent("rewardedVideoAdImpression", params);
          Log.i(TAG, data.getNetworkName() + " " + data.getAdUnitName() + " " + this.groupName);
        };
      }

      // Loads only with a foreground activity, when no load has been reported or is pending and
      // the shared instance holds no ad, so repeated calls do not start overlapping loads.
      if (getCurrentActivity() != null && !this.isAdLoaded() && !this.isAdLoading() && !GetCurrentRewardInstBy(mAdUnitId).hasRewardedAd()) {
            // The listener is attached before loading so that the load callbacks reach this
            // module.
            GetCurrentRewardInstBy(mAdUnitId).setRewardedAdListener(this);
            GetCurrentRewardInstBy(mAdUnitId).loadRewardedAd(); 
            AdsAndroidManger.AddImpressionListener(mListener);
            mAdLoading = true;
            Log.i(TAG, "loadRewardedAd: " + mAdUnitId);
      } else {
        // Logs why no load started; calling GetCurrentRewardInstBy here may still build an
        // instance for the current unit.
        Log.i(TAG, "loadRewardedAd: isAdLoaded" + this.isAdLoaded() + " isAdLoading:" + this.isAdLoading() + " hasRewardedAd: " + GetCurrentRewardInstBy(mAdUnitId).hasRewardedAd());
      }

    });
  }
 
  @ReactMethod
  @Override
  public void showAd(Promise promise) {  
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(() -> {

      // The listener is attached again because clear may have detached it or a swap may have
      // rebuilt the instance.
      GetCurrentRewardInstBy(mAdUnitId).setRewardedAdListener(this);

      if (GetCurrentRewardInstBy(mAdUnitId).hasRewardedAd()) {
          GetCurrentRewardInstBy(mAdUnitId).showRewarded();
        // The promise resolves once showing starts; how playback ends is reported only through
        // events.
        promise.resolve(null);
      } else {
        promise.reject("E_AD_NOT_READY", "Ad is not ready.");
      }

    });
  }
 

  @ReactMethod
  @Override
  public void isReady(Promise promise) {
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(() -> {
      GetCurrentRewardInstBy(mAdUnitId).setRewardedAdListener(this);
      // Resolves with true or false and never rejects.
      promise.resolve(GetCurrentRewardInstBy(mAdUnitId).hasRewardedAd());
    });
  }

 
  @Override
  public void clear() {
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(() -> {
      if (this.mListener != null) {
        AdsAndroidManger.RemoveImpressionListener(this.mListener);
        this.mListener = null;
      }
    // Detaches only the instance for the current unit, building one first if the unit changed.
    GetCurrentRewardInstBy(mAdUnitId).setRewardedAdListener(null);
    this.groupName = null;
    });
  }

  // Alternates between the two ad units after a load failure, except on Amazon devices.
  private void swapAdUnitId() {
      if (Build.MANUFACTURER.toLowerCase().contains("amazon")) {
          return;
      }

      // Example: current A gives B and current B gives A; when B equals A the id stays the same.
      mAdUnitId = mAdUnitId.equals(mUnitId_A) ? mUnitId_B : mUnitId_A;
  }

  private String adUnitIdName(String adsId) {
      // A is checked first, so when both ids are equal the label is always UnitJC_A; any other id
      // gets UnitJC_0.
      return adsId.equals(mUnitId_A) ? "UnitJC_A" : (adsId.equals(mUnitId_B) ? "UnitJC_B" : "UnitJC_0");
  }
 
}
