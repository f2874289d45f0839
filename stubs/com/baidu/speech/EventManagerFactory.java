/*
 * Stand-in for the Baidu speech SDK (a device speech engine, not served): makes the "asr" engine.
 */
package com.baidu.speech;

import android.content.Context;

public class EventManagerFactory {
    public static EventManager create(Context context, String name) {
        if (!"asr".equals(name)) {
            throw new IllegalArgumentException(name);
        }
        return new AsrEngine();
    }
}
