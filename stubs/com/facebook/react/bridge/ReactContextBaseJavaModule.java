/*
 * Stand-in for React Native's ReactContextBaseJavaModule: a native module bound to its context.
 */
package com.facebook.react.bridge;

import android.app.Activity;

public abstract class ReactContextBaseJavaModule implements NativeModule {

    private final ReactApplicationContext mReactContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        mReactContext = reactContext;
    }

    public final ReactApplicationContext getReactApplicationContext() {
        return mReactContext;
    }

    public final Activity getCurrentActivity() {
        return mReactContext.getCurrentActivity();
    }
}
