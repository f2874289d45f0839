/*
 * Stand-in for the AppCan engine's DataHelper (the engine is a host program, not served): the shared
 * Gson that plug-ins read their JavaScript payloads with.
 */
package org.zywx.wbpalmstar.engine;

import com.google.gson.Gson;

public class DataHelper {
    public static Gson gson = new Gson();
}
