/*
 * Exercises the JCAD rewarded module end to end. The module comes from RNSdkJCADPackage, JS events
 * are caught by the context's event receiver, and promise results go into the same list, so one
 * expected list fixes the order of everything JS would see. The two rewarded units,
 * jc_reward_video_a and jc_reward_video_b, are mapped per test and reported to JS as UnitJC_A and
 * UnitJC_B.
 */
package io.github.talnetix.sdk.ads.jcad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ads.androidinterface.AdsAndroidManger;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import io.github.talnetix.sdk.ads.RNSdkAdsRewardedModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

// Plays the JS side: calls the module that the ReactPackage creates and records what comes back.
@RunWith(RobolectricTestRunner.class)
public class RNSdkJCADRewardedModuleTest {

    private final List<String> js = new ArrayList<>();
    /**
     * Resolve values and reject codes go into js alongside the events, so their order relative to
     * the events is checked too.
     */
    private final Promise promise = new Promise() {
        @Override
        public void resolve(Object value) {
            js.add("resolve " + value);
        }

        @Override
        public void reject(String code, String message) {
            js.add("reject " + code);
        }
    };
    private ReactApplicationContext reactContext;
    private RNSdkAdsRewardedModule module;

    @Before
    public void createModule() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // groupJC is the group name expected back in rewardedVideoAdImpression.
        AdsAndroidManger.InitAds(activity, "user", "key", "groupJC", null, "", false);
        reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        reactContext.setJSEventReceiver((name, data) -> js.add(name + " " + data));
        // The module needs a current activity to start a load; noLoadStartsWithoutACurrentActivity
        // takes it away.
        reactContext.onHostResume(activity);
        module = (RNSdkAdsRewardedModule) new RNSdkJCADPackage().createNativeModules(reactContext).get(0);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void map(String idA, String idB) {
        AdsAndroidManger.SetAdmobIDMapptings(new String[]{"jc_reward_video_a", "jc_reward_video_b"},
                new String[]{idA, idB});
    }

    @Test
    public void rewardedVideoLoadsShowsAndRewardsAsJsCallsIt() {
        map("admob-a", "admob-b");
        module.requestAd();
        idle();
        module.isReady(promise);
        module.showAd(promise);
        idle();
        module.showAd(promise);
        idle();
        // isReady resolves true while an ad is held. The first showAd resolves null before the
        // show's events arrive. Once the ad is used, the second showAd rejects with
        // E_AD_NOT_READY.
        assertEquals(List.of("rewardedVideoAdLoaded {message=UnitJC_A, code=0}", "resolve true", "resolve null",
                "rewardedVideoAdOpened {message=UnitJC_A, code=0}", "rewardedVideoAdImpression {groupName=groupJC}",
                "rewardedVideoAdRewarded {amount=1, type=reward, isSuccess=true}", "rewardedVideoAdClosed null",
                "reject E_AD_NOT_READY"), js);
        js.clear(); // the next ad's impression is told once: the closed ad's listener is gone
        module.requestAd();
        idle();
        module.showAd(promise);
        idle();
        assertEquals(1, js.stream().filter(event -> event.startsWith("rewardedVideoAdImpression")).count());
    }

    @Test
    public void failedLoadIsReportedAndTheNextRequestUsesTheOtherUnit() {
        // Unit A has an empty id, so its load is expected to fail with code 2456 and a message
        // naming the unit. The next requestAd is expected to try unit B.
        map("", "admob-b");
        module.requestAd();
        idle();
        module.requestAd();
        idle();
        assertEquals(List.of("rewardedVideoAdFailedToLoad {message=Reward: UnitJC_A no id mapping for jc_reward_video_a, code=2456}",
                "rewardedVideoAdLoaded {message=UnitJC_B, code=0}"), js);
    }

    @Test
    public void noLoadStartsWithoutACurrentActivity() {
        map("admob-a", "admob-b");
        // With no current activity, requestAd is expected to emit nothing at all, not even a
        // failure.
        reactContext.onHostResume(null);
        module.requestAd();
        idle();
        assertEquals(List.of(), js);
        reactContext.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        module.requestAd();
        idle();
        assertEquals(List.of("rewardedVideoAdLoaded {message=UnitJC_A, code=0}"), js);
        module.showAd(promise); // the SDK is shared: leave unit A with no ad held for the other tests
        idle();
    }
}
