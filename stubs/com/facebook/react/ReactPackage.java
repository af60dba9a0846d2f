/*
 * Stand-in for React Native's ReactPackage (a host: its JS engine and native bridge can't run on
 * the JVM): the host asks each package for the native modules it creates.
 */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
