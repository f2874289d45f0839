/*
 * Provides the simulated device and system that both drivers share. main turns the command line
 * into the start.steps property and runs a driver class through JUnit. prepare must run before the
 * first screen. start builds each started activity and fires its surface callbacks, play runs on
 * every looper pass to answer autofocus and push one pending QR frame, and find walks the windows
 * for the view a step taps. The screens list and qrText carry state between these calls, so a
 * screen's cameras are seen by play only after start has built it.
 */
package cn.org.bjca.signet.component.core.demo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.org.bjca.anysign.android.R2.api.core.ocr.idcard.IDCardScanner;
import cn.org.bjca.signet.component.ocr.activity.CaptureIdCardActivity;
import cn.org.bjca.signet.component.core.utils.SignetPrefs;
import cn.org.bjca.signet.component.qr.camera.CameraManager;
import keystore.AndroidKeyStoreProvider;
import signserver.SignServer;

/**
 * The device's and the system's part for the two starts (not a test): runs a start under Robolectric
 * with the signing-server stand-in, builds the screens the SDK starts and makes their camera preview
 * surfaces ready (1080x1920), answers the autofocus a camera asked for (Robolectric's camera then
 * hands takePicture a picture), shows the QR scan camera a QR code, hands the OCR engine stand-in a
 * card and finds the views a step taps.
 */
public class DevicePart {

    /**
     * Holds every activity built by start, in order, finished ones included. Callers skip entries
     * that are finishing, and BethuneDoctorHost waits on this list.
     */
    public final List<Activity> screens = new ArrayList<Activity>();
    private String qrText;

    /** Runs the start's test with the command line's steps, one a line, in "start.steps". */
    public static void main(Class<?> start, String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Steps are joined with newlines and split back on them, so a single step cannot contain a
        // newline.
        System.setProperty("start.steps", String.join("\n", args));
        Result result = new JUnitCore().run(start);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Grants the phone and camera permissions, installs the key store and points the SDK's SERV_URL at the server. */
    public static void prepare(Application app, SignServer server) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        AndroidKeyStoreProvider.install();
        SignetPrefs.setConfig(app, "SERV_URL", server.baseUrl());
    }

    /** Builds a started screen of this program and shows it its surfaces; false if the class isn't here. */
    @SuppressWarnings("unchecked")
    public boolean start(Intent next) {
        try {
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
            screens.add(screen);
            showSurfaces(screen.getWindow().getDecorView());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static void showSurfaces(View view) {
        // The fake holder's callbacks are invoked by hand in the order a real surface reports
        // them: created first, then changed to 1080x1920 with format 0. The recursion below
        // reaches surfaces nested anywhere under the decor view.
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
            holder.emitSurfaceChanged(0, 1080, 1920);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            showSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    /** "qr:TEXT": the QR scan camera's next preview frame shows a QR code holding TEXT. */
    public void showQr(String text) {
        qrText = text;
    }

    /** "card:F1,F2,..|F1,..": the ID-card sides the OCR engine stand-in reads next (8 fields each). */
    public static void card(String sides) {
        // Sides are split on | and fields on commas. The -1 limit keeps trailing empty fields, so
        // "A,,|B," yields [A, "", ""] and [B, ""] instead of dropping the blanks.
        String[] side = sides.split("\\|");
        String[][] fields = new String[side.length][];
        for (int i = 0; i < side.length; i++) {
            fields[i] = side[i].split(",", -1);
        }
        IDCardScanner.nextSides(fields);
    }

    /** One turn of the device: cameras asked to focus report focused; a shown QR code reaches the scanning camera. */
    public void play() throws Exception {
        for (Activity screen : screens) {
            // Only Camera fields declared by the screen's own class are read, not inherited ones,
            // and each camera found gets its pending autofocus answered.
            for (Field field : screen.getClass().getDeclaredFields()) {
                if (field.getType() == Camera.class && !screen.isFinishing()) {
                    focus((Camera) get(field, screen));
                }
            }
        }
        // The QR scanner's camera is kept in CameraManager's private camera field rather than in
        // an activity, so it is fetched here. A null manager means no scanner has been created.
        CameraManager manager = CameraManager.get();
        Camera camera = manager == null ? null : (Camera) get(CameraManager.class.getDeclaredField("camera"), manager);
        focus(camera);
        // The frame is pushed only while the camera previews, so a qr: step given before the scan
        // screen opens waits here. The frame takes the preview's own size, and qrText is then
        // cleared so the code is shown once.
        if (qrText != null && camera != null && shadowOf(camera).isPreviewing()) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            shadowOf(camera).invokePreviewCallback(qrFrame(qrText, size.width, size.height));
            qrText = null;
        }
    }

    private static void focus(Camera camera) {
        if (camera != null && shadowOf(camera).hasRequestedAutoFocus()) {
            shadowOf(camera).invokeAutoFocusCallback(true, camera);
        }
    }

    /** NV21 frame whose Y plane holds a QR code of text, centred. */
    public static byte[] qrFrame(String text, int w, int h) throws Exception {
        // The code side is half the shorter dimension. For a 1920x1080 preview, side = 540, and
        // the code starts 690 columns and 270 rows in.
        int side = Math.min(w, h) / 2;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // An NV21 frame is a full w*h Y plane followed by a VU plane half that size, hence w*h*3/2
        // bytes. Luma 0xFF with chroma 0x80 gives a plain white frame, and dark modules are then
        // written as luma 0.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, 0, w * h, (byte) 0xFF);
        Arrays.fill(frame, w * h, frame.length, (byte) 0x80);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (matrix.get(x, y)) {
                    frame[(y + (h - side) / 2) * w + x + (w - side) / 2] = 0;
                }
            }
        }
        return frame;
    }

    /**
     * What a step taps, or null while it isn't on screen: for "shoot" the open ID-card screen's
     * confirm button once its preview runs, whatever its text; else the view with the id, or showing the text.
     */
    public View find(int id, String text) throws Exception {
        // shoot ignores id and text and locates the confirm button through its field. The button
        // is returned only once the screen's private previewing flag is true, so the press never
        // comes before the camera preview.
        if ("shoot".equals(text)) {
            for (Activity screen : screens) {
                if (screen instanceof CaptureIdCardActivity && !screen.isFinishing()
                        && (Boolean) get(CaptureIdCardActivity.class.getDeclaredField("previewing"), screen)) {
                    return (View) get(CaptureIdCardActivity.class.getDeclaredField("confirmButton"), screen);
                }
            }
            return null;
        }
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // Windows are searched from the most recently added one back, so a popup or dialog wins
        // over the activity beneath it when both show the same text.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = find(windows.get(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, int id, String text) {
        if (view == null || !view.isShown()) {
            return null;
        }
        // Id 0 turns off id matching. The text must equal the whole shown text, so "1" does not
        // match a key showing "10".
        if ((id != 0 && view.getId() == id)
                || (view instanceof TextView && text.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Object get(Field field, Object owner) throws IllegalAccessException {
        field.setAccessible(true);
        return field.get(owner);
    }
}
