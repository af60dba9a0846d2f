/*
 * Drives AdsAndroidManger and AdsAndroidPlugin under Robolectric, recording every callback as a
 * string in one list and comparing the list to an expected sequence. Each test starts with
 * InitAds, whose init listener adds the first entry, so tests that check only later events clear
 * the list first. SDK answers are deferred until the main looper runs, so each step that should
 * produce an event is followed by idle(). Id mappings, impression listeners and the plugin's
 * action fields are static, so tests remove what they add or use unit ids of their own.
 */
package com.ads.androidinterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ads.androidinterface.Back.AdsAndroidPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsAndroidMangerTest {

    /**
     * Shared by the init listener, the proxy recorders and the inline lambdas, so its order is the
     * order in which the callbacks ran.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;

    @Before
    public void initAds() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener reads IsAdsInit from inside the callback, so the recorded "initialized
        // true" shows the flag is already set when the listener runs.
        AdsAndroidManger.InitAds(activity, "user", "key", "groupX",
                () -> calls.add("initialized " + AdsAndroidManger.IsAdsInit()), "", false);
        // Lets the deferred init answer reach the listener before any test body runs.
        idle();
    }

    private static void idle() {
        // Runs every task already due on the main looper without advancing the clock, so delayed
        // tasks stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Any listener interface, recording each call as its name and arguments (the ad itself left out).
    private <T> T recorder(Class<T> type) {
        // The proxy implements every method of the interface and returns null, which suits the
        // void listener methods used here.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            List<Object> shown = new ArrayList<>(args == null ? List.of() : Arrays.asList(args));
            // The ad is dropped to keep expected strings short. For example,
            // onRewardedAdCompleted(ad, 1, "reward", true) is recorded as
            // "onRewardedAdCompleted[1, reward, true]".
            shown.removeIf(arg -> arg instanceof AdsRewardAndroid);
            calls.add(method.getName() + shown);
            return null;
        }));
    }

    private AdsRewardAndroid reward(String unit, String mappedId) {
        // Maps only this unit. An empty mapped id leaves it with no usable mapping, which the
        // failed-load check relies on.
        AdsAndroidManger.SetAdmobIDMapptings(new String[]{unit}, new String[]{mappedId});
        // The tests expect the same object for a unit on every call, so the listener set here also
        // reaches the ad built earlier for that unit.
        AdsRewardAndroid ad = AdsAndroidManger.BuildRewardVedio(unit);
        ad.setRewardedAdListener(recorder(AdsRewardAndroid.RewardedAdListener.class));
        return ad;
    }

    private static void loadAndShow(AdsRewardAndroid ad) {
        // Idles between steps so the loaded event lands before the show is requested.
        ad.loadRewardedAd();
        idle();
        ad.showRewarded();
        idle();
    }

    @Test
    public void initAdsCallsTheListenerOnceTheSdkReportsIt() {
        assertEquals(List.of("initialized true"), calls);
        assertTrue(AdsAndroidManger.IsAdsInit());
    }

    @Test
    public void idMappingsOfEachNetworkReachTheSdk() {
        AdsAndroidManger.SetAdmobIDMapptings(new String[]{"m1"}, new String[]{"admob-1"});
        AdsAndroidManger.SetAdmaxIDMapptings(new String[]{"m2"}, new String[]{"admax-2"});
        AdsAndroidManger.SetAdUnityAdsIDMapptings(new String[]{"m3"}, new String[]{"unity-3"});
        // The expected strings show that each impression names the network whose mapping was set,
        // carries the mapped id as adUnitName, and carries the group name given to InitAds.
        AdsAndroidManger.ImpressionListener listener = (unit, data) -> calls.add(unit + " "
                + data.getNetworkName() + " " + data.getAdUnitName() + " " + data.getAdGroupName());
        AdsAndroidManger.AddImpressionListener(listener);
        for (String unit : new String[]{"m1", "m2", "m3"}) {
            loadAndShow(AdsAndroidManger.BuildRewardVedio(unit));
        }
        // Removed before asserting, so the static listener list does not reach later tests.
        AdsAndroidManger.RemoveImpressionListener(listener);
        assertEquals(List.of("initialized true", "m1 admob admob-1 groupX", "m2 admax admax-2 groupX",
                "m3 unityads unity-3 groupX"), calls);
    }

    @Test
    public void impressionsReachEveryListenerUntilRemoved() {
        AdsAndroidManger.ImpressionListener first = (unit, data) -> calls.add("first " + unit);
        AdsAndroidManger.ImpressionListener second = (unit, data) -> calls.add("second " + unit);
        AdsAndroidManger.AddImpressionListener(first);
        AdsAndroidManger.AddImpressionListener(second);
        AdsRewardAndroid ad = reward("imp", "admob-imp");
        loadAndShow(ad);
        // Uses containsAll rather than an exact list, because the ad's recorder also adds its own
        // load and show callbacks to calls.
        assertTrue(calls.containsAll(List.of("first imp", "second imp")));

        AdsAndroidManger.RemoveImpressionListener(first);
        calls.clear();
        loadAndShow(ad);
        // An impression event carrying only the unit id and no impression data. The count of one
        // below expects it to reach no listener.
        AdsAndroidManger.onFGEvent("EmitImpressionTrackedEvent", "[\"imp\"]");
        AdsAndroidManger.RemoveImpressionListener(second);
        assertEquals(1, calls.stream().filter(call -> call.endsWith(" imp")).count());
        assertTrue(calls.contains("second imp"));
    }

    @Test
    public void consentEventsReachTheConsentListener() {
        AdsAndroidManger.SetAdsConsentListener(recorder(AdsAndroidManger.ConsentFormListener.class));
        calls.clear();
        AdsAndroidManger.onFGEvent("EmitConsentDialogLoadedEvent", "[]");
        AdsAndroidManger.onFGEvent("EmitConsentDialogShownEvent", "[]");
        AdsAndroidManger.onFGEvent("EmitConsentDialogFailedEvent", "[\"no form\"]");
        AdsAndroidManger.onFGEvent("EmitConsentStatusChangedEvent", "[\"OBTAINED\",\"true\"]");
        // Loaded and shown pass no arguments. Failed passes the message. A status change reaches
        // onConsentFormClosed with the status and the second value.
        assertEquals(List.of("onConsentFormLoaded[]", "onConsentFormOpened[]", "onConsentFormError[no form]",
                "onConsentFormClosed[OBTAINED, true]"), calls);
    }

    @Test
    public void eventsAreRoutedByUnitIdToTheOneObjectBuiltForIt() {
        // Asking twice for the same unit is expected to yield the same object, so the manager
        // keeps one object per id.
        assertSame(AdsAndroidManger.BuildBanner("banner"), AdsAndroidManger.BuildBanner("banner"));
        assertSame(AdsAndroidManger.BuildInterstitial("inter"), AdsAndroidManger.BuildInterstitial("inter"));
        AdsRewardAndroid ad = reward("routed", "admob-routed");
        assertSame(ad, AdsAndroidManger.BuildRewardVedio("routed"));
        calls.clear();
        // The banner unit has an object, but it is not a rewarded one, and never-built has no
        // object at all. Only the routed unit's listener is expected to hear the click.
        AdsAndroidManger.onFGEvent("EmitRewardedVideoClickedEvent", "[\"banner\"]");
        AdsAndroidManger.onFGEvent("EmitRewardedVideoClickedEvent", "[\"never-built\"]");
        AdsAndroidManger.onFGEvent("EmitRewardedVideoClickedEvent", "[\"routed\"]");
        assertEquals(List.of("onRewardedAdClicked[]"), calls);
    }

    @Test
    public void rewardedAdLoadsShowsAndReportsEachStep() {
        AdsRewardAndroid ad = reward("flow", "admob-flow");
        calls.clear();
        ad.loadRewardedAd();
        // Readiness stays false until the looper delivers the SDK's loaded event.
        assertFalse(ad.hasRewardedAd());
        idle();
        assertTrue(ad.hasRewardedAd());
        ad.showRewarded();
        idle();
        assertFalse(ad.hasRewardedAd());
        // A second show with nothing loaded is not blocked here; the SDK is expected to answer
        // with a show error.
        ad.showRewarded();
        idle();
        assertEquals(List.of("onRewardedAdLoadSuccess[]", "onRewardedAdStarted[]",
                "onRewardedAdCompleted[1, reward, true]", "onRewardedAdClosed[]",
                "onRewardedAdShowError[no ad loaded]"), calls);

        // The empty mapped id makes the load fail, with a message that names the unit.
        AdsRewardAndroid unmapped = reward("unmapped", "");
        calls.clear();
        unmapped.loadRewardedAd();
        idle();
        assertEquals(List.of("onRewardedAdLoadFailure[no id mapping for unmapped]"), calls);
        assertFalse(unmapped.hasRewardedAd());
    }

    @Test
    public void pluginRoutesForegroundAndBackgroundEventsToItsActions() {
        // The plugin's actions are static fields, so assigning them here replaces whatever was set
        // before.
        AdsAndroidPlugin.OnSdkInitializedEvent = arg -> calls.add("initialized");
        AdsAndroidPlugin.OnAdLoadedEvent = (unit, price) -> calls.add("loaded " + unit + " " + price);
        AdsAndroidPlugin.OnRewardedVideoFailedEvent = (unit, error) -> calls.add("failed " + unit + " " + error);
        AdsAndroidPlugin.OnRewardedVideoReceivedRewardEvent = (unit, type, amount) -> calls.add("reward " + amount);
        AdsAndroidPlugin.OnImpressionTrackedEventBg = (unit, json) -> calls.add("impression bg " + unit);
        AdsAndroidPlugin.OnAdPaidTrackedEventBg = (unit, json) -> calls.add("paid bg " + unit);
        AdsAndroidPlugin.initializeSdk("key", activity, "", false);
        idle();
        // Only the last entry is checked, because the init listener from initAds has already
        // recorded into calls.
        assertEquals("initialized", calls.get(calls.size() - 1));
        AdsAndroidPlugin.SetAdmaxIDMapping("plugged", "admax-plugged");
        calls.clear();
        loadAndShow(new AdsRewardAndroid("plugged"));
        new AdsRewardAndroid("unplugged").loadRewardedAd();
        idle();
        // The price and the reward amount are expected in the form 0.0 and 1.0. The unmapped
        // unit's failure message names the unit.
        assertEquals(List.of("loaded plugged 0.0", "impression bg plugged", "paid bg plugged", "reward 1.0",
                "failed unplugged no id mapping for unplugged"), calls);

        calls.clear();
        // The price is the third entry, so 1.25 is reported. A reward event with no amount and an
        // unknown event are expected to call no action.
        AdsAndroidPlugin.onFGEvent("EmitAdLoadedEvent", "[\"u\",\"9\",\"1.25\"]");
        AdsAndroidPlugin.onFGEvent("EmitRewardedVideoReceivedRewardEvent", "[\"u\",\"coins\"]");
        AdsAndroidPlugin.onFGEvent("EmitNoSuchEvent", "[\"u\"]");
        assertEquals(List.of("loaded u 1.25"), calls);
    }

    @Test
    public void decodeArgsPadsButNeverTruncatesAndSurvivesBadJson() {
        // ["unit"] with minimum 3 is padded with "". Four entries with minimum 2 keep all four.
        // Text that is not JSON gives nulls of the minimum length.
        assertArrayEquals(new String[]{"unit", "", ""}, AdsAndroidPlugin.DecodeArgs("[\"unit\"]", 3));
        assertArrayEquals(new String[]{"a", "b", "c", "d"}, AdsAndroidPlugin.DecodeArgs("[\"a\",\"b\",\"c\",\"d\"]", 2));
        assertArrayEquals(new String[2], AdsAndroidPlugin.DecodeArgs("not json", 2));
    }
}
