/*
 * Bridges ad events from AdsUnityPlugin to Java callbacks when running outside Unity.
 * initializeSdk registers two listeners with AdsUnityPlugin. Foreground events go to onFGEvent,
 * which finds a public static method of this class by the event's exact name and calls it with the
 * JSON payload. Background events go to onBGEvent, which handles only the impression and paid
 * events. Each Emit method decodes the payload, a JSON array, with DecodeArgs and passes fixed
 * positions to one of the public static callback fields, skipping a field that is null; all of
 * this state is static and shared by every caller.
 */
package com.ads.androidinterface.Back;

import android.app.Activity;
import android.util.Log;

import com.ads.adscombineinterface.AdsUnityPlugin;
import com.ads.common.AdsEvent;
import com.fasterxml.jackson.jr.ob.JSON;
import com.fasterxml.jackson.jr.stree.JacksonJrsTreeCodec;

import java.io.IOException;
import java.lang.reflect.Method;

public class AdsAndroidPlugin {
    /**
     * Both are set by initializeSdk to method references of onBGEvent and onFGEvent and are what
     * AdsUnityPlugin receives; until initializeSdk runs, both are null.
     */
    static AdsEvent.IBackgroundEventListener bgEventListener;
    static AdsEvent.IBackgroundEventListener fgEventListener;
    private static final String TAG = "[AdsBridge]";

    /**
     * Callback slots for the foreground path, assigned by the embedding code. A null slot makes
     * its Emit method decode the payload and then drop the event. The first argument is always
     * entry 0 of the decoded array.
     */
    public static AdsAndroidFunction.action_1<String> OnSdkInitializedEvent;
    public static AdsAndroidFunction.action_1<String> OnInterstitialDismissedEvent;
    public static AdsAndroidFunction.action_1<String> OnInterstitialExpiredEvent;
    public static AdsAndroidFunction.action_1<String> OnInterstitialShownEvent;
    public static AdsAndroidFunction.action_1<String> OnInterstitialLoadedEvent;
    public static AdsAndroidFunction.action_1<String> OnInterstitialClickedEvent;
    public static AdsAndroidFunction.action_1<String> OnRewardedVideoClosedEvent;
    public static AdsAndroidFunction.action_1<String> OnRewardedVideoExpiredEvent;
    public static AdsAndroidFunction.action_1<String> OnRewardedVideoShownEvent;
    public static AdsAndroidFunction.action_1<String> OnRewardedVideoLoadedEvent;
    public static AdsAndroidFunction.action_1<String> OnRewardedVideoClickedEvent;
    public static AdsAndroidFunction.action_1<String> OnRewardedVideoLeavingApplicationEvent;
    public static AdsAndroidFunction.action_1<String> OnAdCollapsedEvent;
    public static AdsAndroidFunction.action_1<String> OnAdExpandedEvent;
    public static AdsAndroidFunction.action_1<String> OnAdClickedEvent;
    public static AdsAndroidFunction.action_2<String,String> OnRewardedVideoFailedEvent;
    public static AdsAndroidFunction.action_2<String,String> OnRewardedVideoFailedToPlayEvent;
    public static AdsAndroidFunction.action_2<String,String> OnInterstitialFailedEvent;
    /**
     * Receives entries 0 and 1 as strings and entry 2 parsed as a float.
     */
    public static AdsAndroidFunction.action_3<String,String,Float> OnRewardedVideoReceivedRewardEvent;
    /**
     * Receives entry 0 and entry 2 parsed as a float; entry 1 is decoded but not passed on.
     */
    public static AdsAndroidFunction.action_2<String,Float> OnAdLoadedEvent;
    public static AdsAndroidFunction.action_2<String,String> OnAdFailedEvent;
    public static AdsAndroidFunction.action_2<String,String> OnImpressionTrackedEvent;
    /**
     * The Bg variants are invoked only from onBGEvent, the plain ones only from the foreground
     * Emit methods.
     */
    public static AdsAndroidFunction.action_2<String,String> OnImpressionTrackedEventBg;
    public static AdsAndroidFunction.action_2<String,String> OnAdPaidTrackedEvent;
    public static AdsAndroidFunction.action_2<String,String> OnAdPaidTrackedEventBg;


