/*
 * Tracks whether one rewarded unit holds a ready ad, and forwards each SDK event to a single
 * optional listener. Load and show only ask the SDK to act. Readiness changes later, when the
 * matching event comes back through OpFGEvent, so hasRewardedAd does not turn true inside
 * loadRewardedAd. A loaded event sets the flag. Failed, shown, failed-to-play and expired events
 * clear it.
 */
package com.ads.androidinterface;

import com.ads.adscombineinterface.AdsUnityPlugin;
import com.ads.androidinterface.Back.AdsAndroidPlugin;

/**
 * A rewarded video ad unit. Loads and shows through the SDK, which answers with the
 * EmitRewardedVideo* events that AdsAndroidManger routes here by unit id.
 */
public class AdsRewardAndroid extends AdsAndroidBS {

    /**
     * Callbacks for one ad's events. Each callback receives the ad, so one listener can serve
     * several units.
     */
    public interface RewardedAdListener {
        void onRewardedAdLoadSuccess(AdsRewardAndroid ad);

        void onRewardedAdLoadFailure(AdsRewardAndroid ad, String error);

        void onRewardedAdStarted(AdsRewardAndroid ad);

        void onRewardedAdCompleted(AdsRewardAndroid ad, Integer amount, String type, boolean success);

        void onRewardedAdClicked(AdsRewardAndroid ad);

        void onRewardedAdClosed(AdsRewardAndroid ad);

        void onRewardedAdShowError(AdsRewardAndroid ad, String msg);
    }

    /**
     * Holds at most one listener. Setting another replaces it, and setting null makes every event
     * skip its callback.
     */
    private RewardedAdListener mListener;
    /**
     * True from a loaded event until the ad is shown, fails to load or play, or expires. Clicked
     * and closed events leave it unchanged.
     */
    private boolean mHasAd = false;

    public AdsRewardAndroid(String adUnitId) {
        super(adUnitId);
    }

    public void setRewardedAdListener(RewardedAdListener listener) {
        mListener = listener;
    }

    public boolean hasRewardedAd() {
        return mHasAd;
    }

    /**
     * The outcome does not come back as a return value. It arrives as a loaded or failed event
     * routed to OpFGEvent.
     */
    public void loadRewardedAd() {
        AdsUnityPlugin.loadRewardedAd(mAdUnitId);
    }

    /**
     * hasRewardedAd is not checked first. With nothing loaded, the tests expect the SDK to answer
     * with a failed-to-play event.
     */
    public void showRewarded() {
        AdsUnityPlugin.showRewardedAd(mAdUnitId);
    }

    @Override
    public void OpFGEvent(String event, String json) {
        super.OpFGEvent(event, json);
        // Pads the result to at least three entries, so args[1] and args[2] exist even when the
        // event carries only the unit id. For example, ["unit"] gives unit, "", "". A payload that
        // is not JSON gives an array of nulls instead.
        String[] args = AdsAndroidPlugin.DecodeArgs(json, 3);
        switch (event) {
            case "EmitRewardedVideoLoadedEvent":
                mHasAd = true;
                if (mListener != null) mListener.onRewardedAdLoadSuccess(this);
                break;
            case "EmitRewardedVideoFailedEvent":
                mHasAd = false;
                if (mListener != null) mListener.onRewardedAdLoadFailure(this, args[1]);
                break;
            case "EmitRewardedVideoShownEvent":
                // Once shown, the ad is spent, so showing again needs a fresh load.
                mHasAd = false;
                if (mListener != null) mListener.onRewardedAdStarted(this);
                break;
            // The float-to-int cast drops the fraction toward zero, so "2.9" gives 2 and "-1.5"
            // gives -1. Success is passed as true on this path.
            case "EmitRewardedVideoReceivedRewardEvent":
                // [unit, type, amount]; an amount that is no number throws, and the manager logs it.
                Integer amount = (int) Float.parseFloat(args[2]);
                if (mListener != null) mListener.onRewardedAdCompleted(this, amount, args[1], true);
                break;
            case "EmitRewardedVideoClickedEvent":
                if (mListener != null) mListener.onRewardedAdClicked(this);
                break;
            case "EmitRewardedVideoClosedEvent":
                if (mListener != null) mListener.onRewardedAdClosed(this);
                break;
            case "EmitRewardedVideoFailedToPlayEvent":
                mHasAd = false;
                if (mListener != null) mListener.onRewardedAdShowError(this, args[1]);
                break;
            // Expiry clears readiness but does not notify the listener.
            case "EmitRewardedVideoExpiredEvent":
                mHasAd = false;
                break;
            // The base call above has already logged the event; anything not listed is otherwise
            // ignored.
            default:
                break;
        }
    }
}
