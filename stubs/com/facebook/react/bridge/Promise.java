/*
 * Stand-in for React Native's Promise: the JS side (here the example or a test) implements it.
 */
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}
