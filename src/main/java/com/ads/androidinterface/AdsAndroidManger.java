/*
 * Connects a native Android app to the ads SDK and routes the SDK's callbacks to the app.
 * initializeSdk gives AdsUnityPlugin the activity and two event listeners. Foreground events are
 * handled by onFGEvent: SDK initialization sets the init flag and calls the init listener,
 * impression events go to every registered ImpressionListener, and consent events go to the single
 * consent listener. Any other event is sent to the ad object that a Build method registered under
 * the event's ad unit ID. Ad objects must therefore be built before their events arrive; otherwise
 * only "No Ad Found" is logged.
 */
package com.ads.androidinterface;

import android.app.Activity;
import android.util.Log;

import com.ads.adscombineinterface.AdsUnityPlugin;
import com.ads.androidinterface.Back.AdsAndroidPlugin;
import com.ads.common.AdsEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

public class AdsAndroidManger {

    private static final String TAG = "AdsAndroidManger";
    public interface SdkInitializationListener
    {
        void onInitializationFinished();
    }
    public interface ImpressionListener
    {
        void onImpression(String adUnitId, AdsImpressionData impressionData);
    }
    public interface ConsentFormListener {

        void onConsentFormLoaded();

        void onConsentFormOpened();

        void onConsentFormError(final String error);

        void onConsentFormClosed(String status, Boolean userPrefersAdFree);
    }
    /**
     * Holds only one listener; a later call replaces the earlier one, and null stops consent
     * callbacks.
     */
    private static ConsentFormListener consentListener;
    public static void SetAdsConsentListener(ConsentFormListener consentFormListener)
    {
        consentListener = consentFormListener;
    }

    /**
     * Shared by the Build methods and onFGEvent. Each ad unit ID maps to one object of one format,
     * so an ID built as a banner must not later be asked for as an interstitial or rewarded ad.
     */
    private static Map<String,AdsAndroidBS> _mapAdUnitIDToItem = new HashMap<>();
    private static  SdkInitializationListener _initListener = null;
    /**
     * Set once EmitSdkInitializedEvent arrives and never cleared here.
     */
    private static boolean _bIsAdsInit = false;
    public static boolean IsAdsInit(){
        return _bIsAdsInit;
    }
    /**
     * A set, so adding the same listener twice registers it once; the notification order is not
     * defined.
     */
    private static final HashSet<ImpressionListener> mListeners = new HashSet<>();
    public static void AddImpressionListener(ImpressionListener listener){
        mListeners.add(listener);

    }
    public static void RemoveImpressionListener(ImpressionListener listener){
        mListeners.remove(listener);

    }
    /**
     * Pairs key[i] with value[i], so value needs at least key.length entries.
     */
    public static void SetAdmobIDMapptings(String[] key,String[] value){
        for (int i =0 ;i < key.length; i++){
            AdsAndroidPlugin.SetAdmobIDMapping(key[i],value[i]);
        }
    }
    public static void SetAdmaxIDMapptings(String[] key,String[] value){
        for (int i =0 ;i < key.length; i++){
            AdsAndroidPlugin.SetAdmaxIDMapping(key[i],value[i]);
        }
    }
    public static void SetAdUnityAdsIDMapptings(String[] key,String[] value){
        for (int i =0 ;i < key.length; i++){
            AdsAndroidPlugin.SetAdUnityAdsIDMapping(key[i],value[i]);
        }
    }
    public static void InitAds(Activity context, String userId, String sdkKey, String mediationGroup, SdkInitializationListener listener,String serializeData,boolean enableLog)
    {
        // Stored before initialization starts so the initialized event can reach it.
        _initListener = listener;
        AdsAndroidManger.initializeSdk(userId, sdkKey, mediationGroup, context,serializeData,enableLog);
    }
    private static void initializeSdk(String userId, String sdkKey, String mediationGroup, Activity activity,String serializeData,boolean enableLog)
    {
        AdsUnityPlugin.setActivity(activity);
        AdsUnityPlugin.isUnity = false;
        AdsEvent.IBackgroundEventListener fgListener = new AdsEvent.IBackgroundEventListener() {
            @Override
            public void onEvent(String event, String event_params_json) {
                AdsAndroidManger.onFGEvent(event,event_params_json);
            }
        };
        // Background events go to onBGEvent and foreground events go to onFGEvent.
        AdsUnityPlugin.initializeNativeAndroidSdk(userId, sdkKey, mediationGroup, new AdsEvent.IBackgroundEventListener() {
            @Override
            public void onEvent(String event, String event_params_json) {
                AdsAndroidManger.onBGEvent(event,event_params_json);
            }
        },fgListener,serializeData,enableLog);
    }

