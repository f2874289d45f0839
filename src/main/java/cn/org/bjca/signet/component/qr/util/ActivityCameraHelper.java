package cn.org.bjca.signet.component.qr.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * 相机界面窗口与资源工具
 */
public final class ActivityCameraHelper {

    /**
     * 全屏并保持屏幕常亮；须在 setContentView 之前调用
     */
    public static void setupWindow(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * If the asset cannot be opened, the error is only printed and the null stream is still passed
     * to createFromStream.
     */
    public static Drawable getAssetDrawable(Context ctx, String assetImageName) {
        AssetManager am = ctx.getAssets();
        InputStream is = null;
        try {
            is = am.open(assetImageName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Drawable drawable = Drawable.createFromStream(is, null);
        closeQuietly(is);
        return drawable;
    }

    /**
     * 关闭流或文件描述符，为空或关闭失败时忽略
     */
    private static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 预览区域大小：屏幕宽度，按 480:640 的比例计算高度
     */
    public static Point getPreviewSize(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        return new Point(metric.widthPixels, (int) (metric.widthPixels * 640.0 / 480.0));
    }
}
