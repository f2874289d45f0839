package cn.org.bjca.signet.component.ocr.activity;

public final class BuildConfig {
    private static String applicationId = "cn.org.bjca.signet.component.ocr.activity";
    private static String buildType = "release";
    private static String flavor = "";
    private static int versionCode = 1;
    private static String versionName = "1.0";
    private static boolean debug = false;
}