    /**
     * Only logs the event.
     */
    public static void onBGEvent(String event,String json){
        Log.d(TAG,"onBGEvent android event ="+event+" json ="+json);
        if(event.equals("EmitImpressionTrackedEvent")){
        }
    }
    public static void onFGEvent(String event,String json){
        Log.d(TAG,"onFGEvent android event ="+event+" json ="+json);
        // Any exception from decoding or from a listener is logged and swallowed, so the SDK
        // caller never sees it.
        try {
            if(event.equals("EmitSdkInitializedEvent")){
                _bIsAdsInit = true;
                if(_initListener!=null){
                    _initListener.onInitializationFinished();
                }
            }else if(event.equals("EmitImpressionTrackedEvent")){
                EmitImpressionTrackedEventHandler(json,false);
            }
            else if (event.equals("EmitConsentDialogLoadedEvent")){
                if(consentListener!=null){
                    consentListener.onConsentFormLoaded();
                }
            }
            else if (event.equals("EmitConsentDialogFailedEvent")){
                if(consentListener!=null){
                    // The first decoded argument is the error text.
                    String[] args = AdsAndroidPlugin.DecodeArgs(json,1);
                    String error = args[0];
                    consentListener.onConsentFormError(error);
                }
            }
            else if (event.equals("EmitConsentDialogShownEvent")){
                if(consentListener!=null){
                    consentListener.onConsentFormOpened();
                }
            }
            else if (event.equals("EmitConsentStatusChangedEvent")){
                if(consentListener!=null){
                    String[] args = AdsAndroidPlugin.DecodeArgs(json,2);
                    String newStatus = args[0];
                    // The second argument is the user's ad-free preference; a missing one reads as false.
                    consentListener.onConsentFormClosed(newStatus,Boolean.parseBoolean(args[1]));
                }
            }
            else{
                // Unmatched events carry the ad unit ID as their first argument; the raw JSON is
                // passed on so the ad object can decode the rest.
                String[] args = AdsAndroidPlugin.DecodeArgs(json,1);
                String adUnitId = args[0];
                if (!_mapAdUnitIDToItem.containsKey(adUnitId)){
                    Log.e(TAG,"No Ad Found");

                }else{
                    _mapAdUnitIDToItem.get(adUnitId).OpFGEvent(event,json);
                }
            }
        }catch(Exception ee){
            Log.d(TAG,"jdoe cal fun event ="+event);
        }
    }
    /**
     * isBack only affects the log line. The impression JSON is the optional second argument; when
     * it is missing, new JSONObject("") throws, the catch below logs it, and no listener is
     * called.
     */
    private static void EmitImpressionTrackedEventHandler(String message,boolean isBack){
        String[] args = AdsAndroidPlugin.DecodeArgs(message,1);
        String adUnitId = args[0];
        String impressJson = "";
        if(args.length > 1){
            impressJson = args[1];
        }

        Log.d(TAG,"jdoe adUnitId ="+adUnitId+" impressJson ="+impressJson+" isback ="+isBack);
        try {
            AdsImpressionData impressionData = AdsImpressionData.create(new JSONObject(impressJson));
            for (ImpressionListener listener : mListeners)
            {
                // Null entries are skipped because HashSet accepts a null listener.
                if (null != listener)
                {
                    listener.onImpression(adUnitId, impressionData);
                }
            }
        }catch(Exception ee){
            Log.d(TAG,"jdoe impression error ="+ee.toString());
        }
    }



    /**
     * Returns the existing object for a known ID, so BuildBanner("a") called twice yields the same
     * instance, and events for "a" reach it.
     */
    public static AdsBannerAndroid BuildBanner(String adUnitId)
    {
        if (_mapAdUnitIDToItem.containsKey(adUnitId)){
            return (AdsBannerAndroid) _mapAdUnitIDToItem.get(adUnitId);
        }
        AdsBannerAndroid banner = new AdsBannerAndroid(adUnitId);
        _mapAdUnitIDToItem.put(adUnitId,banner);
        return banner;
    }
    /**
     * Same lookup-or-create rule as BuildBanner, for interstitial ads.
     */
    public static AdsInterstitialAndroid BuildInterstitial(String adUnitId)
    {
        if (_mapAdUnitIDToItem.containsKey(adUnitId)){
            return (AdsInterstitialAndroid) _mapAdUnitIDToItem.get(adUnitId);
        }
        AdsInterstitialAndroid inter = new AdsInterstitialAndroid(adUnitId);
        _mapAdUnitIDToItem.put(adUnitId,inter);
        return inter;
    }
    /**
     * Same lookup-or-create rule as BuildBanner, for rewarded ads.
     */
    public static AdsRewardAndroid BuildRewardVedio(String adUnitId)
    {
        if (_mapAdUnitIDToItem.containsKey(adUnitId)){
            return (AdsRewardAndroid) _mapAdUnitIDToItem.get(adUnitId);
        }
        AdsRewardAndroid reward = new AdsRewardAndroid(adUnitId);
        _mapAdUnitIDToItem.put(adUnitId,reward);
        return reward;
    }
}