    /**
     * The activity and the non-Unity flag are set before initializeNativeAndroidSdk runs, so both
     * are in place when it starts. The two listeners exist only once this method has run, so no
     * event reaches this class before it.
     */
    public static void initializeSdk(String str, Activity act,String config,boolean isBGForegroundUnity){
        AdsUnityPlugin.setActivity(act);
        AdsUnityPlugin.isUnityEnv = false;
        fgEventListener = AdsAndroidPlugin::onFGEvent;
        bgEventListener = AdsAndroidPlugin::onBGEvent;
        AdsUnityPlugin.initializeNativeAndroidSdk(str, bgEventListener,fgEventListener,config,isBGForegroundUnity);
    }


    /**
     * The three mapping setters forward their key and value unchanged to AdsUnityPlugin; nothing
     * is stored here.
     */
    public static void SetAdmobIDMapping(String key,String value){
        AdsUnityPlugin.SetAdmobIDMapping(key,value);
    }
    public static void SetAdmaxIDMapping(String key,String value){
        AdsUnityPlugin.SetAdmaxIDMapping(key,value);
    }
    public static void SetAdUnityAdsIDMapping(String key,String value){
        AdsUnityPlugin.SetAdUnityIDMapping(key,value);
    }
    /**
     * Names are compared case-insensitively and any other event is silently ignored. Both handlers
     * get isBackground true. Nothing here catches an exception from the handlers or their
     * callbacks, so it reaches whoever raised the event.
     */
    public static void onBGEvent(String event, String json)
    {
        Log.d(TAG,"onBGEvent android event =" + event + " json =" + json);
        if (event.equalsIgnoreCase("EmitImpressionTrackedEvent")){
            EmitImpressionTrackedEventHandler(json, true);
        }

        if(event.equalsIgnoreCase("EmitAdPaidTrackedEvent")) {
            EmitAdPaidTrackedEventHandler(json, true);
        }
    }
   public static void onFGEvent(String event, String json){
       Log.d(TAG,"onFGEvent android event =" + event + " json =" + json);
        try {
            // the event name is the name of a static Emit* method of this class
            Method method = AdsAndroidPlugin.class.getMethod(event, String.class);
            // A null receiver works because every public one-String method of this class is
            // static. An exception thrown inside the target arrives wrapped in
            // InvocationTargetException and is only logged.
            method.invoke(null,json);
        }
        catch (Exception ex){
            Log.d(TAG,"AdsMediation cal fun event =" + event);
        }
    }

    // Returns the JSON array entries as strings, padded with "" up to at least size entries
    public static String[] DecodeArgs(String adUnitAndjson, int size){
        // A new JSON instance with the tree codec is built on each call.
        JSON json = JSON.std.with(new JacksonJrsTreeCodec());

        Object[] decoded;
        try {
            decoded = json.arrayFrom(adUnitAndjson);
        }
        catch (IOException ex)
        {
            Log.e(TAG,"error error error =" + ex);
            // On a parse failure every one of the size entries is null rather than an empty
            // string, so callers receive null at each position.
            return new String[size];
        }
        int nCount = decoded.length;
        // size is a minimum, not a cap, so extra entries are kept. For example, ["u1","e"] with
        // size 1 gives ["u1","e"], and ["u1"] with size 3 gives ["u1","",""]. Indexing below size
        // is therefore always in range.
        int total = nCount < size ? size : nCount;

        String[] result = new String[total];
        for (int i = 0; i < total; i++) {
            if (i < nCount)
                result[i] = decoded[i].toString();
            else
                result[i] = "";
        }
        return result;
    }

    /**
     * The consent methods only log; no payload is decoded or forwarded to any callback.
     */
    public static void EmitConsentStatusChangedEvent(String param){
        Log.d(TAG,"AdsMediation EmitConsentStatusChangedEvent param =" + param);
    }

    public static void EmitConsentDialogLoadedEvent(){
        Log.d(TAG,"AdsMediation dialog load event");
    }

