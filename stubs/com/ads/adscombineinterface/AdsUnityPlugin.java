/*
 * Stand-in for the ad mediation SDK's entry class (an ad service: plain, not rebuilt). It keeps the
 * activity, the two event listeners and the ad unit id mappings, and answers each call later on
 * the main looper, never inside the call, with the events the project decodes: JSON arrays led by
 * the unit id, a JSON payload travelling as a string entry. There is no auction and no user: a
 * loaded ad is priced 0, and a shown ad is watched to the end and rewards 1 "reward".
 */
package com.ads.adscombineinterface;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ads.common.AdsEvent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdsUnityPlugin {

    public static boolean isUnity = true;
    public static boolean isUnityEnv = true;

    private static Activity activity;
    private static AdsEvent.IBackgroundEventListener background;
    private static AdsEvent.IBackgroundEventListener foreground;
    private static String group = "";
    private static boolean initialized = false;
    /** Ad unit id to {network, that network's id}; the last mapping of a unit wins, "" is none. */
    private static final Map<String, String[]> mappings = new HashMap<>();
    private static final Set<String> loaded = new HashSet<>();

    public static void setActivity(Activity act) {
        activity = act;
    }

    public static void initializeNativeAndroidSdk(String userId, String sdkKey, String mediationGroup,
            AdsEvent.IBackgroundEventListener bg, AdsEvent.IBackgroundEventListener fg,
            String serializeData, boolean enableLog) {
        initialize(mediationGroup, bg, fg);
    }

    public static void initializeNativeAndroidSdk(String sdkKey, AdsEvent.IBackgroundEventListener bg,
            AdsEvent.IBackgroundEventListener fg, String config, boolean isBGForegroundUnity) {
        initialize(null, bg, fg);
    }

    private static void initialize(String mediationGroup, AdsEvent.IBackgroundEventListener bg,
            AdsEvent.IBackgroundEventListener fg) {
        background = bg;
        foreground = fg;
        group = mediationGroup == null ? "" : mediationGroup;
        post(() -> {
            initialized = true;
            send(foreground, "EmitSdkInitializedEvent");
        });
    }

    public static void SetAdmobIDMapping(String key, String value) {
        mappings.put(key, new String[]{"admob", value});
    }

    public static void SetAdmaxIDMapping(String key, String value) {
        mappings.put(key, new String[]{"admax", value});
    }

    public static void SetAdUnityIDMapping(String key, String value) {
        mappings.put(key, new String[]{"unityads", value});
    }

    public static void loadRewardedAd(String adUnitId) {
        post(() -> {
            String[] mapping = mappings.get(adUnitId);
            if (!initialized || mapping == null || mapping[1].isEmpty()) {
                send(foreground, "EmitRewardedVideoFailedEvent", adUnitId,
                        initialized ? "no id mapping for " + adUnitId : "sdk not initialized");
                return;
            }
            loaded.add(adUnitId);
            send(foreground, "EmitAdLoadedEvent", adUnitId, mapping[0], "0");
            send(foreground, "EmitRewardedVideoLoadedEvent", adUnitId);
        });
    }

    public static void showRewardedAd(String adUnitId) {
        post(() -> {
            if (!loaded.remove(adUnitId)) {
                send(foreground, "EmitRewardedVideoFailedToPlayEvent", adUnitId, "no ad loaded");
                return;
            }
            String[] mapping = mappings.get(adUnitId);
            Map<String, String> data = new HashMap<>();
            data.put("networkName", mapping[0]);
            data.put("adUnitName", mapping[1]);
            data.put("adGroupName", group);
            String payload = new JSONObject(data).toString();
            send(foreground, "EmitRewardedVideoShownEvent", adUnitId);
            for (String event : new String[]{"EmitImpressionTrackedEvent", "EmitAdPaidTrackedEvent"}) {
                send(foreground, event, adUnitId, payload);
                send(background, event, adUnitId, payload);
            }
            send(foreground, "EmitRewardedVideoReceivedRewardEvent", adUnitId, "reward", "1");
            send(foreground, "EmitRewardedVideoClosedEvent", adUnitId);
        });
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    private static void send(AdsEvent.IBackgroundEventListener listener, String event, String... args) {
        if (listener != null) {
            listener.onEvent(event, new JSONArray(Arrays.asList(args)).toString());
        }
    }
}
