/*
 * Stand-in for the Baidu speech SDK (a device speech engine, not served): receives engine events.
 */
package com.baidu.speech;

public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
