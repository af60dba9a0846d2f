/*
 * Stand-in for React Native's ReactApplicationContext: the application context, the activity the
 * host has resumed (set as React Native does when the host resumes), and the JS modules, of which
 * only the device event emitter is played, by the JS side's receiver.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

public class ReactApplicationContext extends ContextWrapper {

    private Activity mCurrentActivity;
    private DeviceEventManagerModule.RCTDeviceEventEmitter mJSEventReceiver = (name, data) -> { };

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setJSEventReceiver(DeviceEventManagerModule.RCTDeviceEventEmitter receiver) {
        mJSEventReceiver = receiver;
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(mJSEventReceiver);
    }
}
