/*
 * Reads the telephony device ID first and falls back to ANDROID_ID, returning a string that is
 * never null.
 */
package cn.org.bjca.signet.component.core.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备标识：优先 IMEI，取不到（无权限、新系统不再提供）时用 ANDROID_ID。本地加密存储的密钥由它派生，须稳定不变。
 */
public final class DeviceIdUtil {

    private DeviceIdUtil() {
    }

    public static String getDeviceId(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing TelephonyManager or any exception, such as a SecurityException without
            // phone permission, leaves id null so the fallback runs.
            id = tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            id = null;
        }
        if (StringUtil.isNullOrEmpty(id)) {
            try {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                id = null;
            }
        }
        // If both sources fail, callers get an empty string.
        return id == null ? "" : id;
    }
}
