/*
 * Keeps liveness settings, callbacks and result buffers as static fields, shared across the
 * process by the code that writes them and the detection screen. Values persist from one run to
 * the next until they are overwritten.
 */
package cn.org.bjca.livecheckplugin;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 活体检测配置与结果
 */
public final class LiveConfig {

    /**
     * 检测结果回调
     */
    public interface ResultCallback {
        void onResult(byte[] bestFace, boolean verified);
    }

    /**
     * 取消回调
     */
    public interface CancelCallback {
        void onResult(JSONObject json);
    }

    /** 引擎授权码 */
    public static String licenseKey;
    /** 检测动作数：1~4 */
    public static int actionCount = 1;
    /** 可选动作：左转头 1000、右转头 1001、眨眼 1004、张嘴 1005 */
    public static List<Integer> actionList = new ArrayList<>(Arrays.asList(1000, 1001, 1004, 1005));
    /** 每个动作的超时秒数 */
    public static int detectTimeout = 8;
    /** 检测完成后自动校验并返回结果 */
    public static boolean autoVerify = true;
    /**
     * LiveCheckApi sets this anew on each start; it is null before the first one.
     */
    public static ResultCallback resultCallback;
    public static CancelCallback cancelCallback;

    public static byte[] originalBestFace;
    public static byte[] clippedBestFace;
    public static byte[] nextFace;
    public static String bestInfo;
    public static String nextInfo;
}
