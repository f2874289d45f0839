/*
 * Stand-in for the Baidu speech SDK's recogniser (a device engine: microphone and Baidu's cloud, not
 * served). It hears no sound: the host hands it, with hear(), the text the user will say next.
 * asr.start fires asr.ready and, for that text, asr.begin and a growing asr.partial per word;
 * asr.stop fires asr.end and asr.finish. Events reach the listeners on the main thread, as the SDK
 * sends them.
 */
package com.baidu.speech;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AsrEngine implements EventManager {
    private static String nextSpeech;

    private final List<EventListener> listeners = new ArrayList<EventListener>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private String speech;
    private boolean listening;

    /** The text the user says in the next recognition. */
    public static void hear(String text) {
        nextSpeech = text;
    }

    @Override
    public void send(String name, String params, byte[] data, int offset, int length) {
        if ("asr.start".equals(name)) {
            speech = nextSpeech;
            nextSpeech = null;
            listening = true;
            fire("asr.ready", "{}");
            if (speech != null) {
                fire("asr.begin", "{}");
                String heard = "";
                for (String word : speech.split(" ")) {
                    heard = heard.isEmpty() ? word : heard + " " + word;
                    fire("asr.partial", result(heard));
                }
            }
        } else if ("asr.stop".equals(name) && listening) {
            if (speech != null) {
                fire("asr.end", "{}");
            }
            fire("asr.finish", "{\"error\":0,\"sub_error\":0}");
            speech = null;
            listening = false;
        }
    }

    private static String result(String text) {
        try {
            return new JSONObject().put("best_result", text).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void fire(final String name, final String params) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : new ArrayList<EventListener>(listeners)) {
                    listener.onEvent(name, params, null, 0, 0);
                }
            }
        });
    }

    @Override
    public void registerListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }
}