    public static void EmitConsentDialogFailedEvent(String param){
        Log.d(TAG,"AdsMediation dialog load fail event");
    }
    public  static void EmitConsentDialogShownEvent(){
        Log.d(TAG,"AdsMediation EmitConsentDialogShownEvent");
    }
    public static void EmitConsentDialogDismissedEvent(){
        Log.d(TAG,"AdsMediation EmitConsentDialogDismissedEvent");
    }

    /**
     * Typical one-field shape: decode with a minimum of one entry and pass entry 0. Any exception,
     * including one from the callback, is logged rather than rethrown. After a parse failure,
     * entry 0 is null and is still passed.
     */
    public static void EmitSdkInitializedEvent(String adUnitId) {
        try {
            String[] result = DecodeArgs(adUnitId, 1);

            if (OnSdkInitializedEvent != null)
                OnSdkInitializedEvent.invoke(result[0]);
        } catch (Exception ex) {
            Log.d(TAG,"Json pause error json =" + adUnitId + "   ex =" + ex);
        }
    }

    public static void EmitAdLoadedEvent(String adUnitId) {
        try {
            String[] result = DecodeArgs(adUnitId, 3);

            // Entry 2 must parse as a float: ["u1","x","0.25"] yields price 0.25. A two-entry
            // payload pads entry 2 with "", so parseFloat throws, the error is logged and the
            // callback is skipped.
            Float price = Float.parseFloat(result[2]);

            if (OnAdLoadedEvent != null)
                OnAdLoadedEvent.invoke(result[0], price);
        } catch (Exception ex) {
            Log.d(TAG,"Json pause error json =" + adUnitId + "   ex =" + ex);
        }
    }
    public static void EmitAdFailedEvent(String adUnitId) {
        try {
            // Two-entry shape: entry 1 becomes the second argument, and a one-entry payload sends
            // "" there.
            String[] result = DecodeArgs(adUnitId, 2);

            if (OnAdFailedEvent != null)
                OnAdFailedEvent.invoke(result[0], result[1]);
        } catch (Exception ex) {
            Log.d(TAG,"Json pause error json =" + adUnitId + "   ex =" + ex);
        }
    }

