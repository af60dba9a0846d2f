/*
 * Stand-in for the ad mediation SDK's event types (outside code, not shipped here): only the
 * listener through which the SDK reports its events by name, with a JSON array of arguments.
 */
package com.ads.common;

public class AdsEvent {

    public interface IBackgroundEventListener {
        void onEvent(String event, String json);
    }
}
