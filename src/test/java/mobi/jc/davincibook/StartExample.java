/*
 * Runs every part of the project once in a single Robolectric test and prints each callback, with
 * no assertions. It goes through four stages: the bare event bridge, the ads manager, the React
 * Native rewarded module, and finally the app helpers and memory worker. Each stage sets its
 * listeners before starting work and calls looper.idle() after each step, so the deferred SDK
 * answers print in order. State set on static classes in one stage is not reset before the next.
 */
package mobi.jc.davincibook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import com.ads.androidinterface.AdsAndroidManger;
import com.ads.androidinterface.AdsRewardAndroid;
import com.ads.androidinterface.Back.AdsAndroidPlugin;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.reactnativecommunity.asyncstorage.ReactDatabaseSupplier;

import io.github.talnetix.sdk.ads.RNSdkAdsRewardedModule;
import io.github.talnetix.sdk.ads.jcad.RNSdkJCADPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.TimeZone;

/**
 * The start: plays the hosts (Android through Robolectric, the JS side of React Native, the ad SDK's
 * consent form) and prints what the project's classes give back. Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    private static void print(String line) {
        System.out.println(line);
    }

    // A listener that prints each call it gets.
    private static <T> T printer(Class<T> type, String who) {
        // Returns null from every method, so it suits only interfaces whose methods return void,
        // as the listeners and Promise used here do.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    print(who + ": " + method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
                    return null;
                }));
    }

    @Test
    public void start() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        print("== event bridge (AdsAndroidPlugin)");
        // Every action is assigned before initializeSdk, so the first events already have
        // somewhere to go.
        AdsAndroidPlugin.OnSdkInitializedEvent = arg -> print("plugin: sdk initialized");
        AdsAndroidPlugin.OnAdLoadedEvent = (unit, price) -> print("plugin: ad loaded " + unit + " price " + price);
        AdsAndroidPlugin.OnRewardedVideoLoadedEvent = unit -> print("plugin: rewarded loaded " + unit);
        AdsAndroidPlugin.OnRewardedVideoFailedEvent = (unit, error) -> print("plugin: rewarded failed " + unit + " " + error);
        AdsAndroidPlugin.OnRewardedVideoReceivedRewardEvent =
                (unit, type, amount) -> print("plugin: reward " + unit + " " + amount + " " + type);
        AdsAndroidPlugin.OnImpressionTrackedEventBg = (unit, json) -> print("plugin: background impression " + unit + " " + json);
        AdsAndroidPlugin.OnAdPaidTrackedEventBg = (unit, json) -> print("plugin: background ad paid " + unit + " " + json);
        AdsAndroidPlugin.initializeSdk("sdk-key", activity, "{}", false);
        // Lets the SDK's deferred init answer reach OnSdkInitializedEvent.
        looper.idle();
        AdsAndroidPlugin.SetAdmaxIDMapping("bridge_unit", "admax-bridge");
        // Built directly, not through the manager, and given no listener, so its events appear
        // only through the plugin actions set above.
        AdsRewardAndroid bridged = new AdsRewardAndroid("bridge_unit");
        bridged.loadRewardedAd();
        // This unit has no mapping, so its load is expected to print a rewarded failure.
        new AdsRewardAndroid("unmapped_unit").loadRewardedAd();
        looper.idle();
        bridged.showRewarded();
        looper.idle();

        print("== ads manager (AdsAndroidManger)");
        // The listener prints IsAdsInit from inside the init callback.
        AdsAndroidManger.InitAds(activity, "user-1", "sdk-key", "group-jc",
                () -> print("manager: initialized, IsAdsInit " + AdsAndroidManger.IsAdsInit()), "{}", false);
        looper.idle();
        // native_unit is mapped for the manager's rewarded run below. jc_reward_video_b gets the
        // mapping the module stage uses for unit B, while jc_reward_video_a stays unmapped.
        AdsAndroidManger.SetAdmobIDMapptings(new String[]{"native_unit"}, new String[]{"admob-native"});
        AdsAndroidManger.SetAdUnityAdsIDMapptings(new String[]{"jc_reward_video_b"}, new String[]{"unity-reward-b"});
        AdsAndroidManger.ImpressionListener impressions = (unit, data) -> print("manager: impression " + unit
                + " network " + data.getNetworkName() + " id " + data.getAdUnitName() + " group " + data.getAdGroupName());
        AdsAndroidManger.AddImpressionListener(impressions);
        AdsAndroidManger.SetAdsConsentListener(printer(AdsAndroidManger.ConsentFormListener.class, "consent"));
        AdsAndroidManger.onFGEvent("EmitConsentDialogShownEvent", "[]"); // the SDK's consent form, as the user sees it
        AdsAndroidManger.onFGEvent("EmitConsentStatusChangedEvent", "[\"OBTAINED\",true]");
        // Prints true for each type if the manager keeps one object per unit id.
        print("one banner per id: " + (AdsAndroidManger.BuildBanner("banner_unit") == AdsAndroidManger.BuildBanner("banner_unit"))
                + ", one interstitial per id: " + (AdsAndroidManger.BuildInterstitial("inter_unit") == AdsAndroidManger.BuildInterstitial("inter_unit")));
        AdsRewardAndroid reward = AdsAndroidManger.BuildRewardVedio("native_unit");
        reward.setRewardedAdListener(printer(AdsRewardAndroid.RewardedAdListener.class, "native rewarded"));
        reward.loadRewardedAd();
        looper.idle();
        // Printed before and after the show, so true once loaded and false once the ad is spent
        // are expected.
        print("native rewarded: hasRewardedAd " + reward.hasRewardedAd());
        reward.showRewarded();
        looper.idle();
        print("native rewarded: hasRewardedAd " + reward.hasRewardedAd());
        AdsAndroidManger.RemoveImpressionListener(impressions);

        print("== React Native rewarded module (unit A has no id mapping, unit B has)");
        ReactApplicationContext reactContext = new ReactApplicationContext(activity);
        reactContext.setJSEventReceiver((name, data) -> print("js event: " + name + " " + data));
        reactContext.onHostResume(activity);
        // The package returns a one-element list holding the rewarded module, so the cast below
        // holds.
        NativeModule nativeModule = new RNSdkJCADPackage().createNativeModules(reactContext).get(0);
        RNSdkAdsRewardedModule module = (RNSdkAdsRewardedModule) nativeModule;
        Promise promise = printer(Promise.class, "js promise");
        print("module " + module.getName());
        // The first request tries unit A, which fails for lack of a mapping. The second request
        // tries unit B.
        module.requestAd();
        looper.idle();
        module.requestAd();
        looper.idle();
        // isReady and the first showAd resolve at once, the show's events follow after idle, and
        // the second showAd finds nothing ready.
        module.isReady(promise);
        module.showAd(promise);
        looper.idle();
        module.showAd(promise);
        module.clear();
        looper.idle();

        print("== app helpers");
        // Writes straight into AsyncStorage's table, so the helper reads 3.0.2 as the install
        // version and 3.0.4 as the current stored version.
        ReactDatabaseSupplier.getInstance(reactContext).getWritableDatabase().execSQL(
                "INSERT INTO catalystLocalStorage VALUES (?, ?), (?, ?)",
                new Object[]{"app.install.version", "3.0.2", "app.current.version", "3.0.4"});
        // Sets the process default time zone that the area checks read.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"));
        CFAppUserInfoHelper helper = new CFAppUserInfoHelper(reactContext);
        print("last version " + helper.getLastVersion() + ", current version " + helper.getCurrentVersion()
                + ", English speaking " + helper.getEnglishSpeakingAbility()
                + ", English-speaking area " + helper.isEnglishSpeakingArea() + ", mainland China " + helper.isMainLandChina());
        print("CPU cores " + helper.getNumberOfCPUCores() + ", frequency " + helper.getRadioFrequency());
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo(); // the device's memory state
        // Shifting left by 20 multiplies by 1,048,576, so this is 700 MiB available against a 200
        // MiB threshold.
        memory.availMem = 700L << 20;
        memory.threshold = 200L << 20;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        CFMemoryPressureWorkManager work = new CFMemoryPressureWorkManager(reactContext);
        work.run();
        // Twenty minutes covers the five-minute delay and one fifteen-minute period, so two runs
        // are expected before cancel stops any more.
        looper.idleFor(Duration.ofMinutes(20));
        work.cancel();
        looper.idleFor(Duration.ofHours(1));
        // Reads back the worker's own log lines, one per run, each holding that run's memory
        // values.
        ShadowLog.getLogsForTag("WM-MemoryPressureWorker").forEach(log -> print("memory pressure worker: " + log.msg));
    }
}