    public static void EmitAdClickedEvent(String adUnitId) {
        try {
            String[] result = DecodeArgs(adUnitId, 1);

            if (OnAdClickedEvent != null)
                OnAdClickedEvent.invoke(result[0]);
        } catch (Exception ex) {
           Log.d(TAG,"Json pause error json =" + adUnitId + "   ex =" + ex);
        }
    }
    public static void EmitAdExpandedEvent(String adUnitId) {
        try {
            String[] result = DecodeArgs(adUnitId, 1);



            if (OnAdExpandedEvent != null)
                OnAdExpandedEvent.invoke(result[0]);
        } catch (Exception ex) {
            Log.d(TAG,"Json pause error json =" + adUnitId + "   ex =" + ex);
        }
    }
    public static void EmitAdCollapsedEvent(String adUnitId) {
        try {
            String[] result = DecodeArgs(adUnitId, 1);

            if (OnAdCollapsedEvent != null)
                OnAdCollapsedEvent.invoke(result[0]);
        } catch (Exception ex) {
            Log.d(TAG,"Json pause error json =" + adUnitId + "   ex =" + ex);
        }
    }
    public static void EmitInterstitialLoadedEvent(String adUnitId) {
        try {
            String[] result = DecodeArgs(adUnitId, 1);


            if (OnInterstitialLoadedEvent != null)
                OnInterstitialLoadedEvent.invoke(result[0]);
        } catch (Exception ex) {
            Log.d(TAG,"Json pause error json =" + adUnitId + "   ex =" + ex);
        }
    }
    public static void EmitInterstitialFailedEvent(String adUnitId) {
        try {
            String[] result = DecodeArgs(adUnitId, 2);


            if (OnInterstitialFailedEvent != null)
                OnInterstitialFailedEvent.invoke(result[0], result[1]);
        } catch (Exception ex) {
            Log.d(TAG,"Json pause error json =" + adUnitId + "   ex =" + ex);
        }
    }
    public static void EmitInterstitialDismissedEvent(String adUnitId) {
        try {
            String[] result = DecodeArgs(adUnitId, 1);


            if (OnInterstitialDismissedEvent != null)
                OnInterstitialDismissedEvent.invoke(result[0]);
        } catch (Exception ex) {
            Log.d(TAG,"Json pause error json =" + adUnitId + "   ex =" + ex);
        }
    }
    /**
     * The event name that reaches this is EmitInterstitialDidExpireEvent, even though it fires
     * OnInterstitialExpiredEvent, because onFGEvent matches method names, not callback names.
     */
    public static void EmitInterstitialDidExpireEvent(String adUnitId) {
        try {
            String[] result = DecodeArgs(adUnitId, 1);


            if (OnInterstitialExpiredEvent != null)
                OnInterstitialExpiredEvent.invoke(result[0]);
        } catch (Exception ex) {
            Log.d(TAG,"Json pause error json =" + adUnitId + "   ex =" + ex);
        }
    }
    public static void EmitInterstitialShownEvent(String adUnitId) {
        try {
            String[] result = DecodeArgs(adUnitId, 1);


            if (OnInterstitialShownEvent != null)
                OnInterstitialShownEvent.invoke(result[0]);
        } catch (Exception ex) {
            Log.d(TAG,"Json pause error json =" + adUnitId + "   ex =" + ex);
        }
    }
    public static void EmitInterstitialClickedEvent(String adUnitId) {
        try {
            String[] result = DecodeArgs(adUnitId, 1);


            if (OnInterstitialClickedEvent != null)
                OnInterstitialClickedEvent.invoke(result[0]);
        } catch (Exception ex) {
            Log.d(TAG,"Json pause error json =" + adUnitId + "   ex =" + ex);
        }
    }
    public static void EmitRewardedVideoLoadedEvent(String adUnitId) {
        try {
            String[] result = DecodeArgs(adUnitId, 1);

            if (OnRewardedVideoLoadedEvent != null)
                OnRewardedVideoLoadedEvent.invoke(result[0]);
        } catch (Exception ex) {
            Log.d(TAG,"Json pause error json =" + adUnitId + "   ex =" + ex);
        }
    }
    public static void EmitRewardedVideoFailedEvent(String adUnitId) {
        try {
            String[] result = DecodeArgs(adUnitId, 2);


            if (OnRewardedVideoFailedEvent != null)
                OnRewardedVideoFailedEvent.invoke(result[0], result[1]);
        } catch (Exception ex) {
            Log.d(TAG,"Json pause error json =" + adUnitId + "   ex =" + ex);
        }
    }
    public static void EmitRewardedVideoExpiredEvent(String adUnitId) {
        try {
            String[] result = DecodeArgs(adUnitId, 1);


            if (OnRewardedVideoExpiredEvent != null)
                OnRewardedVideoExpiredEvent.invoke(result[0]);
        } catch (Exception ex) {
            Log.d(TAG,"Json pause error json =" + adUnitId + "   ex =" + ex);
        }
    }
    public static void EmitRewardedVideoShownEvent(String adUnitId) {
        try {
            String[] result = DecodeArgs(adUnitId, 1);

            if (OnRewardedVideoShownEvent != null)
                OnRewardedVideoShownEvent.invoke(result[0]);
        } catch (Exception ex) {
            Log.e(TAG,"Json pause error json =" + adUnitId + "   ex =" + ex);
        }
    }
    public static void EmitRewardedVideoClickedEvent(String adUnitId) {
        try {
            String[] result = DecodeArgs(adUnitId, 1);

            if (OnRewardedVideoClickedEvent != null)
                OnRewardedVideoClickedEvent.invoke(result[0]);
        } catch (Exception ex) {
            Log.e(TAG,"Json pause error json =" + adUnitId + "   ex =" + ex);
        }
    }
    public static void EmitRewardedVideoFailedToPlayEvent(String adUnitId) {
        try {
            String[] result = DecodeArgs(adUnitId, 2);


            if (OnRewardedVideoFailedToPlayEvent != null)
                OnRewardedVideoFailedToPlayEvent.invoke(result[0], result[1]);
        } catch (Exception ex) {
            Log.e(TAG,"Json pause error json =" + adUnitId + "   ex =" + ex);
        }
    }
    public static void EmitRewardedVideoReceivedRewardEvent(String adUnitId) {
        try {
            String[] result = DecodeArgs(adUnitId, 3);


            // The amount is parsed before the null check, so a missing or non-numeric entry 2 is
            // logged even when no callback is set. For example, ["u1","r","5"] passes "u1", "r"
            // and 5.0.
            Float amount = Float.parseFloat(result[2]);
            if (OnRewardedVideoReceivedRewardEvent != null)
                OnRewardedVideoReceivedRewardEvent.invoke(result[0], result[1], amount);
        } catch (Exception ex) {
            Log.e(TAG,"Json pause error json =" + adUnitId + "   ex =" + ex);
        }
    }
    public static void EmitRewardedVideoClosedEvent(String adUnitId) {
        try {
            String[] result = DecodeArgs(adUnitId, 1);


            if (OnRewardedVideoClosedEvent != null)
                OnRewardedVideoClosedEvent.invoke(result[0]);
        } catch (Exception ex) {
            Log.e(TAG,"Json pause error json =" + adUnitId + "   ex =" + ex);
        }
    }
    public static void EmitRewardedVideoLeavingApplicationEvent(String adUnitId) {
        try {
            String[] result = DecodeArgs(adUnitId, 1);


            if (OnRewardedVideoLeavingApplicationEvent != null)
                OnRewardedVideoLeavingApplicationEvent.invoke(result[0]);
        } catch (Exception ex) {
            Log.e(TAG,"Json pause error json =" + adUnitId + "   ex =" + ex);
        }
    }

