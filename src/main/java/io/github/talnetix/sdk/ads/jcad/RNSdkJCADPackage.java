/*
 * Registers the single JCAD rewarded module with React Native. Each call builds a new module bound
 * to the given context.
 */
package io.github.talnetix.sdk.ads.jcad;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

public class RNSdkJCADPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(new RNSdkJCADRewardedModule(reactContext));
    }
}
