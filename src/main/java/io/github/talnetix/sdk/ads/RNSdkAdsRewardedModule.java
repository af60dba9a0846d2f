package io.github.talnetix.sdk.ads;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Base of the rewarded video modules, one per ad network: the methods JS calls, and the events the
 * module sends back to JS.
 */
public abstract class RNSdkAdsRewardedModule extends ReactContextBaseJavaModule {

    public RNSdkAdsRewardedModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    // The module's class name without "Module", e.g. "RNSdkJCADRewarded".
    @Override
    public String getName() {
        return getClass().getSimpleName().replace("Module", "");
    }

    protected void sendEvent(String eventName, WritableMap params) {
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    @ReactMethod
    public abstract void requestAd();

    @ReactMethod
    public abstract void showAd(Promise promise);

    @ReactMethod
    public abstract void isReady(Promise promise);

    @ReactMethod
    public abstract void clear();
}
