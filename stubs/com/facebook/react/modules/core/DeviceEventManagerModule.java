/*
 * Stand-in for React Native's device event emitter: what a native module emits, the JS side's
 * DeviceEventEmitter listeners hear. Here the JS side is the example or a test, which hands its
 * receiver to ReactApplicationContext.setJSEventReceiver.
 */
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
