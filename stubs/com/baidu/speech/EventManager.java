/*
 * Stand-in for the Baidu speech SDK (a device speech engine, not served): commands in, events out.
 */
package com.baidu.speech;

public interface EventManager {
    void send(String name, String params, byte[] data, int offset, int length);

    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);
}