    /**
     * Shared by the foreground and background paths; only isBackground picks which callback field
     * fires. With no try/catch, a callback exception goes to onFGEvent's catch on the foreground
     * path or out of onBGEvent on the background one.
     */
    private static void EmitImpressionTrackedEventHandler(String message, boolean isBackground)
    {
        String json = "";
        String[] result = DecodeArgs(message, 1);
        String adUnitId = result[0];
       // A second entry exists only if the payload sent one; otherwise json stays "". After a
       // parse failure, adUnitId is null and json is "".
       if (result.length > 1)
        json =result[1];



        Log.d(TAG,"AdsMediation adUnitId =" + adUnitId + " impressJson =" + json + " isback =" + isBackground);
        if (isBackground)
        {
            if (OnImpressionTrackedEventBg != null)
                OnImpressionTrackedEventBg.invoke(adUnitId, json);
        }
        else
        {
            if (OnImpressionTrackedEvent != null)
                OnImpressionTrackedEvent.invoke(adUnitId, json);
        }
    }

    /**
     * Same decoding and routing as the impression handler, but selects the paid-event callbacks.
     */
    private static void EmitAdPaidTrackedEventHandler(String message, boolean isBackground)
    {
        String json = "";
        String[] result = DecodeArgs(message, 1);
        String adUnitId = result[0];
        if (result.length > 1)
        json = result[1];

        Log.d(TAG,"EmitAdPaidTrackedEventHandler adUnitId =" + adUnitId + " impressJson =" + json + " isBackground =" + isBackground);
        if (isBackground)
        {

            if (OnAdPaidTrackedEventBg != null)
                OnAdPaidTrackedEventBg.invoke(adUnitId, json);
        }
        else
        {

            if (OnAdPaidTrackedEvent != null)
                OnAdPaidTrackedEvent.invoke(adUnitId,json);
        }
    }

    /**
     * This is the public name that onFGEvent's lookup can reach, since the handler is private, and
     * it always takes the foreground branch.
     */
    public static void EmitAdPaidTrackedEvent(String adUnitId) {
        EmitAdPaidTrackedEventHandler(adUnitId, false);
    }

    /**
     * Foreground branch only, like EmitAdPaidTrackedEvent; the background impression callback is
     * reached solely through onBGEvent.
     */
    public static void EmitImpressionTrackedEvent(String adUnitId) {
        EmitImpressionTrackedEventHandler(adUnitId,false);
    }
}
